/*
 * Gives the game a channel with SDK type 9 and no account step. initSDK stores the activity, and
 * showLoginScene replies at once to the Lua callback handle from the params with only that type;
 * the login, parameter and payment hooks do nothing. initSDK must run first, because the reply
 * casts the stored activity to Cocos2dxActivity.
 */
package com.meldelia.wuhujiang.youai.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.meldelia.wuhujiang.platform.SDKAbstract;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BasePlatform extends SDKAbstract{
    private Activity activity = null;
    // 保存当前Activity
    @Override
    public void initSDK(Context context) {
        this.activity= (Activity) context;
    }

    // 游戏钩子：回到登陆界面
    @Override
    public void showLoginScene(Bundle params) {
        // This blocks the calling thread for 100 ms before replying. If the sleep is interrupted,
        // the trace is printed and the reply is still sent.
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        HashMap<String, String> jsonData = new HashMap<>();
        jsonData.put("sdktype", String.valueOf(this.getSDKType()));
        int nHander = params.getInt("luaCallbackFunction",0);
        sendDataToLua((Cocos2dxActivity) activity,nHander, jsonData);
    }
    // 返回SDKType，默认渠道为9
    @Override
    public int getSDKType() {
        return 9;
    }

    @Override
    public void loginGame(Bundle params) {
        return ;
    }

    @Override
    public void setSDKParams(Bundle params) {
        return;
    }

    @Override
    public void showPayScene(Bundle params) {
        return;
    }

}
