/*
 * Lua calls these hooks with Bundles, and answers go back through sendDataToLua, which turns a
 * string map into a JSON object and queues the bridge call on the GL thread with the Lua handle it
 * was given. A subclass must provide the five abstract hooks. Everything else is optional: the
 * lifecycle relays do nothing, and the capability queries answer false until a channel overrides
 * them. AppActivity builds one instance and calls initSDK on it before any other hook.
 */
package com.meldelia.wuhujiang.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * The game's SDK hooks. The activity forwards Android's callbacks here and Lua calls the hooks with
 * Bundles; a channel overrides what it supports, the rest does nothing.
 */
public abstract class SDKAbstract {

    /**
     * AppActivity calls this once, right after building the platform in onCreate, passing itself
     * as the Context.
     */
    public abstract void initSDK(Context context);

    public abstract void showLoginScene(Bundle params);

    public abstract void loginGame(Bundle params);

    public abstract void setSDKParams(Bundle params);

    public abstract void showPayScene(Bundle params);

    public abstract int getSDKType();

    public void start() {}

    public void restart() {}

    public void pause() {}

    public void resume() {}

    public void stop() {}

    public void destroy() {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void switchAccount(Bundle params) {}

    public void loginServer(Bundle params) {}

    public void onRoleCreate(Bundle params) {}

    public void setSwitchCallback(Bundle params) {}

    // false: the key is not used here.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Capability flags default to false; a channel returns true only for the features it
     * implements.
     */
    public boolean IsShowInputAmount() {
        return false;
    }

    public boolean ShowAccountManager() {
        return false;
    }

    public boolean NeedLoginServer() {
        return false;
    }

    public boolean HasSwitchAccount() {
        return false;
    }

    public boolean HasNotifyRoleCreate() {
        return false;
    }

    /**
     * 向lua侧发送数据：map转成JSON字符串，在GL线程上交给句柄对应的lua方法
     */
    public static void sendDataToLua(Cocos2dxActivity activity, final int luaFunction, HashMap<String, String> data) {
        // The JSON text is built before the task is queued, so changes made to data after this
        // call never reach Lua; a map such as {sdktype=9} becomes {"sdktype":"9"}, with every
        // value a string.
        final String json = new JSONObject(data).toString();
        // The Lua function runs later on the GL thread, not before this method returns, so callers
        // must not expect Lua to have seen the data yet.
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunction, json);
            }
        });
    }
}
