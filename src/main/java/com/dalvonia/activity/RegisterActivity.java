/*
 * Collects sign-up details, checks them on the device and runs a two-step server exchange through
 * RegisterOperation. Register sends a generate_otp request. A reply with code "3" swaps the form
 * for an OTP panel with a countdown, and Proceed then sends the same fields plus the typed code to
 * user_registration. Each onResume first refreshes the GCM id, from Preferences or a background
 * registration, and the device ids, asking for phone-state permission when the read throws. On a
 * "true" flag the reply's user data, key arrays and balance go into Preferences and HomeActivity
 * opens. The started instance is exposed statically and otpAutomaticPut is public, so outside code
 * can hand it SMS text.
 */
package com.dalvonia.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every registered view and picks the branch by comparing the clicked view with
 * the stored fields.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText etName, etPassword, etConfirmPassword, etMobileNo, etOtp,etReferralCode;
    private TextView tvTermsCondition;
    private ImageView ivRegister;
    private CheckBox chkTermsCondition;
    private RelativeLayout llytDetail;
    private LinearLayout llytOtp;
    private Button btnProceed;
    private TextView tvOtpSecond,tvOtpMsg, tvResendOtp;
    private ProgressBar progressBarOtpSecond;
    /**
     * Created in getGcmId, or inside the background task if still null when that task runs.
     */
    private GoogleCloudMessaging gcm;
    private static final String TAG = "Gcm Registration";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * serviceName selects the endpoint: generate_otp first, then user_registration. Both calls send
     * the same fields, and otp is empty on the first.
     */
    private String Name = "", ReferralCode = "", MobileNo = "", Password = "", ConfirmPassword = "", otp = "", imei1 = "", imei2 = "", gcm_id = "", serviceName = "";
    /**
     * Gates OtpFetchCoding. It starts true so the first code "3" reply starts a countdown. Proceed
     * clears it so a reply to the registration call starts none, and Resend sets it again.
     */
    private boolean isTimerLoaded = true;
    private static RegisterActivity inst;
    /**
     * Seconds left on the countdown, matching the progress bar's max of 60 that Resend sets.
     */
    private int otpTimerSecond = 60; //Seconds
    /**
     * Boxed, but every path through imeiNumberGetMethod assigns it before the check that unboxes
     * it.
     */
    private Boolean isPermission;
    /**
     * Set when the phone permission is refused for good; the screen then asks no more.
     */
    private boolean isPermissionRefused = false;
    /**
     * Set in onStart and cleared when that instance is destroyed, so this is null until the
     * activity has started once and after it is gone.
     */
    public static RegisterActivity instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Published here and cleared in onDestroy, which pairs with the null check there.
        inst = this;
    }
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        findViews();
        setTitle(getString(R.string.Register));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from the permission prompt or the Play services
        // dialog tries both lookups again.
        getGcmId();
        imeiNumberGetMethod();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the marker that onPostExecute sets to the Register title when the OTP panel is
        // shown.
        Utils.otpFatchScreen = "";
        // Only this instance clears the reference, so destroying an older screen does not wipe a
        // newer one that has already started.
        if (inst == this) inst = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        BackCode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like Back; any other item falls through to the superclass and its result is
        // returned.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                BackCode();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    /**
     * Back only finishes, so from the OTP panel it leaves the screen rather than returning to the
     * form.
     */
    private void BackCode() {
        finish();
    }

    private void findViews() {
        llytDetail = findViewById(R.id.llytDetail);
        llytOtp = findViewById(R.id.llytOtp);
        progressBarOtpSecond = findViewById(R.id.circularProgressBar);
        etName = findViewById(R.id.etName);
        etReferralCode = findViewById(R.id.etReferralCode);
        etPassword = findViewById(R.id.etPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etMobileNo = findViewById(R.id.etMobileNo);
        etOtp = findViewById(R.id.etOtp);
        tvTermsCondition = findViewById(R.id.tvTermsCondition);
        tvOtpSecond = findViewById(R.id.tvOtpSecond);
        tvResendOtp = findViewById(R.id.tvResendOtp);
        tvOtpMsg = findViewById(R.id.tvOtpMsg);
        chkTermsCondition = findViewById(R.id.chkTermsCondition);
        ivRegister = findViewById(R.id.ivRegister);
        tvTermsCondition.setOnClickListener(this);
        chkTermsCondition.setOnClickListener(this);
        btnProceed = findViewById(R.id.btnProceed);
        tvResendOtp.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        ivRegister.setOnClickListener(this);
        // Any exception here is only logged, for instance a null stored value making isEmpty
        // throw, and the referral field stays as the layout left it.
        try {

            Log.e("Register","ReferralCode:-"+Preferences.getReferMobileNo());
            if (!Preferences.getReferMobileNo().isEmpty()) {
                etReferralCode.setText(Preferences.getReferMobileNo());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Pulls the code out of the verification SMS and fills the OTP field
    public void otpAutomaticPut(String smsMessage) {
        try {
            // Example: "Your <app name> Verification Code is 123456." splits into two parts, and
            // part 1 becomes "123456" once every dot is removed. Text without that prefix gives
            // one part, so index 1 throws, is caught, and the field stays unchanged.
            String[] smsSplit = smsMessage.split("Your " + getString(R.string.app_name) + " Verification Code is ");
            etOtp.setText(smsSplit[1].replace(".", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored id is read first, and only an empty one starts a background registration. The log
     * below shows the value before that task finishes.
     */
    public void getGcmId() {

        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            gcm_id = Preferences.getGCMID();

            if (gcm_id.isEmpty()) {
                registerInBackground();
            }

            Log.d("Gcm Registration", "gcm_id:-" + gcm_id);
        }
    }

    /**
     * True only on SUCCESS. A recoverable error shows the platform's fix dialog, and both failure
     * cases return false, so getGcmId does nothing.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.d(TAG, "This device is not supported - Google Play Services.");
            }
            return false;
        }
        return true;
    }

    /**
     * Runs the blocking register call off the main thread and writes gcm_id from that thread. An
     * IOException leaves gcm_id as it was.
     */
    private void registerInBackground() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object... params) {

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(RegisterActivity.this);
                    }
                    gcm_id = gcm.register(Utils.GOOGLE_SENDER_ID);

                    // Only a non-empty id that is not the literal text "null" is stored, so a bad
                    // reply is fetched again on a later resume.
                    if (!gcm_id.isEmpty() && !gcm_id.equals("null")) {
                        Preferences.setGCMID(gcm_id);
                    }
                } catch (IOException ex) {
                    String msg = "Error :" + ex.getMessage();

                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
            }

        }.execute(null, null, null);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void imeiNumberGetMethod() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

            // A null return here still counts as permitted; the per-slot lookup below then tries
            // again.
            imei1 = tm.getDeviceId();
            isPermission=true;

        } catch (Exception e) {
            e.printStackTrace();
            isPermission=false;
        } catch (IncompatibleClassChangeError i) {
            i.printStackTrace();
            isPermission=false;
        }

        if(isPermission) {
            // On a single-SIM device imei2 stays empty, so the per-slot lookup runs again on every
            // resume. A phone without telephony gives no imei1 at all.
            if (imei1 == null || imei1.isEmpty() || imei2.isEmpty()) {
                // getPhoneCount and getDeviceId(int) are absent on older platforms, so the
                // missing-method and class errors below are caught and the ids read so far are
                // kept.
                try {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);


                    Log.e("Mobile", "Single or Dula Sim " + tm.getPhoneCount());
                    Log.e("Mobile", "Defualt device ID " + tm.getDeviceId());
                    try {
                        // Two slots fill both ids; any other count reads slot 0 only, and imei2
                        // stays as it was.
                        if (tm.getPhoneCount() == 2) {
                            imei1 = tm.getDeviceId(0);
                            imei2 = tm.getDeviceId(1);
                        } else {
                            imei1 = tm.getDeviceId(0);
                        }
                        Log.e("Mobile imei", "Single 1 " + imei1);
                        Log.e("Mobile imei", "Single 2 " + imei2);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } catch (NoClassDefFoundError e) {
                    e.printStackTrace();

                } catch (NoSuchMethodError e) {
                    e.printStackTrace();

                } catch (IncompatibleClassChangeError e) {
                    e.printStackTrace();
                }
            }
        }else if (!isPermissionRefused) {
            marshmallowPermission();
        }
    }

    /**
     * Request code 100 is what onRequestPermissionsResult matches. READ_PHONE_STATE sits at index
     * 1 of this array.
     */
    public void marshmallowPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100:
                // grantResults follows the order of the requested array, so index 1 is
                // READ_PHONE_STATE, the one the device id read needs.
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    imeiNumberGetMethod();

                } else {
                    isPermission = false;
                    // Asked again only while the system still shows the prompt: refused for good,
                    // a request is denied at once, so the screen goes on without the device id.
                    isPermissionRefused = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE);
                    if (!isPermissionRefused)
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE}, 100);
                }
                return;
        }
    }
    @Override
    public void onClick(View v) {
        if (v == tvTermsCondition) {
            // Opens the terms address in whatever app handles the view intent, not inside this
            // screen.
            Intent i=new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.terms_link)));
startActivity(i);
        } else if (v == ivRegister) {
            Register();
        } else if (v == btnProceed) {
            // The emptiness check trims, but the value stored in otp on the next step is the raw
            // field text.
            if (etOtp.getText().toString().trim().isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_otpcode));
                requestFocus(etOtp);
            } else {
                otp = etOtp.getText().toString();
                if (Utils.isNetworkAvailable(this, true)) {
                    // Cleared before sending, so a code "3" reply to the registration call shows
                    // the panel without starting a second countdown. A countdown still running
                    // stops after its next step.
                    isTimerLoaded = false;
                    serviceName = Constants.user_registration;
                    new RegisterOperation().execute();
                }
            }
        } else if (v == tvResendOtp) {
            // Resend resets the bar and counter to 60 and re-arms the timer before asking for a
            // new code. The countdown itself restarts only when the reply carries code "3".
            progressBarOtpSecond.setMax(60);
            progressBarOtpSecond.setProgress(60);
            isTimerLoaded = true;
            otpTimerSecond = 60;
            tvOtpSecond.setText(60 + "");
            if (Utils.isNetworkAvailable(this, true)) {
                serviceName = Constants.generate_otp;
                new RegisterOperation().execute();
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows one toast and focuses its field.
     * Example: a referral code and name with mobile "98765" stop at the ten-digit check. Passwords
     * are not trimmed, so spaces count and must match exactly.
     */
    private void Register() {
        Name = etName.getText().toString().trim();
        ReferralCode = etReferralCode.getText().toString().trim();
        Password = etPassword.getText().toString();
        ConfirmPassword = etConfirmPassword.getText().toString();
        MobileNo = etMobileNo.getText().toString().trim();
        ReferralCode = etReferralCode.getText().toString().trim();

        if(ReferralCode.isEmpty()) {
            Utils.ShowToast(getString(R.string.enter_referralcode));
            requestFocus(etReferralCode);
        } else if (Name.isEmpty()) {
            Utils.ShowToast(getString(R.string.enter_name));
            requestFocus(etName);
        } else if (MobileNo.isEmpty()) {
            Utils.ShowToast(getString(R.string.enter_mobileno));
            requestFocus(etMobileNo);
        } else if (MobileNo.length() != 10) {
            Utils.ShowToast(getString(R.string.enter_mobileno10));
            requestFocus(etMobileNo);
        } else if (Password.isEmpty()) {
            Utils.ShowToast(getString(R.string.enter_password));
            requestFocus(etPassword);
        } else if (ConfirmPassword.isEmpty()) {
            Utils.ShowToast(getString(R.string.enter_confirm_password));
            requestFocus(etConfirmPassword);
        } else if (!Password.equals(ConfirmPassword)) {
            Utils.ShowToast(getString(R.string.pass_match));
            requestFocus(etConfirmPassword);
        } else if (!chkTermsCondition.isChecked()) {
            Utils.ShowToast(getString(R.string.check_terms_condition));
        } else {
            // Hides the keyboard before the request; the network check may show its own message
            // and send nothing.
            Utils.keyBoardHide(ivRegister, this);
            if (Utils.isNetworkAvailable(this, true)) {
                serviceName = Constants.generate_otp;
                new RegisterOperation().execute();
            }
        }
    }

    private void requestFocus(View view) {
        // The input mode is set on the window, so the keyboard stays forced visible for the rest
        // of this screen.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reads the activity's fields when doInBackground runs, so the serviceName set just before
     * execute picks the endpoint. The progress dialog from onPreExecute is dismissed in
     * onPostExecute.
     */
    private class RegisterOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(RegisterActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Name goes out under both the name and user_name keys. otp is empty until Proceed
            // stores the typed code.
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.otp, otp);
            KeyParams.put(Constants.mob_imei, imei1);
            KeyParams.put(Constants.mob_imei2, imei2);
            KeyParams.put(Constants.name, Name);
            KeyParams.put(Constants.refrell_code, ReferralCode);
            KeyParams.put(Constants.user_name, Name);
            KeyParams.put(Constants.user_password, Password);
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.gcm_id, gcm_id);
            KeyParams.put(Constants.key, Utils.getKey(getApplicationContext()));
            String result = Utils.ResponsePostMethod(serviceName, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(result);
                // The flag is compared as the string "true", so any other value takes the error
                // branch.
                if (Response.getString(Constants.flag).equals("true")) {
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    Preferences.setUserDetails(Response.getJSONObject(Constants.data).toString());
                    if (Response.has(Constants.Maximum_Fake_Click)) {
                        Preferences.setMaxAdClick(Integer.valueOf(Response.getString(Constants.Maximum_Fake_Click)));
                    }
                    // key1 to key4 are required. A missing one throws JSONException, which is
                    // caught below after the earlier preferences were already written and before
                    // the home screen opens.
                    Preferences.setKey1(Response.getJSONArray(Constants.key1).toString());
                    Preferences.setKey2(Response.getJSONArray(Constants.key2).toString());
                    Preferences.setKey3(Response.getJSONArray(Constants.key3).toString());
                    Preferences.setKey4(Response.getJSONArray(Constants.key4).toString());

                    // key6 is read only when key5 is present, and is then expected as well.
                    if (Response.has(Constants.key5)) {
                        Preferences.setKey5(Response.getJSONArray(Constants.key5).toString());
                        Preferences.setKey6(Response.getJSONArray(Constants.key6).toString());
                    }
                    Preferences.setUserId(Response.getJSONObject(Constants.data).getString(Constants.unique_id));
                    // The balance is stored as display text, prefixed with the currency string
                    // resource.
                    Preferences.setMainBalance(getString(R.string.rs) + Response.getString(Constants.balance));
                    Preferences.setGCMID(Response.getJSONObject(Constants.data).getString(Constants.gcm_id));
                    // HomeActivity opens with CLEAR_TOP, and finish removes this screen, so Back
                    // does not return here.
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("isFromNotification", "");
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    // Code "3" shows the OTP panel with the entered number in the message and
                    // hides Resend until the countdown reaches zero.
                    if (Response.getString(Constants.code).equals("3")) {
                        Utils.keyBoardHide(btnProceed, RegisterActivity.this);
                        Utils.otpFatchScreen = getString(R.string.Register);
                        llytDetail.setVisibility(View.GONE);
                        llytOtp.setVisibility(View.VISIBLE);
                        tvResendOtp.setVisibility(View.GONE);
                        tvOtpMsg.setText(getString(R.string.OtpHasBeenSent) + " " + MobileNo + ".");
                        OtpFetchCoding();
                    }
                    // Code "10" from the registration call alone re-runs getGcmId, which registers
                    // again when no id is stored.
                    if (serviceName.equals(Constants.user_registration)) {
                        if (Response.getString(Constants.code).equals("10")) {
                            getGcmId();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each armed call waits 1000 ms, then 100 ms more, lowers the counter by one and calls itself
     * again, so one step takes about 1.1 s and 60 steps about 66 s. The handlers are made on the
     * main thread, so the runnables can update views.
     */
    private void OtpFetchCoding() {
        if (isTimerLoaded) {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {

                            final android.os.Handler OtpHandle = new android.os.Handler();
                            OtpHandle.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (otpTimerSecond > 0) {
                                        otpTimerSecond--;
                                    }
                                    progressBarOtpSecond.setProgress(otpTimerSecond);
                                    tvOtpSecond.setText(String.valueOf(otpTimerSecond));

                                    // At zero the timer is disarmed and Resend appears; otherwise
                                    // the next step is scheduled through the same isTimerLoaded
                                    // check.
                                    if (otpTimerSecond == 0) {
                                        isTimerLoaded = false;
                                        otpTimerSecond = 0;
                                        tvResendOtp.setVisibility(View.VISIBLE);

                                    } else {
                                        OtpFetchCoding();
                                    }
                                }
                            }, 100);
                        }
                    },
                    1000);
        }
    }

    /**
     * Builds a titleless dialog at 99% of the screen width that only its close button dismisses.
     * The progress dialog shown here is dismissed by myWebClient when the page finishes.
     */
    private void openTermsConditionDialog() {

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a width of 1080 px gives 1069.2, which the cast truncates to 1069.
        int screenWidth = (int) (metrics.widthPixels * 0.99);

        final Dialog dialog = new Dialog(RegisterActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_terms_condition);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(screenWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        WebView wvTermsCondition = dialog.findViewById(R.id.wvTermsCondition);
        Utils.pdialog(RegisterActivity.this);
        wvTermsCondition.setWebViewClient(new myWebClient());
        wvTermsCondition.getSettings().setJavaScriptEnabled(true);
        wvTermsCondition.loadUrl(getString(R.string.terms_link));

        ImageButton ibtnClose = dialog.findViewById(R.id.ibtnClose);
        ibtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Keeps tapped links inside the same WebView: shouldOverrideUrlLoading loads the address
     * itself and returns true. onPageFinished dismisses the progress dialog after each page that
     * finishes loading.
     */
    public class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Utils.pdialog_dismiss();
        }
    }
}
