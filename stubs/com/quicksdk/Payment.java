// Stand-in for QuickSDK's billing (not served here): logs the order and always answers unpaid.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo order, GameRoleInfo role) {
        Log.i(Sdk.TAG, "pay " + order + " " + role);
        QuickSDK.getInstance().payNotifier.onFailed(order.getCpOrderID(), "unpaid", "");
    }
}
