/*
 * Picks the platform in onCreate and relays every lifecycle, new-intent, activity-result and
 * permission callback to it, always after the superclass has run. The platform sits in a static
 * field so Lua can reach it through getPlatform. It is null until the first onCreate, and each new
 * activity instance replaces it. Only the back key is offered to the platform: a true answer
 * consumes the event, and otherwise the default handling runs.
 */
package com.meldelia.wuhujiang.youai;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.meldelia.wuhujiang.platform.SDKAbstract;
import com.meldelia.wuhujiang.youai.platform.BasePlatform;
import com.meldelia.wuhujiang.youai.platform.ChannelPlatform;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: creates the channel platform and hands Android's callbacks to it.
 */
public class AppActivity extends Cocos2dxActivity {

    /**
     * Shared by all instances of the activity; any hook reached before onCreate finds null here.
     */
    private static SDKAbstract platform = null;

    // Lua侧通过此方法取得平台
    public static SDKAbstract getPlatform() {
        return platform;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // debugMode is read only here, so changing it after creation does not swap the platform;
        // tests must set it before building the activity.
        platform = ChannelPlatform.debugMode ? new BasePlatform() : new ChannelPlatform();
        platform.initSDK(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        platform.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        platform.restart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        platform.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        platform.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        platform.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        platform.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        platform.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        platform.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys skip the platform and always go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && platform.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
