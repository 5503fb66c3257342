/*
 * Robolectric tests that drive AppActivity through an ActivityController and check its effects in
 * the log. QuickSDK calls log under "QuickSDK", the platform's notifier answers under "TUDE", and
 * values sent to Lua appear under "Lua" as "handle json". launch grants the runtime permissions
 * before setup so initSDK goes ahead at once; tests that skip it see a permission request instead.
 * Every helper that reads logs first idles the main looper so posted work has run.
 * ChannelPlatform.debugMode is static and is reset after each test.
 */
package com.meldelia.wuhujiang.youai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;

import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.meldelia.wuhujiang.youai.platform.BasePlatform;
import com.meldelia.wuhujiang.youai.platform.ChannelPlatform;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Granting both lets onCreate's initSDK proceed without asking; when they are not granted, the
     * activity requests them with code 1.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set by launch or directly by a test; later steps use it to drive the lifecycle.
     */
    private ActivityController<AppActivity> controller;

    @After
    public void tearDown() {
        // The flag is static, so a debug test would otherwise leave BasePlatform selected for
        // every later test.
        ChannelPlatform.debugMode = false;
    }

    private SDKAbstract launch() {
        // Must happen before setup, because setup runs onCreate, which is where the permissions
        // are checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The platform is the static field that onCreate filled during setup.
        return AppActivity.getPlatform();
    }

    /**
     * The platform echoes this handle as the prefix of the Lua log line, so callback(5) produces a
     * line like "5 {...}".
     */
    private static Bundle callback(int handle) {
        Bundle params = new Bundle();
        params.putInt("luaCallbackFunction", handle);
        return params;
    }

    /**
     * Arguments are key/value pairs stored as strings; an odd count throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Bundle params(String... keysAndValues) {
        Bundle params = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    private static List<String> logs(String tag) {
        // Runs pending main-looper tasks so log lines from posted work, such as dialog clicks, are
        // included.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static String last(String tag) {
        List<String> messages = logs(tag);
        // With no message for the tag, this calls get(-1) and throws.
        return messages.get(messages.size() - 1);
    }

    /**
     * Every value is a string, as the platform reads it; passing "" for juntuan shows the
     * empty-party case, reported as 无.
     */
    private static Bundle role(String juntuan) {
        return params("roleName", "hero", "roleId", "1001", "roleLevel", "12", "roleVipLevel", "3",
                "serverId", "3", "serverName", "s3", "roleJinbi", "500", "roleJuntuan", juntuan);
    }

    @Test
    public void startCreatesChannelPlatformAndInitsSdk() {
        SDKAbstract platform = launch();
        assertTrue(platform instanceof ChannelPlatform);
        assertTrue(logs("QuickSDK").get(0).startsWith("init YOUR_QUICKSDK_PRODUCT_CODE YOUR_QUICKSDK_PRODUCT_KEY"));
        assertTrue(logs("TUDE").contains("initSDK onSuccess"));
    }

    @Test
    public void debugModeStartsBasePlatformWhoseLoginSendsSdkType() {
        // Set before launch, because the choice is made in onCreate.
        ChannelPlatform.debugMode = true;
        SDKAbstract platform = launch();
        assertTrue(platform instanceof BasePlatform);
        platform.showLoginScene(callback(4));
        // BasePlatform answers the login at once on handle 4 with sdktype "9".
        assertEquals("4 {\"sdktype\":\"9\"}", last("Lua"));
        platform.showPayScene(params("amount", "6"));
        // Neither init nor payment reaches QuickSDK in debug mode, so its tag stays empty.
        assertTrue(logs("QuickSDK").isEmpty());
        assertEquals(9, platform.getSDKType());
    }

    @Test
    public void withoutPermissionsAsksThenInitsOnGrant() {
        // No permissions are granted, so setup leaves initSDK waiting on a request with code 1.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        Activity activity = controller.get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A result with any other code is ignored: the SDK stays uninitialised.
        activity.onRequestPermissionsResult(2, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertFalse(logs("TUDE").contains("initSDK onSuccess"));
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(logs("TUDE").contains("initSDK onSuccess"));
    }

    @Test
    public void refusedPermissionsExitTheProcess() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        // Turns System.exit into a SecurityException that carries the status. checkPermission is
        // left empty so everything else, including removing this manager in finally, stays
        // allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // Records how far the calls got before exit: only the third call, code 1 with both
        // permissions denied, may exit, and it must exit with status 0, giving "refused exit 0".
        String answer = "other or interrupted";
        try {
            controller.get().onRequestPermissionsResult(2, PERMISSIONS, denied);
            // Code 1 with empty arrays counts as neither a grant nor a refusal, so it must not
            // exit.
            controller.get().onRequestPermissionsResult(1, new String[0], new int[0]);
            answer = "refused";
            controller.get().onRequestPermissionsResult(1, PERMISSIONS, denied);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("refused exit 0", answer + " " + e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(logs("TUDE").contains("initSDK onSuccess"));
    }

    @Test
    public void lifecycleReachesSdkAndDestroyEndsProcess() {
        launch();
        Activity activity = controller.get();
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        Intent request = new Intent("pick");
        // Request code 7 with RESULT_OK, which is -1, shows up as "onActivityResult 7 -1".
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        controller.destroy();
        List<String> sdk = logs("QuickSDK");
        // Entry 0 is the init line. setup supplies onStart and onResume, then the chained calls
        // add pause, stop, restart, start and resume.
        assertEquals(List.of("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart", "onResume"),
                sdk.subList(1, 8));
        assertTrue(sdk.get(8).startsWith("onNewIntent Intent { act=again"));
        assertEquals(List.of("onActivityResult 7 -1", "onDestroy"), sdk.subList(sdk.size() - 2, sdk.size()));
        // Destroying the activity also kills the process, which Robolectric records rather than
        // performing.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void loginSendsTokenAndOpenIdToLua() throws Exception {
        SDKAbstract platform = launch();
        platform.showLoginScene(callback(5));
        String lua = last("Lua");
        assertTrue(lua.startsWith("5 "));
        // substring(2) strips the "5 " prefix; this works only because the handle has one digit.
        JSONObject login = new JSONObject(lua.substring(2));
        assertEquals("10", login.getString("sdktype"));
        // The openid and token sent to Lua are exactly the uid and token of the account that
        // User.login created.
        assertTrue(last("QuickSDK").equals("login UserInfo{uid=" + login.getString("openid") + ", token=" + login.getString("token") + "}"));
    }

    @Test
    public void loginWithoutCallbackIsOnlyLogged() {
        SDKAbstract platform = launch();
        // There is no luaCallbackFunction key, so the login is logged but never answered in Lua.
        platform.showLoginScene(new Bundle());
        assertTrue(last("QuickSDK").startsWith("login "));
        assertTrue(logs("Lua").isEmpty());
    }

    @Test
    public void loginServerReportsRoleUpdateAndDropsLoginCallback() {
        SDKAbstract platform = launch();
        platform.showLoginScene(callback(5));
        platform.loginServer(role(""));
        String report = last("QuickSDK");
        // An empty roleJuntuan is reported as PartyName 无.
        assertTrue(report, report.contains("GameRoleName=hero, GameRoleID=1001, GameUserLevel=12, VipLevel=3, GameBalance=500, PartyName=无"));
        // Without roleCreateTime the field is reported empty, and a server login is never a
        // creation.
        assertTrue(report.contains("RoleCreateTime=, ") && report.endsWith("isCreate=false"));
        Bundle given = role("guild");
        given.putString("roleCreateTime", "1700000000");
        platform.loginServer(given);
        assertTrue(last("QuickSDK").contains("PartyName=guild, RoleCreateTime=1700000000,"));
        // loginServer drops the pending login callback, so a later login sends nothing to Lua.
        int before = logs("Lua").size();
        platform.showLoginScene(new Bundle());
        assertEquals(before, logs("Lua").size());
    }

    @Test
    public void roleCreateAndLevelUpAreReported() {
        SDKAbstract platform = launch();
        Bundle created = role("guild");
        // createRole reports VipLevel 0 and level 1 with isCreate=true, whatever the Bundle says
        // (here 3 and 12).
        created.putString("type", "createRole");
        platform.onRoleCreate(created);
        String report = last("QuickSDK");
        assertTrue(report, report.contains("VipLevel=0, GameUserLevel=1") && report.endsWith("isCreate=true"));
        Bundle upLevel = role("guild");
        upLevel.putString("type", "upLevel");
        platform.onRoleCreate(upLevel);
        report = last("QuickSDK");
        // upLevel passes the given levels through and leaves RoleCreateTime empty.
        assertTrue(report, report.contains("VipLevel=3, GameUserLevel=12") && report.endsWith("RoleCreateTime=} isCreate=false"));
        int before = logs("QuickSDK").size();
        Bundle other = role("guild");
        // Any other type reports nothing to QuickSDK.
        other.putString("type", "logout");
        platform.onRoleCreate(other);
        assertEquals(before, logs("QuickSDK").size());
    }

    @Test
    public void paymentSendsOrderAndIsUnpaid() {
        SDKAbstract platform = launch();
        Bundle pay = role("guild");
        pay.putString("amount", "6");
        pay.putString("payId", "7");
        platform.showPayScene(pay);
        // For serverId 3, roleId 1001 and payId 7, CpOrderID and ExtrasParams are 3_1001_7. An
        // amount of 6 gives Count 6000, Amount 6.0 and Price 1.0.
        assertTrue(last("QuickSDK").startsWith("pay OrderInfo{CpOrderID=3_1001_7, GoodsName=金币, GoodsDesc=金币, Count=6000, Amount=6.0, Price=1.0, GoodsID=1, ExtrasParams=3_1001_7}"));
        // Payment.pay answers every order here with onFailed "unpaid" and an empty trace.
        assertEquals("PayNotifier onFailed cpOrderID:3_1001_7, msg:unpaid, trace:", last("TUDE"));
        pay.putString("amount", "6.5");
        int before = logs("QuickSDK").size();
        try {
            // The amount is parsed as an integer, so "6.5" throws before any order is logged.
            platform.showPayScene(pay);
            fail("paid a non-integer amount");
        } catch (NumberFormatException expected) {
            assertEquals(before, logs("QuickSDK").size());
        }
    }

    @Test
    public void switchAccountAfterServerLoginNotifiesSwitchCallback() {
        SDKAbstract platform = launch();
        platform.setSwitchCallback(callback(8));
        platform.showLoginScene(callback(5));
        // Before a server login, switching does not log the account out.
        platform.switchAccount(new Bundle());
        assertFalse(last("QuickSDK").startsWith("logout"));
        platform.loginServer(role("guild"));
        platform.switchAccount(new Bundle());
        // After a server login with a switch callback set, the switch is answered on handle 8 with
        // an empty JSON object.
        assertEquals("8 {}", last("Lua"));
        // a switch on the SDK's side
        platform.showLoginScene(callback(5));
        // With an account signed in, this login counts as a switch, so Lua again hears only on
        // handle 8.
        platform.showLoginScene(callback(5));
        assertEquals("8 {}", last("Lua"));
    }

    @Test
    public void switchWithoutSwitchCallbackSignsInAgainOrAnswersPendingLogin() throws Exception {
        SDKAbstract platform = launch();
        platform.showLoginScene(callback(5));
        // The second login finds an account and is treated as a switch; with no switch callback
        // set, it answers the pending login, carrying the newest account's openid.
        platform.showLoginScene(callback(6));
        JSONObject login = new JSONObject(last("Lua").substring(2));
        assertTrue(last("QuickSDK").contains(login.getString("openid")));
        platform.loginServer(role("guild"));
        int before = logs("Lua").size();
        // Without a switch callback, switching after a server login logs out and signs in again,
        // and sends nothing to Lua.
        platform.switchAccount(new Bundle());
        List<String> sdk = logs("QuickSDK");
        assertTrue(sdk.get(sdk.size() - 2).startsWith("logout"));
        assertTrue(last("QuickSDK").startsWith("login "));
        assertEquals(before, logs("Lua").size());
    }

    @Test
    public void backKeyAsksBeforeExit() {
        launch();
        Activity activity = controller.get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        assertEquals("是否退出游戏?", shadowOf(dialog).getMessage().toString());
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button calls the SDK's exit and then finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("exit", last("QuickSDK"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void capabilitiesForTheSdkTool() {
        SDKAbstract platform = launch();
        // 10 is the channel's type, as against 9 for BasePlatform.
        assertEquals(10, platform.getSDKType());
        assertFalse(platform.IsShowInputAmount() || platform.ShowAccountManager());
        assertTrue(platform.NeedLoginServer() && platform.HasSwitchAccount() && platform.HasNotifyRoleCreate());
    }
}
