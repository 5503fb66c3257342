// Stand-in for QuickSDK's entry point (sign-in and billing SDK, not served here): init and exit
// succeed at once, lifecycle calls are logged.
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

/**
 * Arguments only reach the log; init and exit invoke QuickSDK's init and exit notifiers without a
 * null check, so their setters must run first.
 */
public class Sdk {
    static final String TAG = "QuickSDK";
    private static final Sdk instance = new Sdk();

    public static Sdk getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.i(TAG, "init " + productCode + " " + productKey);
        QuickSDK.getInstance().initNotifier.onSuccess();
    }

    public void exit(Activity activity) {
        Log.i(TAG, "exit");
        QuickSDK.getInstance().exitNotifier.onSuccess();
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.i(TAG, "onRestart");
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.i(TAG, "onNewIntent " + intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}
