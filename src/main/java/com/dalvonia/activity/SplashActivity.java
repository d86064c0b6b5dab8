/*
 * Shows the splash layout, records the screen size in Utils, then settles runtime permissions
 * before moving on to LoginActivity or HomeActivity. onCreate runs marshmallowPermision first so
 * that isPermission is already set when splashServiceCall checks it. If a permission prompt is
 * shown instead, onRequestPermissionsResult sets the flag and calls splashServiceCall again.
 * Separately from that path, GetSplashService posts the user id to the get_detail endpoint and
 * copies any returned ad limit, key arrays and version fields into Preferences and static Utils
 * fields. showUpdateDialog builds a non-cancelable store prompt with install, later and never
 * buttons.
 */
package com.dalvonia.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Delay in milliseconds for each of the two nested postDelayed calls in splashServiceCall, so
     * navigation happens about 750 + 750 = 1500 ms after the call.
     */
    private static int SPLASH_TIME_OUT = 750;
    /**
     * Gate read by splashServiceCall; set only by marshmallowPermision or
     * onRequestPermissionsResult, both on the main thread.
     */
    private Boolean isPermission = false;
    /**
     * Request code shared by both requestPermissions calls; onRequestPermissionsResult handles
     * only this code, although the request covers three permissions.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 120;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored statically so other screens can size views from them; WalletRequestActivity sizes
        // its logo from Utils.screenWidth.
        Utils.screenWidth = metrics.widthPixels;
        Utils.screenHeight = metrics.heightPixels;
        // Must run before splashServiceCall: with permissions already in place it sets
        // isPermission, letting the call below schedule navigation straight away.
        marshmallowPermision();
        splashServiceCall();

        // Nothing waits for this request; navigation is timed separately, and the reply is applied
        // whenever it arrives.
        if (Utils.isNetworkAvailable(this, true)) {
            new GetSplashService().execute();
        }
    }

    /**
     * Does nothing unless the network is available and isPermission is true. After a grant, or a
     * refusal for good, it is called again from onRequestPermissionsResult.
     */
    private void splashServiceCall() {
        if (Utils.isNetworkAvailable(this, true)) {
            if (isPermission) {
                // Two chained 750 ms delays: the outer post only schedules the inner one, which
                // does the navigation.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Logged-in users go straight to the home screen
                                    if (Preferences.getUserDetails().isEmpty()) {
                                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(i);
                                        finish();

                                    } else {

                                        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // HomeActivity receives an empty isFromNotification extra
                                        // when opened from here.
                                        i.putExtra("isFromNotification", "");
                                        startActivity(i);
                                        finish();
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, SPLASH_TIME_OUT);
                    }
                }, SPLASH_TIME_OUT);
            }
        }
    }

    /**
     * Asks for the three permissions only when none of them is granted; if any one is already
     * granted, isPermission is set at once and no prompt appears. Example: READ_CONTACTS granted
     * but the other two denied makes the first test false, so the else branch sets the flag. When
     * all three are denied and the system would show a rationale for each, the flag is set without
     * prompting.
     */
    private void marshmallowPermision() {
        int contactPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_CONTACTS);
        int callPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE);
        int smsPermission = ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.RECEIVE_SMS);
        if ((contactPermission != PackageManager.PERMISSION_GRANTED) && (callPermission != PackageManager.PERMISSION_GRANTED) && (smsPermission != PackageManager.PERMISSION_GRANTED)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_CONTACTS)
                    && ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.READ_PHONE_STATE)
                    && ActivityCompat.shouldShowRequestPermissionRationale(SplashActivity.this, Manifest.permission.RECEIVE_SMS)) {
                isPermission = true;
            } else {
                // The outcome arrives in onRequestPermissionsResult, which then calls
                // splashServiceCall; until then the call from onCreate did nothing.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_READ_CONTACTS);
            }
        } else {
            isPermission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any other request code falls through and is ignored.
        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                // Only the first result (READ_CONTACTS) decides. A denial, or an empty array from a
                // cancelled request, asks again while the system still shows the prompt. Refused
                // for good ("don't ask again"), a request is denied at once, so the app goes on.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    isPermission = true;
                    splashServiceCall();
                } else {
                    // Keep asking while the prompt still shows
                    isPermission = false;
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS},
                            MY_PERMISSIONS_REQUEST_READ_CONTACTS);
                }
            }
            break;
        }
    }

    /**
     * Passes 1 as isForceUpdate, so the Later button in the dialog finishes this activity instead
     * of moving on.
     */
    private void DownloadApplication() {
        showUpdateDialog(1, "Please Download  " + getString(R.string.app_name) + " Application in Play Store. Thanks for your support!", "Install");
    }

    /**
     * Builds the dialog from dialog_update_app. isForceUpdate equal to 1 makes Later finish this
     * activity; any other value dismisses and opens HomeActivity or LoginActivity depending on
     * whether a user id is stored. installUpdate becomes the label of the store button.
     */
    private void showUpdateDialog(final int isForceUpdate, String message, String installUpdate) {

        final Dialog dialog = new Dialog(SplashActivity.this);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Dialog width is 90% of the screen width, truncated to an int: 1080 px gives 972 px; the
        // height wraps the content.
        int width = (int) (metrics.widthPixels * 0.9);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);
        // Not cancelable, so back or an outside touch cannot close it; only the three buttons do.
        dialog.setCancelable(false);

        // Replaces the default dialog window background with a transparent one so only the layout
        // itself is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
        btnUpdate.setText(installUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Play Store page for this app's own package name, then closes the
                // dialog and this activity.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                dialog.dismiss();
                finish();
            }
        });

        Button btnUpdateLater = dialog.findViewById(R.id.btnUpdateLater);
        btnUpdateLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isForceUpdate == 1) {
                    finish();
                } else {
                    dialog.dismiss();
                    Intent i;
                    if (Preferences.getUserId().isEmpty()) {
                        i = new Intent(SplashActivity.this, HomeActivity.class);
                    } else {
                        i = new Intent(SplashActivity.this, LoginActivity.class);
                    }
                    startActivity(i);
                    finish();
                }
            }
        });

        Button btnUpdateNever = dialog.findViewById(R.id.btnUpdateNever);
        btnUpdateNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Never only closes the dialog and leaves this activity where it is.
                dialog.dismiss();
            }
        });
        TextView txtName = dialog.findViewById(R.id.txtName);
        txtName.setText(getString(R.string.app_name));

        TextView txtMessage = dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(message);


        dialog.show();
    }

    /**
     * Fetches app settings from the server; the activity reads nothing back from it directly, only
     * through the Preferences and Utils fields it writes.
     */
    private class GetSplashService extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            // Only the stored user id is sent to the get_detail endpoint.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            // Runs off the main thread; the raw reply string is handed to onPostExecute.
            String result = Utils.ResponsePostMethod(Constants.get_detail, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                try {
                    // A reply that is not JSON throws JSONException here, so nothing is stored.
                    final JSONObject Response = new JSONObject(result);
                    if (Response.has(Constants.Maximum_Fake_Click)) {
                        // The value arrives as a string and is parsed; a non-numeric one throws
                        // NumberFormatException, which the outer catch logs, skipping every field
                        // after it.
                        Preferences.setMaxAdClick(Integer.valueOf(Response.getString(Constants.Maximum_Fake_Click)));
                    }
                    // The presence of key1 is taken to mean key2 to key4 are present too; if one
                    // is missing, getJSONArray throws and the fields below are not read. Each
                    // array is stored as its JSON text.
                    if (Response.has(Constants.key1)) {
                        Preferences.setKey1(Response.getJSONArray(Constants.key1).toString());
                        Preferences.setKey2(Response.getJSONArray(Constants.key2).toString());
                        Preferences.setKey3(Response.getJSONArray(Constants.key3).toString());
                        Preferences.setKey4(Response.getJSONArray(Constants.key4).toString());
                    }
                    // Likewise key5 implies key6. WalletRequestActivity hides its banner when key1
                    // and key2 are both empty.
                    if (Response.has(Constants.key5)) {
                        Preferences.setKey5(Response.getJSONArray(Constants.key5).toString());
                        Preferences.setKey6(Response.getJSONArray(Constants.key6).toString());
                    }
                    // These values go into static Utils fields, so they last only as long as the
                    // process.
                    if (Response != null && Response.has(Constants.version_code))
                        Utils.active_version_code = Response.getInt(Constants.version_code);

                    if (Response != null && Response.has(Constants.is_hard_update))
                        Utils.is_hard_update = Response.getInt(Constants.is_hard_update);
                    // org.json's getBoolean also accepts the strings "true" and "false".
                    if (Response.has(Constants.download_status)) {
                        Utils.download_status = Response.getBoolean(Constants.download_status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
