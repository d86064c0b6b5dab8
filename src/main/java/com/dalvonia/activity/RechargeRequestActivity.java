/*
 * Collects a 10-digit mobile number and an amount for the operator named in the launching intent,
 * checks them, and posts a mobile recharge request on a background task. onCreate starts a
 * home-key watcher, binds the views and loads ads. A tap on ivWalletRequest validates the input
 * and checks the network before starting RequestOperation, which reports the server reply in a
 * toast and may store a new balance. Shared Utils state (isImpressionRun, impressionSecond) is
 * reset when the home key is pressed or the screen goes off. checkFullscreen is set on resume and
 * cleared on destroy.
 */
package com.dalvonia.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.HomeWatcher;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeRequestActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout banner1;
    private ImageView ivWalletRequest,ivWalletLogo;
    private TextView tvResendOtp;
    private EditText etMobileNo, etAmount;
    private Button btnProceed;
    private HomeWatcher mHomeWatcher;

    /**
     * These are filled on the UI thread in onClick before the task starts, then read by
     * doInBackground, so they hold the values that were valid when the request began.
     */
    private String OperatorName = "";
    private String MobileNo = "";
    private String Amount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallet_request);
        setTitle(getString(R.string.Recharge));

        // This must run before any destroy, because onDestroy calls stopWatch on the watcher
        // created here.
        homeButtonClick();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This has to come before BannerAdLoad, since banner1 is only assigned inside findViews.
        findViews();
        Utils.FullScreenAdLoad(3, getApplicationContext());
        Utils.BannerAdLoad(3, banner1, getApplicationContext());

    }

    private void findViews() {
        banner1 = findViewById(R.id.banner1);
        ivWalletLogo = findViewById(R.id.ivWalletLogo);
        etMobileNo = findViewById(R.id.etMobileNo);
        etAmount = findViewById(R.id.etAmount);
        ivWalletRequest = findViewById(R.id.ivWalletRequest);
        btnProceed = findViewById(R.id.btnProceed);
        tvResendOtp = findViewById(R.id.tvResendOtp);

        tvResendOtp.setOnClickListener(this);
        btnProceed.setOnClickListener(this);
        ivWalletRequest.setOnClickListener(this);

        // The operator logo is a drawable named after the lower-cased operator name
        OperatorName = getIntent().getStringExtra("OperatorName");
        // For example, an operator named "Airtel" looks up the drawable "airtel". getIdentifier
        // returns 0 when no drawable has that name.
        int resourceId = this.getResources().getIdentifier(OperatorName.toLowerCase(),"drawable", this.getPackageName());
        ivWalletLogo.setImageResource(resourceId);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The impression counters are reset and home is shown only when the pause comes with the
        // screen off. An ordinary pause, such as opening another screen, leaves them untouched.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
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
        // The banner is hidden only when both preference keys are empty. If either key is set, it
        // stays visible.
        if (Preferences.getKey1().isEmpty() && Preferences.getKey2().isEmpty()) {
            banner1.setVisibility(View.GONE);
        }
        Utils.checkFullscreen = true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
        mHomeWatcher.stopWatch();
    }


    private void homeButtonClick() {
        mHomeWatcher = new HomeWatcher(getApplicationContext());
        // A short press and a long press of home both run the same reset-and-go-home steps.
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

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This returns true for the toolbar up arrow after finishing the screen. Every other item
        // is passed to the superclass.
        boolean retVal = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }


    @Override
    public void onClick(View v) {
        // Only ivWalletRequest starts a request. Taps on btnProceed and tvResendOtp reach this
        // method but match no branch.
        if (v == ivWalletRequest) {
            MobileNo = etMobileNo.getText().toString();
            Amount = etAmount.getText().toString();

            // The checks run in order and stop at the first failure, which shows a toast and
            // focuses the field. For example, "98765" is not empty but has length 5, so the
            // ten-digit message is shown. The amount is only checked for being empty.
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
                Utils.keyBoardHide(ivWalletRequest, RechargeRequestActivity.this);
                // Passing true lets the utility handle the no-network case itself. The task starts
                // only when a network is reported.
                if (Utils.isNetworkAvailable(RechargeRequestActivity.this, true))
                    new RequestOperation().execute();
            }
        }
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced visible only if the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * The progress dialog is shown before the post and dismissed in onPostExecute, so it covers
     * the whole network call.
     */
    private class RequestOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(RechargeRequestActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> KeyParams = new HashMap<>();

            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.mobile_number, MobileNo);
            KeyParams.put(Constants.amount, Amount);
            KeyParams.put(Constants.operator_name, OperatorName);
            // These two values are fixed for every request from this screen. Only the number,
            // amount, operator and user id vary.
            KeyParams.put(Constants.recharge_type, "0");
            KeyParams.put(Constants.type, "MOBILE");

            String result = Utils.ResponsePostMethod(Constants.Recharge, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    // The flag is compared as the string "true". On success only the amount is
                    // cleared and the number is kept. A balance of "150" would be stored as the rs
                    // string followed by "150".
                    if (Response.getString(Constants.flag).equals("true")) {
                        Utils.ShowToast(Response.getString(Constants.message));
                        etAmount.setText("");
                        if (Response.getJSONObject(Constants.data).has(Constants.balance)) {
                            Preferences.setMainBalance(getString(R.string.rs)+ Response.getJSONObject(Constants.data).getString(Constants.balance));
                        }
                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }
                } catch (JSONException e) {
                    // No reply, or one that is not JSON: the recharge is not confirmed
                    e.printStackTrace();
                    Utils.ShowToast(getString(R.string.no_server_reply));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


}
