/*
 * Connects the Cocos2d-x game to QuickSDK as channel type 10. initSDK stores the activity and,
 * once the phone-state and storage permissions are granted, registers the notifiers and starts the
 * SDK; every lifecycle hook then forwards to Sdk with that activity. Login runs from
 * showLoginScene through the login or switch-account notifier to handleLoginAction, which answers
 * the Lua handle saved from the params. loginServer marks the player as in game, so a later
 * switchAccount logs out, and the logout notifier then either tells Lua through the handle from
 * setSwitchCallback or starts a fresh login. Role reports and payments are built into GameRoleInfo
 * and OrderInfo objects and handed to QuickSDK.
 */
package com.meldelia.wuhujiang.youai.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ChannelPlatform extends SDKAbstract {


    private static final String TAG = "TUDE";
    public static boolean debugMode = false;
    private Activity activity = null;
    boolean isLandscape = false;
    /**
     * productCode and productKey are read at each Sdk init call, either directly in initSDK or
     * after a granted permission answer.
     */
    public static String productCode = "YOUR_QUICKSDK_PRODUCT_CODE";
    public static String productKey = "YOUR_QUICKSDK_PRODUCT_KEY";

    private UserInfo myUserInfo;
    private int loginInfoHanderLuaFunction = 0;//登陆信息Handler的lua方法地址用于登陆成功后，调用该方法通知lua侧登陆成功
    /**
     * This is the Lua handle from setSwitchCallback. While it is 0, a logout starts a new login
     * instead of telling Lua, and a switch-account success may be sent to Lua as a login.
     */
    private int switchHanderLuaFunction = 0;
    /**
     * loginServer sets this true. It is set false when a logout or switch is passed to Lua.
     * switchAccount logs out only while it is true, and a switch-account success counts as a login
     * only while it is false.
     */
    private boolean isLogin=false;
    private boolean isLogout=false;
    @Override
    public void start() {
        // Each lifecycle hook passes the activity stored by initSDK, which is null until initSDK
        // has run.
        Sdk.getInstance().onStart(activity);
    }

    @Override
    public void restart() {
        Sdk.getInstance().onRestart(activity);

    }

    @Override
    public void pause() {
        Sdk.getInstance().onPause(activity);
    }

    @Override
    public void resume() {
        Sdk.getInstance().onResume(activity);
    }

    @Override
    public void stop() {
        Sdk.getInstance().onStop(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only initSDK's request (code 1) is answered here. An interrupted request gives empty
        // arrays and is asked again when the activity is created again.
        if (requestCode != 1 || grantResults.length == 0) {
            return;
        }
        // Only the first result decides, which is READ_PHONE_STATE in the order initSDK requests;
        // the storage result is not read. A refusal ends the process at once.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意权限
            initQkNotifiers();
            Sdk.getInstance().init(activity, productCode, productKey); //QuickSDK初始化
        } else {//不同意权限
            System.exit(0);
        }
    }

    @Override
    public void destroy() {
        // QuickSDK gets onDestroy first, because killProcess ends the process and nothing after it
        // runs.
        Sdk.getInstance().onDestroy(activity);
        //强制结束进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent reaches QuickSDK after the base class has handled it; onActivityResult below
        // follows the same order.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void initSDK(Context context) {
        this.activity = (Activity) context;
        // If a permission check throws, both permissions are requested anyway, so the outcome goes
        // through onRequestPermissionsResult just as a refusal does.
        try {
            int permissionCheckPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE); //在这里调用的是V4的checkSelfPermission()方法，所以能够向下兼容。
            int permissionCheckWriteExStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE); //在这里调用的是V4的checkSelfPermission()方法，所以能够向下兼容。
            if (permissionCheckPhoneState == PackageManager.PERMISSION_GRANTED
                    && permissionCheckWriteExStorage == PackageManager.PERMISSION_GRANTED) {//已经同意该权限
                initQkNotifiers();
                Sdk.getInstance().init(activity, productCode, productKey); //QuickSDK初始化
            } else {//未同意过，或者说是拒绝了，请求权限
                // Request code 1 is the only code onRequestPermissionsResult accepts. Both
                // permissions are asked for even when one is already granted.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } catch (Exception e) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // This is logged on every path, including before the permission answer, so it does not
        // mean QuickSDK has been initialised.
        Log.d(TAG, "initSDK");
    }


    /**
     * Builds a new notifier of each kind and sets them through QuickSDK's chained setters. The
     * handlers read this object's fields when the SDK calls back, so they see the Lua handles and
     * isLogin as they stand at that moment, not as they were at registration.
     */
    private void initQkNotifiers(){
        //注册QuickSDK回调
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "initSDK onSuccess");
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "initSDK onFailed");
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onCancel() {
                Log.d(TAG, "登录取消");
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "登录失败 "+" msg:"+message+", trace:"+trace);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // A login reaches Lua only while a handle from showLoginScene is pending. After
                // loginServer clears that handle, a later login success is only logged.
                if(userInfo!=null && loginInfoHanderLuaFunction!=0){
                    myUserInfo=userInfo;
                    handleLoginAction(myUserInfo);
                    Log.d(TAG, "LoginNotifier onSuccess userInfo:"+ userInfo);
                }else{
                    Log.d(TAG, "登录失败 userInfo:"+ userInfo+", loginFunction:"+ loginInfoHanderLuaFunction);
                }
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "LogoutNotifier switchHanderLuaFunction:"+switchHanderLuaFunction+", isLogout:"+isLogout+", isLogin:"+isLogin);
                // With a switch handle set, Lua receives an empty map and isLogin drops, so
                // switchAccount will not log out again until loginServer runs. Without a switch
                // handle, User.login is called again straight away.
                if(switchHanderLuaFunction!=0){
                    isLogin=false;
                    HashMap<String, String> jsonData = new HashMap<>();
                    sendDataToLua((Cocos2dxActivity) activity,switchHanderLuaFunction, jsonData);
                }else{
                    User.getInstance().login(activity);
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "LogoutNotifier onFailed");
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onCancel() {
                Log.d(TAG, "SwitchAccountNotifier onCancel");
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "SwitchAccountNotifier onFailed msg:"+message+", trace:"+trace);
            }

            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null userInfo is ignored. Otherwise the stored user is replaced first. Then
                // either the switch handle is told with an empty map, or, when there is no switch
                // handle, the player is not in game and a login handle is pending, the new account
                // goes to Lua as a login. If neither holds, nothing is sent.
                if(userInfo!=null){
                    Log.d(TAG, "userInfo:"+ userInfo+", isLogout:"+isLogout+", isLogin:"+isLogin);
                    myUserInfo=userInfo;
                    if(switchHanderLuaFunction!=0){
                        isLogin=false;
                        HashMap<String, String> jsonData = new HashMap<>();
                        sendDataToLua((Cocos2dxActivity) activity,switchHanderLuaFunction, jsonData);
                    }else if(!isLogin&&loginInfoHanderLuaFunction!=0){
                        handleLoginAction(myUserInfo);
                    }
                }
            }
        }).setPayNotifier(new PayNotifier() {
            // Pay results are only logged; none of them is passed back to Lua.
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                Log.d(TAG, "PayNotifier onSuccess sdkOrderID:" + sdkOrderID + ", cpOrderID:" + cpOrderID + ", extrasParams:" + extrasParams);
            }

            @Override
            public void onCancel(String cpOrderID) {
                Log.d(TAG, "PayNotifier onCancel cpOrderID:" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String msg, String trace) {
                Log.d(TAG, "PayNotifier onFailed cpOrderID:" + cpOrderID + ", msg:" + msg + ", trace:" + trace);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // The activity is finished only when the SDK reports a successful exit; a failed
                // exit is only logged.
                activity.finish();
                Log.d(TAG, "ExitNotifier onSuccess");
            }

            @Override
            public void onFailed(String message, String trace) {
                Log.d(TAG, "ExitNotifier onFailed message:" + message + ", trace:" + trace);
            }
        });
    }



    /**
     * 切换用户
     * 已登录时先注销，由注销回调继续处理
     * @param params
     */
    @Override
    public void switchAccount(Bundle params) {
        Log.d(TAG, "switchAccount"+" params:"+params+", isLogout:"+isLogout+", isLogin:"+isLogin);
        // Nothing happens unless loginServer has set isLogin; otherwise the call is only logged.
        // The rest of the switch is handled in the logout notifier.
        if(isLogin){
            User.getInstance().logout(activity);
        }
    }

    @Override
    public void loginServer(Bundle params) {
        // The login handle is reset to 0 here, so a later login or switch success is not sent to
        // the old Lua handle as a new login.
        isLogin=true;
        Log.e(TAG, "loginServer params : " + params.toString());
        loginInfoHanderLuaFunction=0;
        final String roleName = params.getString("roleName");
        final String roleId = params.getString("roleId");
        final String roleLevel = params.getString("roleLevel");
        final String roleVipLevel = params.getString("roleVipLevel");
        final String serverId = params.getString("serverId");
        final String serverName = params.getString("serverName");
        // The role's creation time in seconds as the game gives it, "" when it gives none.
        final String roleCreateTime = params.getString("roleCreateTime", "");
        final String roleJinbi = params.getString("roleJinbi");
        String roleJuntuan = params.getString("roleJuntuan");
        // A missing or empty guild name is reported as "无". showPayScene and onRoleCreate pass the
        // guild name through as given.
        if (roleJuntuan == null || "".equals(roleJuntuan)) {
            roleJuntuan = "无";
        }
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setGameRoleID(roleId);
        gameRoleInfo.setGameUserLevel(roleLevel);
        gameRoleInfo.setVipLevel(roleVipLevel);
        gameRoleInfo.setGameBalance(roleJinbi);
        gameRoleInfo.setPartyName(roleJuntuan);
        gameRoleInfo.setRoleCreateTime(roleCreateTime);
        // Role fields the game does not send are filled with "0".
        gameRoleInfo.setGameRolePower("0");
        gameRoleInfo.setProfessionId("0");
        gameRoleInfo.setProfession("0");
        gameRoleInfo.setPartyRoleId("0");
        gameRoleInfo.setPartyRoleName("0");
        gameRoleInfo.setFriendlist("0");
        // The last argument is false here and in onRoleCreate's upLevel branch; only the
        // createRole branch passes true.
        User.getInstance().setGameRoleInfo(activity, gameRoleInfo, false);
    }


    /**
     * 向lua侧返回登陆信息
     */
    public void handleLoginAction(UserInfo userInfo) {
        // Sends sdktype "10", the QuickSDK token, and the user id as "openid" to the pending login
        // handle. Both callers check first that the user info is not null and the handle is not 0.
        HashMap<String, String> jsonData = new HashMap<>();
        jsonData.put("sdktype", String.valueOf(this.getSDKType()));
        jsonData.put("token", userInfo.getToken());
        jsonData.put("openid", userInfo.getUID());
        sendDataToLua((Cocos2dxActivity) activity,loginInfoHanderLuaFunction, jsonData);
    }

    /**
     * 游戏钩子：显示登陆界面
     */
    @Override
    public void showLoginScene(Bundle params) {
        Log.e(TAG, "showLoginScene params : " + params.toString()+", isLogout:"+isLogout+", isLogin:"+isLogin);
        // The handle is saved before login starts, because the login notifier reads it on success.
        // A missing key gives 0, and then a successful login is only logged.
        loginInfoHanderLuaFunction = params.getInt("luaCallbackFunction",0);
        User.getInstance().login(activity);
    }

    @Override
    public void showPayScene(Bundle params) {
        Log.d(TAG, "showPayScene parameters : " + params.toString());
        Log.d("1","mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmpay:");
        final String serverName = params.getString("serverName");
        final String roleName = params.getString("roleName");
        final String serverId = params.getString("serverId");
        final String roleId = params.getString("roleId");
        final String amount = params.getString("amount");
        final String openId = params.getString("openId");
        final String roleLevel = params.getString("roleLevel");
        final String roleVipLevel = params.getString("roleVipLevel");
        final String roleJuntuan = params.getString("roleJuntuan");
        final String roleJinbi = params.getString("roleJinbi");
        Log.d("2","mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmpay:");
        final String sdkOrderId = String.valueOf(System.currentTimeMillis() / 1000);
        // cpOrderId joins the server id, role id and payId with underscores; for example, server
        // "3", role "1001" and payId "7" give "3_1001_7". The same string is used as the extras
        // params.
        final String cpOrderId = String.format("%s_%s_%s", serverId, roleId, params.getString("payId"));
        // The amount must be a decimal integer string. A missing or non-numeric value throws
        // NumberFormatException before any order is built.
        int money = Integer.valueOf(amount);
        Log.d(money+"","mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmpay:"+money);
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setGameRoleID(roleId);
        gameRoleInfo.setGameUserLevel(roleLevel);
        gameRoleInfo.setVipLevel(roleVipLevel);
        gameRoleInfo.setGameBalance(roleJinbi);
        gameRoleInfo.setPartyName(roleJuntuan);
        // The role creation time is sent empty here, whereas loginServer passes the game's value.
        gameRoleInfo.setRoleCreateTime("");
        gameRoleInfo.setGameRolePower("0");
        gameRoleInfo.setProfessionId("0");
        gameRoleInfo.setProfession("0");
        gameRoleInfo.setPartyRoleId("0");
        gameRoleInfo.setPartyRoleName("0");
        gameRoleInfo.setFriendlist("0");

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(cpOrderId);
        orderInfo.setGoodsName("金币");
        orderInfo.setGoodsDesc("金币");
        // The count is 1000 per unit of the amount at a price of 1.0. For example, amount "6"
        // gives amount 6 and count 6000.
        orderInfo.setCount(money*1000);
        orderInfo.setAmount(money);
        orderInfo.setPrice(1.0);
        orderInfo.setGoodsID("1");
        orderInfo.setExtrasParams(cpOrderId);
        Log.d("3","mmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmmpay:");
        Payment.getInstance().pay(activity, orderInfo, gameRoleInfo);
    }

    @Override
    public void onRoleCreate(Bundle params) {
        final String type = params.getString("type");
        final String roleName = params.getString("roleName");
        final String roleId = params.getString("roleId");
        final String serverId = params.getString("serverId");
        final String serverName = params.getString("serverName");
        // A role created now is reported with the current time in seconds, unless the game gives
        // one; an existing role's time is the game's, "" when it gives none.
        final String roleCreateTime = params.getString("roleCreateTime",
                "createRole".equals(type) ? System.currentTimeMillis() / 1000 + "" : "");
        final String roleJinbi = params.getString("roleJinbi");
        final String roleLevel = params.getString("roleLevel");
        final String roleVipLevel = params.getString("roleVipLevel");
        String roleJuntuan = params.getString("roleJuntuan");
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(roleName);
        gameRoleInfo.setGameRoleID(roleId);
        gameRoleInfo.setGameRoleGender("0");
        gameRoleInfo.setGameRolePower("0");
        gameRoleInfo.setGameBalance(roleJinbi);
        gameRoleInfo.setVipLevel(roleVipLevel);
        gameRoleInfo.setGameUserLevel(roleLevel);
        gameRoleInfo.setPartyName(roleJuntuan);
        gameRoleInfo.setRoleCreateTime(roleCreateTime);
        // type must not be null, or this line throws. Only "upLevel" and "createRole" are
        // reported; any other type builds the info and sends nothing.
        if (type.equals("upLevel")) {
            gameRoleInfo.setVipLevel(roleVipLevel);
            User.getInstance().setGameRoleInfo(activity, gameRoleInfo, false);
        } else if (type.equals("createRole")) {
            // A new role is always reported at level 1 and VIP 0, whatever the params say, and
            // with true as the last argument.
            gameRoleInfo.setGameUserLevel("1");
            gameRoleInfo.setVipLevel("0");
            User.getInstance().setGameRoleInfo(activity, gameRoleInfo, true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If QuickSDK shows its own exit dialog, exit is requested at once. Otherwise a local
        // dialog asks for confirmation first, and choosing Cancel only closes it.
        if (QuickSDK.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(activity);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Sdk.getInstance().exit(activity);
                                }
                            })
                    .setNegativeButton("取消", null).show();
        }
        // True is returned for any keyCode passed in, not only the back key, so each such press is
        // reported as handled.
        return true;
    }



    /**
     * 设置切换账号时通知lua侧的回调
     */
    @Override
    public void setSwitchCallback(Bundle params) {
        // A missing key gives 0, which makes a later logout start a new login instead of notifying
        // Lua.
        switchHanderLuaFunction=params.getInt("luaCallbackFunction",0);
    }


    /**
     * loginGame and setSDKParams do nothing here; login goes through showLoginScene and the
     * QuickSDK notifiers.
     */
    @Override
    public void loginGame(Bundle params) {

    }

    @Override
    public void setSDKParams(Bundle params) {

    }

    @Override
    public int getSDKType() {
        // This value reaches Lua as "sdktype" in handleLoginAction.
        return 10;
    }

    /**
     * 向SDKTool请求是否显示输入金额
     */
    @Override
    public boolean IsShowInputAmount() {
        return false;
    }

    /**
     * 向SDKTool请求是否显示账户管理器
     */
    @Override
    public boolean ShowAccountManager() {
        return false;
    }

    /**
     * 请求SDKTool 是否需要登陆服务器
     */
    @Override
    public boolean NeedLoginServer() {
        // loginServer is also what sets isLogin, and switchAccount does nothing until isLogin is
        // set.
        return true;
    }

    /**
     * 请求是否拥有切换帐号功能
     */
    @Override
    public boolean HasSwitchAccount() {
        // Switching works through switchAccount, which logs out, and the logout and switch-account
        // notifiers, which tell Lua through the handle from setSwitchCallback.
        return true;
    }

    /**
     * 请求SDK是否需要角色创建通知事件
     */
    @Override
    public boolean HasNotifyRoleCreate() {
        // Role reports arrive through onRoleCreate, which passes them to QuickSDK only for the
        // "createRole" and "upLevel" types.
        return true;
    }

}
