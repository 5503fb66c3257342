// Stand-in for QuickSDK's account service (sign-in SDK, not served here): signs in guest accounts.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();
    private UserInfo account;

    public static User getInstance() {
        return instance;
    }

    // A new guest account; with one already signed in, that is a switch of account.
    public void login(Activity activity) {
        boolean switching = account != null;
        account = new UserInfo(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        Log.i(Sdk.TAG, "login " + account);
        if (switching) {
            QuickSDK.getInstance().switchAccountNotifier.onSuccess(account);
        } else {
            QuickSDK.getInstance().loginNotifier.onSuccess(account);
        }
    }

    public void logout(Activity activity) {
        Log.i(Sdk.TAG, "logout " + account);
        account = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo role, boolean isCreate) {
        Log.i(Sdk.TAG, "setGameRoleInfo " + role + " isCreate=" + isCreate);
    }
}
