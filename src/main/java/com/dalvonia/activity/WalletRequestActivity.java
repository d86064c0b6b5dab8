/*
 * Collects a mobile number and amount for the wallet named in the launching intent, requests an
 * OTP from the server, then verifies it and opens WalletSummeryActivity with the reply. Both steps
 * go through RequestOperation, which reads the shared fields MobileNo, Amount, Id, otp and
 * serviceName set by onClick, so each must be assigned before the task is executed. A successful
 * request stores the returned Id and swaps the form for the OTP panel, where a Handler counts down
 * about a minute before offering resend. The static inst reference lets other code reach the live
 * screen, for example to fill the OTP from an SMS through otpAutomaticPut. Lifecycle hooks also
 * drive shared ad and impression state held in Utils.
 */
package com.dalvonia.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.HomeWatcher;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRequestActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout rlytWalletRequest;
    private ImageView ivWalletLogo, ivWalletRequest;
    private EditText etMobileNo, etAmount, etOtp;
    private Button btnProceed;
    private TextView tvOtpSecond, tvResendOtp, tvOtpMsg;
    private ProgressBar progressBarOtpSecond;
    private LinearLayout banner1, llytOtp;
    /**
     * Shared between onClick and RequestOperation. WalletName and WalletLogo are replaced in
     * findViews by intent extras, which are null when absent. Id holds the data value from a
     * successful wallet_request and is sent back with the verification; it stays empty until then.
     */
    private String WalletName = "", WalletLogo = "", MobileNo = "", Amount = "", otp = "",
            Id = "", serviceName = "";
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private FireWalletApplication application;
    /**
     * Created in homeButtonClick during onCreate and stopped in onDestroy.
     */
    private HomeWatcher mHomeWatcher;
    /**
     * Set in onStart and cleared when that instance is destroyed, so instance() returns the last
     * started instance while it lives, else null.
     */
    private static WalletRequestActivity inst;
    public static WalletRequestActivity instance() {
        return inst;
    }
    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_request);
        setTitle(getString(R.string.WalletRequest));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Home-key handling starts here, before the views are looked up; its callbacks touch only
        // Utils state.
        homeButtonClick();
        findViews();
        Utils.FullScreenAdLoad(4, getApplicationContext());
        Utils.BannerAdLoad(4, banner1, getApplicationContext());
    }

    private void findViews() {
        imageLoader = ImageLoader.getInstance();
        application = (FireWalletApplication) getApplicationContext();
        options = application.getAdapterImageOptions(R.drawable.icon_nofound);
        rlytWalletRequest = findViewById(R.id.rlytWalletRequest);
        progressBarOtpSecond = findViewById(R.id.circularProgressBar);
        banner1 = findViewById(R.id.banner1);
        llytOtp = findViewById(R.id.llytOtp);
        ivWalletLogo = findViewById(R.id.ivWalletLogo);
        etMobileNo = findViewById(R.id.etMobileNo);
        etAmount = findViewById(R.id.etAmount);
        etOtp = findViewById(R.id.etOtp);
        ivWalletRequest = findViewById(R.id.ivWalletRequest);
        btnProceed = findViewById(R.id.btnProceed);
        tvOtpSecond = findViewById(R.id.tvOtpSecond);
        tvResendOtp = findViewById(R.id.tvResendOtp);
        tvOtpMsg = findViewById(R.id.tvOtpMsg);
        // All three clickable views share onClick, which tells them apart by identity.
        tvResendOtp.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        ivWalletRequest.setOnClickListener(this);

        WalletName = getIntent().getStringExtra("WalletName");
        WalletLogo = getIntent().getStringExtra("WalletLogo");
        // Square logo a quarter of the screen width, taken from Utils.screenWidth as recorded by
        // SplashActivity: 1080 px gives 270 x 270.
        ivWalletLogo.getLayoutParams().width = Utils.screenWidth / 4;
        ivWalletLogo.getLayoutParams().height = Utils.screenWidth / 4;

        imageLoader.displayImage(WalletLogo, ivWalletLogo, options);

    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Only a pause with the screen off is treated as leaving: impression tracking is stopped
        // and reset to 1 before Utils.goHomeScreen runs. A pause with the screen on does nothing
        // here.
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = false;
                Utils.impressionSecond = 1;
            }
            Utils.goHomeScreen();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.onCloseMethod();

        // The key arrays are written by SplashActivity's settings request; with key1 and key2 both
        // empty the banner is hidden.
        if (Preferences.getKey1().isEmpty() && Preferences.getKey2().isEmpty()) {
            banner1.setVisibility(View.GONE);
        }
        // Set while this screen is resumed and cleared in onDestroy.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
        mHomeWatcher.stopWatch();
        // Clears the marker set when an OTP was requested, so it does not outlive this screen.
        Utils.otpFatchScreen = "";
        if (inst == this) inst = null;
    }

    private void homeButtonClick() {
        mHomeWatcher = new HomeWatcher(getApplicationContext());
        // Pressing or long-pressing Home does the same as a screen-off pause in onPause.
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (Utils.isImpressionRun) {
                    Utils.isImpressionRun = false;
                    Utils.impressionSecond = 1;
                }
                Utils.goHomeScreen();
            }

            @Override
            public void onHomeLongPressed() {
                if (Utils.isImpressionRun) {
                    Utils.isImpressionRun = false;
                    Utils.impressionSecond = 1;
                }
                Utils.goHomeScreen();
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public void onBackPressed() {
        // Back only closes the screen while the entry form is visible; on the OTP panel, where the
        // form is GONE, back does nothing.
        if (rlytWalletRequest.getVisibility() == View.VISIBLE) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button follows the same rule as back, and the event is reported as
                // handled either way.
                if (rlytWalletRequest.getVisibility() == View.VISIBLE) {
                    finish();
                }
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
        }
        return isHandled;
    }

    @Override
    public void onClick(View v) {
        if (v == ivWalletRequest) {
            MobileNo = etMobileNo.getText().toString();
            Amount = etAmount.getText().toString();
            // Checks run in order and stop at the first failure: empty number, a length other than
            // 10 characters (length only, not content), then empty amount.
            if (MobileNo.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_mobileno));
                requestFocus(etMobileNo);
            } else if (MobileNo.length() != 10) {
                Utils.ShowToast(getString(R.string.enter_mobileno10));
                requestFocus(etMobileNo);
            } else if (Amount.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_amount));
                requestFocus(etAmount);
            } else {
                Utils.keyBoardHide(ivWalletRequest, this);
                if (Utils.isNetworkAvailable(this, true)) {
                    // serviceName picks both the endpoint RequestOperation posts to and how
                    // its reply is handled.
                    serviceName = Constants.wallet_request;
                    new RequestOperation().execute();
                }
            }
        } else if (v == btnProceed) {
            // Whitespace-only input counts as empty; otherwise the text is stored as typed,
            // without trimming.
            if (etOtp.getText().toString().trim().isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_otpcode));
                requestFocus(etOtp);
            } else {
                otp = etOtp.getText().toString();
                if (Utils.isNetworkAvailable(this, true)) {
                    serviceName = Constants.wallet_verification;
                    // Verification sends MobileNo, Amount and Id again; Id must already hold the
                    // value the earlier request returned.
                    new RequestOperation().execute();
                }
            }
        } else if (v == tvResendOtp) {
            // Resetting the count to 60 here only updates the display; the countdown itself
            // restarts in openOtpScreen once the new request succeeds.
            progressBarOtpSecond.setMax(60);
            progressBarOtpSecond.setProgress(60);
            isTimerLoaded = true;
            otpTimerSecond = 60;
            tvOtpSecond.setText("60");
            if (Utils.isNetworkAvailable(this, true)) {
                serviceName = Constants.wallet_request;
                new RequestOperation().execute();
            }
        }
    }

    /**
     * Posts the shared fields to the endpoint named by serviceName and handles the reply on the
     * main thread; a progress dialog covers the call.
     */
    private class RequestOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(WalletRequestActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            // All six parameters go with every call: on the first request Id and otp are still
            // empty, and on verification the number and amount are sent again.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.amount, Amount);
            KeyParams.put(Constants.wallet_name, WalletName);
            KeyParams.put(Constants.id, Id);
            KeyParams.put(Constants.otp, otp);
            String result = Utils.ResponsePostMethod(serviceName, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissed before parsing, so it closes even when the reply cannot be read.
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    // The flag is compared as the string "true"; a missing flag or message throws
                    // JSONException and lands in the catch below.
                    if (Response.getString(Constants.flag).equals("true")) {
                        Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                        if (serviceName.equals(Constants.wallet_request)) {
                            Utils.otpFatchScreen = getString(R.string.Wallet);
                            // The data field of the request reply is the Id that verification
                            // sends back.
                            Id = Response.getString(Constants.data);
                            openOtpScreen();
                        } else if (serviceName.equals(Constants.wallet_verification)) {
                            // Balance is stored with the currency prefix from R.string.rs, so a
                            // balance of 50 becomes that prefix followed by 50.
                            if (Response.has(Constants.data)) {
                                JSONObject jBalanceObj = Response.getJSONObject(Constants.data);
                                if (jBalanceObj.has(Constants.balance))
                                    Preferences.setMainBalance(getString(R.string.rs) + jBalanceObj.getString(Constants.balance));
                            }
                            // Every extra except WalletLogo comes from the reply; if any of those
                            // fields is missing, getString throws and the summary screen is not
                            // opened.
                            Intent i = new Intent(getApplicationContext(), WalletSummeryActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("MobileNo", Response.getString(Constants.mobile_no));
                            i.putExtra("WalletLogo", WalletLogo);
                            i.putExtra("WalletName", Response.getString(Constants.wallet_name));
                            i.putExtra("WalletAmount", Response.getString(Constants.amount));
                            i.putExtra("transfer_charge", Response.getString(Constants.transfer_charge));
                            i.putExtra("transaction_amount", Response.getString(Constants.transaction_amount));
                            startActivity(i);
                            // finish() does not stop this method, so the lines after it still
                            // clear the fields and inputs.
                            finish();
                            WalletName = "";
                            MobileNo = "";
                            Amount = "";
                            etMobileNo.setText("");
                            etAmount.setText("");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                        // A failed verification with code "200" reopens the OTP panel, which
                        // restarts the countdown; any other failure only shows the message.
                        if (serviceName.equals(Constants.wallet_verification)) {
                            if (Response.getString(Constants.code).equals("200")) {
                                openOtpScreen();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // No reply, or one that is not JSON: the request is not confirmed
                    e.printStackTrace();
                    Utils.ShowToast(getString(R.string.no_server_reply));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the form for the OTP panel and starts a fresh countdown; the resend link stays hidden
     * until the count reaches zero.
     */
    private void openOtpScreen() {
        tvResendOtp.setVisibility(View.GONE);
        isTimerLoaded = true;
        otpTimerSecond = 60;
        Utils.keyBoardHide(ivWalletRequest, this);
        rlytWalletRequest.setVisibility(View.GONE);
        llytOtp.setVisibility(View.VISIBLE);
        try {
            // The number shown is the account's mobile_no from stored user details, not the number
            // typed into the form; if that JSON cannot be read, the message text is left
            // unchanged.
            tvOtpMsg.setText(getString(R.string.OtpHasBeenSent) + " " + new JSONObject(Preferences.getUserDetails()).getString(Constants.mobile_no) + ".");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A wrong OTP reopens the panel while the last countdown still runs: stop it first.
        otpHandler.removeCallbacksAndMessages(null);
        OtpFetchCoding();
    }

    /**
     * isTimerLoaded gates OtpFetchCoding; otpTimerSecond is the remaining count shown in
     * tvOtpSecond and the progress bar.
     */
    private boolean isTimerLoaded = true;
    private int otpTimerSecond = 60;
    /**
     * Created with the main thread's looper when the activity is constructed, so countdown
     * callbacks run on the UI thread and removeCallbacksAndMessages(null) can cancel all of them.
     */
    private final Handler otpHandler = new Handler();

    // Extracts the OTP from the received verification SMS text
    public void otpAutomaticPut(String smsMessage) {
        try {
            // Splits on the fixed sentence containing the app name, takes what follows and drops
            // every dot: "Your <app name> Verification Code is 4821." gives "4821". Without that
            // sentence the split yields one piece, index 1 throws, and the catch leaves the field
            // unchanged.
            String[] smsSplit = smsMessage.split("Your " + getString(R.string.app_name) + " Verification Code is ");
            etOtp.setText(smsSplit[1].replace(".", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Counts the OTP timer down once per tick until resend becomes available
    private void OtpFetchCoding() {
        // Each tick waits 1000 ms, then 100 ms more, so 60 ticks take about 66 s. Every tick
        // schedules the next through a recursive call until the count hits zero; once
        // isTimerLoaded is false, the next call schedules nothing.
        if (isTimerLoaded) {
            otpHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    otpHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The floor at zero keeps the count from going negative if a tick runs
                            // after it already reached zero.
                            if (otpTimerSecond > 0) {
                                otpTimerSecond--;
                            }
                            progressBarOtpSecond.setProgress(otpTimerSecond);
                            tvOtpSecond.setText(String.valueOf(otpTimerSecond));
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
            }, 1000);
        }
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
