package com.dalvonia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvonia.utils.Preferences;

/**
 * Keeps the referring mobile number that the Play Store hands over on install, so Register can
 * fill its referral field.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            Preferences.setReferMobileNo(referrer);
        }
    }
}
