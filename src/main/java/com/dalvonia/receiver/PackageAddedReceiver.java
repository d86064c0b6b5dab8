/*
 * Reacts to a package install only when the installed package equals Utils.package_name, the offer
 * last opened. It then posts the user id and package to DownloadApplication on a pool thread, and
 * a "true" flag in the reply sets Utils.isInstall. goAsync keeps the broadcast open until that
 * request ends.
 */
package com.dalvonia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When the offer whose store page was opened (Utils.package_name) gets installed, reports the
 * install for its credit and sets Utils.isInstall, so the Offer screen reloads on resume.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form package:<name>, so its scheme-specific part is the bare
        // package name; a missing URI leaves installed null and the broadcast is ignored.
        final String installed = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (installed == null || !installed.equals(Utils.package_name)) {
            return;
        }
        // goAsync lets onReceive return while the network call runs; finish must be called once,
        // below, to release the broadcast.
        final PendingResult pendingResult = goAsync();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> KeyParams = new HashMap<>();
                KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
                KeyParams.put(Constants.package_name, installed);
                try {
                    // ResponsePostMethod returns "" when it cannot build the body, and parsing ""
                    // throws JSONException, which the catch below takes.
                    JSONObject Response = new JSONObject(Utils.ResponsePostMethod(Constants.DownloadApplication, KeyParams));
                    if (Response.getString(Constants.flag).equals("true")) {
                        Utils.isInstall = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both a parsed reply and a JSONException.
                pendingResult.finish();
            }
        });
    }
}
