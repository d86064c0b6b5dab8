/*
 * Static helpers shared by screens and receivers, plus mutable static fields they read and write.
 * Requests go through ResponsePostMethod, which turns a string map into a JSON body and posts it
 * with RestClient to Constants.MainUrl plus a path. The ad helpers pick a unit id from JSON arrays
 * stored in Preferences; a click on an ad starts a one-second tick on the main looper, and
 * onCloseMethod stops it on the next resume and reports the counted seconds to impression_view.
 * Only one progress dialog is tracked at a time, in a static field.
 */
package com.dalvonia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.dalvonia.stub.ads.AdView;
import com.dalvonia.stub.ads.InterstitialAd;
import com.dalvonia.utils.https.RestClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Shared helpers and the state the screens share: screen size, fetched settings, the screen that
 * waits for an OTP SMS, the offer being installed, and the ad impression in progress.
 */
public class Utils {

    public static final String GOOGLE_SENDER_ID = "dalvonia-wallet";

    public static int screenWidth, screenHeight;
    /**
     * From get_detail: the newest version code, whether updating is forced (1), and whether the
     * app must be installed from the store.
     */
    public static int active_version_code = 0, is_hard_update = 0;
    public static boolean download_status = false;
    /**
     * The Register or Wallet string while that screen waits for its OTP SMS, else "".
     */
    public static String otpFatchScreen = "";
    /**
     * The package of the offer whose store page was opened last, and whether its install was
     * credited since the Offer screen last loaded.
     */
    public static String package_name = "";
    /**
     * Set by PackageAddedReceiver once the server answers the install report with flag "true".
     */
    public static boolean isInstall = false;
    /**
     * True while a screen of the app is resumed, so a loaded full-screen ad may show.
     */
    public static boolean checkFullscreen = false;
    /**
     * An ad was clicked and the user is away; impressionSecond counts the seconds away from 1.
     */
    public static boolean isImpressionRun = false;
    /**
     * Starts at 1 and rises once per full second away, so the reported value is whole seconds plus
     * one: back after 2.5 s, ticks at 1 s and 2 s make it 3.
     */
    public static int impressionSecond = 1;

    /**
     * Holds the dialog, and with it the activity it was built on, until pdialog_dismiss sets it to
     * null.
     */
    private static ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so impression ticks always run on the UI thread wherever they are
     * posted from.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Builds {"key":"value",...} in HashMap iteration order, which is unspecified, and returns
     * what sendPostReq returns, or "" when the body cannot be built. The call waits for the
     * network, so the callers in this document run it on AsyncTask.THREAD_POOL_EXECUTOR.
     */
    public static String ResponsePostMethod(String path, HashMap<String, String> params) {
        try {
            JSONStringer body = new JSONStringer().object();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.key(entry.getKey()).value(entry.getValue());
            }
            return RestClient.getInstance().sendPostReq(Constants.MainUrl + path, body.endObject());
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (null) counts as disconnected; showMessage only adds the no_internet
        // toast when the result is false.
        boolean connected = info != null && info.isConnected();
        if (!connected && showMessage) {
            ShowToast(context.getString(R.string.no_internet));
        }
        return connected;
    }

    public static void ShowToast(String message) {
        // Uses the application context, so callers need no activity; the toast lasts LENGTH_LONG.
        Toast.makeText(FireWalletApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    public static void keyBoardHide(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard of the window that holds view; a view not attached to a window has a
        // null token and nothing is hidden.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Same as keyBoardHide, with the same arguments.
     */
    public static void hideKeyBoard(View view, Context context) {
        keyBoardHide(view, context);
    }

    /**
     * Shows the one progress dialog, closing one still open from an earlier call.
     */
    public static void pdialog(Context context) {
        // Closing the old dialog first keeps the static field from losing track of one still on
        // screen.
        pdialog_dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // Not cancellable by the user, so only pdialog_dismiss closes it and every pdialog call
        // needs a matching dismiss.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void pdialog_dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
        }
        // Set to null even when the dialog was not showing, so the old activity is no longer held.
        progressDialog = null;
    }

    public static String getMilliSecondsToDate(String milliSeconds, String pattern) {
        // milliSeconds is epoch milliseconds as text; a non-numeric string throws
        // NumberFormatException. The pattern is formatted in the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(milliSeconds)));
    }

    public static String getFormatAndTwoDigit(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the device locale; e.g. 12.5
        // gives "12.50" and 3 gives "3.00".
        return String.format(Locale.US, "%.2f", value);
    }

    public static String getKey(Context context) {
        // ANDROID_ID from Settings.Secure; on Android O and later it differs per signing key and
        // user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isDownloadFromStore(Context context) {
        // True only when the Play Store package is recorded as installer; sideloaded builds give
        // null or another package, and the constant-first equals handles null.
        return "com.android.vending".equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    public static void goHomeScreen() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is required because the application context, not an activity, starts the home
        // screen.
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FireWalletApplication.getAppContext().startActivity(home);
    }

    public static void DownloadApplication(Activity activity) {
        // Passes force mode 1, so "later" also finishes the activity.
        showUpdateDialog(activity, 1, "Please Download  " + activity.getString(R.string.app_name) + " Application in Play Store. Thanks for your support!", "Install");
    }

    /**
     * With isForceUpdate == 1, "later" closes the activity; otherwise it closes the dialog.
     */
    public static void showUpdateDialog(final Activity activity, final int isForceUpdate, String message, String installUpdate) {
        final Dialog dialog = new Dialog(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transparent background lets the layout's own shape show; the width is 90% of the
        // screen, e.g. 972 px on a 1080-px-wide display.
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9), WindowManager.LayoutParams.WRAP_CONTENT);

        Button btnUpdate = dialog.findViewById(R.id.btnUpdate);
        btnUpdate.setText(installUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page by https URL; the activity is finished after this in both
                // modes.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.findViewById(R.id.btnUpdateLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isForceUpdate == 1) {
                    activity.finish();
                }
            }
        });
        dialog.findViewById(R.id.btnUpdateNever).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Never" only closes the dialog, even in force mode 1.
                dialog.dismiss();
            }
        });
        ((TextView) dialog.findViewById(R.id.txtName)).setText(activity.getString(R.string.app_name));
        ((TextView) dialog.findViewById(R.id.txtMessage)).setText(message);
        dialog.show();
    }

    /**
     * The ad unit id at index (modulo the array's length) of the first non-empty of two stored
     * JSON arrays, or null when both are empty.
     */
    private static String adUnitId(String keys, String fallbackKeys, int index) {
        try {
            // An empty stored string is read as an empty array instead of failing to parse.
            JSONArray units = new JSONArray(keys.isEmpty() ? "[]" : keys);
            if (units.length() == 0) {
                units = new JSONArray(fallbackKeys.isEmpty() ? "[]" : fallbackKeys);
            }
            // The index wraps around the list: with three ids, index 4 gives the id at 4 % 3 = 1.
            return units.length() == 0 ? null : units.getString(index % units.length());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void showAd(String unitId, LinearLayout container, Context context, boolean nativeAd) {
        // Old ads are removed first so repeated loads into one container never stack views.
        container.removeAllViews();
        if (unitId == null) {
            // With no ids configured, the container is hidden instead of left empty.
            container.setVisibility(View.GONE);
            return;
        }
        AdView adView = new AdView(context, unitId, nativeAd);
        adView.setAdListener(new AdView.AdListener() {
            @Override
            public void onAdClicked() {
                // A click starts timing how long the user stays away from the app.
                startImpression();
            }
        });
        container.addView(adView);
        container.setVisibility(View.VISIBLE);
    }

    public static void BannerAdLoad(int index, LinearLayout container, Context context) {
        // Keys 1 and 2 are the banner id lists, tried in that order.
        showAd(adUnitId(Preferences.getKey1(), Preferences.getKey2(), index), container, context, false);
    }

    public static void NativeBannerAdLoad(int index, LinearLayout container) {
        // Keys 5 and 6 are the native id lists; the container's own context builds the ad.
        showAd(adUnitId(Preferences.getKey5(), Preferences.getKey6(), index), container, container.getContext(), true);
    }

    public static void FullScreenAdLoad(int index, Context context) {
        // Keys 3 and 4 are the full-screen id lists; with none stored nothing loads.
        String unitId = adUnitId(Preferences.getKey3(), Preferences.getKey4(), index);
        if (unitId == null) {
            return;
        }
        final InterstitialAd ad = new InterstitialAd(context, unitId);
        ad.loadAd(new InterstitialAd.AdListener() {
            @Override
            public void onAdLoaded() {
                // Checked when loading finishes, not when it starts, so an ad that arrives after
                // the flag was lowered is never shown.
                if (checkFullscreen) {
                    ad.show();
                }
            }
        });
    }

    private static final Runnable impressionTick = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once onCloseMethod clears the flag, in addition to the
            // removeCallbacks there.
            if (isImpressionRun) {
                impressionSecond++;
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    private static void startImpression() {
        // A second click while a count runs does not restart it.
        if (!isImpressionRun) {
            isImpressionRun = true;
            impressionSecond = 1;
            mainHandler.postDelayed(impressionTick, 1000);
        }
    }

    /**
     * Runs when a screen resumes: ends a running impression and reports its seconds.
     */
    public static void onCloseMethod() {
        if (!isImpressionRun) {
            return;
        }
        isImpressionRun = false;
        // Removes a pending tick so the count cannot rise after it is read.
        mainHandler.removeCallbacks(impressionTick);
        final HashMap<String, String> params = new HashMap<>();
        params.put(Constants.user_unique_id, Preferences.getUserId());
        // The count is copied into params before the reset below, since the post runs later on a
        // pool thread.
        params.put(Constants.second, String.valueOf(impressionSecond));
        impressionSecond = 1;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The server's reply is ignored.
                ResponsePostMethod(Constants.impression_view, params);
            }
        });
    }
}
