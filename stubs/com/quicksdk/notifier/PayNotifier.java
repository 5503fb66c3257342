// Stand-in for QuickSDK's notifier (sign-in and billing SDK, not served here).
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
