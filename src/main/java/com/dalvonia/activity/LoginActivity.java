/*
 * Runs the login screen: it gathers a messaging registration id, the phone's device IDs and the
 * Wi-Fi MAC address, and sends them with the typed mobile number and password to the login
 * service. The device-ID work runs on every resume and ties into the runtime-permission callback,
 * which can run it again once READ_PHONE_STATE is granted. A successful login stores the server's
 * user details and key arrays in Preferences and opens HomeActivity. A dialog handles forgotten
 * passwords in steps, first requesting an OTP and then sending it; which views are visible decides
 * the step and the service called.
 */
package com.dalvonia.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * All start as "" so isEmpty checks never see null at first; MobileImi1 can still become null
     * when getDeviceId returns null, and each of these values is sent as a request parameter.
     */
    private String Password = "", MobileNo = "", reg_id = "", serviceNameForgot = "", MobileImi1 = "", MobileImi2 = "", McAddress = "";
    private Button btnRegister, btnOk, btnCancel;
    private EditText etMobileNo, etPassword, etForgotMobileNumber, etForgotOtp;
    private TextView txtShow, tvForgotPassword, tvRegisterMobileNo;
    private ImageView ivLogin;
    private Dialog dialog;
    private GoogleCloudMessaging gcm;
    /**
     * A boxed Boolean that stays null until imeiNumberGetMethod assigns it, which always happens
     * before the check that reads it.
     */
    private Boolean isPermission;
    /**
     * Set when the phone permission is refused for good; the screen then asks no more.
     */
    private boolean isPermissionRefused = false;


    @Override
    @TargetApi(23)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViews();
        Utils.keyBoardHide(ivLogin, LoginActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the permission prompt closes, so
        // IDs are read again and a new prompt can follow.
        gcmIdAndImei();
    }

    private void gcmIdAndImei() {
        // A stored id is reused unless it is empty or the literal text "null"; only otherwise is
        // registration started.
        if (!Preferences.getGCMID().equals("") && !Preferences.getGCMID().equals("null")) {
            reg_id = Preferences.getGCMID();
        } else {
            // GetRegisterID returns at once with the current reg_id, usually "" here; the real id
            // arrives later from a background thread.
            reg_id = GetRegisterID(this);
        }
        imeiNumberGetMethod();
        try {
            // Any exception from the MAC lookup is printed and ignored, so the screen keeps
            // working without it.
            MacAddressGet();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void findViews() {
        txtShow = findViewById(R.id.txtShow);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        etPassword = findViewById(R.id.etPassword);
        etMobileNo = findViewById(R.id.etMobileNo);
        ivLogin = findViewById(R.id.ivLogin);
        btnRegister = findViewById(R.id.btnRegister);
        tvForgotPassword.setOnClickListener(this);
        txtShow.setOnClickListener(this);
        ivLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    /*Get IMEI Method*/
    @TargetApi(23)
    private void imeiNumberGetMethod() {
        try {
            // Without READ_PHONE_STATE this call throws SecurityException, and the catch turns
            // that into isPermission = false, which leads to the permission request below.
            MobileImi1 = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            isPermission = true;
        } catch (Exception e) {
            e.printStackTrace();
            isPermission = false;
        } catch (IncompatibleClassChangeError i) {
            i.printStackTrace();
            isPermission = false;
        }

        // Slot-specific IDs are read only when the plain read worked and at least one IMEI field
        // is still empty or missing (a phone without telephony has none). A second IMEI is
        // requested only when the phone reports two slots.
        if (isPermission && ((MobileImi1 == null || MobileImi1.isEmpty() || (MobileImi2.isEmpty())))) {
            try {
                TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                Log.e("Mobile", "Single or Dula Sim " + tel.getPhoneCount());
                Log.e("Mobile", "Defualt device ID " + tel.getDeviceId());
                try {
                    // With two slots both IMEIs are read, e.g. a dual-SIM phone fills MobileImi1
                    // from slot 0 and MobileImi2 from slot 1; otherwise MobileImi2 keeps its old
                    // value.
                    if (tel.getPhoneCount() == 2) {
                        MobileImi1 = tel.getDeviceId(0);
                        MobileImi2 = tel.getDeviceId(1);
                    } else {
                        MobileImi1 = tel.getDeviceId(0);
                    }
                    Log.e("MobileImi1", "Single 1 " + MobileImi1);
                    Log.e("MobileImi2", "Single 2 " + MobileImi2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            } catch (IncompatibleClassChangeError i) {
                i.printStackTrace();
            }
        } else {
            // Permission is requested only when the read threw and it was not refused for good.
            // Non-empty IDs skip both branches.
            if (!isPermission && !isPermissionRefused) {
                marshmallowPermission();
            }
        }
    }

    public void marshmallowPermission() {
        // The order matters: READ_PHONE_STATE is at index 1, which is the slot
        // onRequestPermissionsResult checks.
        String permission1 = Manifest.permission.READ_CONTACTS;
        String permission2 = Manifest.permission.READ_PHONE_STATE;
        // Request code 100 is the only case handled in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permission1, permission2}, 100);
    }

    /**
     * Only grantResults[1] is checked, which is READ_PHONE_STATE, the one the device ID read needs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 1
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                    // Runs the read again now that it can succeed; isPermission is set first so
                    // the slot branch is reachable.
                    imeiNumberGetMethod();
                } else {
                    //Code to run if permission denied
                    isPermission = false;
                    // A denial re-issues the same request code 100, so the user is prompted again
                    // straight away, while the system still shows the prompt. Refused for good, a
                    // request would be denied at once, so the screen goes on without the device ID.
                    String permission1 = Manifest.permission.READ_CONTACTS;
                    String permission2 = Manifest.permission.READ_PHONE_STATE;
                    isPermissionRefused = !ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, permission2);
                    if (!isPermissionRefused)
                        ActivityCompat.requestPermissions(LoginActivity.this, new String[]{permission1, permission2}, 100);
                }
                break;
        }
    }

    /*Get IMEI End*/

    private void openForgotPasswordDialog() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dialog is 90% of screen width, e.g. 1080 px wide gives (int) 972.0 = 972 px.
        int width = (int) (metrics.widthPixels * 0.9);

        dialog = new Dialog(LoginActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_forgot_password);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        tvRegisterMobileNo = dialog.findViewById(R.id.tvRegisterMobileNo);
        etForgotMobileNumber = dialog.findViewById(R.id.etMobileNumber);
        etForgotOtp = dialog.findViewById(R.id.etOtp);
        btnOk = dialog.findViewById(R.id.btnOk);
        btnCancel = dialog.findViewById(R.id.btnCancel);

        // OK moves the dialog through its steps by visibility: number field shown sends the OTP
        // request, OTP field shown sends the reset, and only the message shown closes the dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etForgotMobileNumber.getVisibility() == View.VISIBLE && etForgotMobileNumber.getText().toString().isEmpty()) {
                    Utils.ShowToast(getString(R.string.enter_mobileno_register));
                } else if (etForgotMobileNumber.getVisibility() == View.VISIBLE && etForgotMobileNumber.getText().toString().length() != 10) {
                    Utils.ShowToast(getString(R.string.enter_mobileno10));
                } else if (etForgotOtp.getVisibility() == View.VISIBLE && etForgotOtp.getText().toString().isEmpty()) {
                    Utils.ShowToast(getString(R.string.enter_otpcode));
                } else if (etForgotMobileNumber.getVisibility() == View.GONE && etForgotOtp.getVisibility() == View.GONE && tvRegisterMobileNo.getVisibility() == View.VISIBLE) {
                    dialog.cancel();
                } else if (Utils.isNetworkAvailable(LoginActivity.this, true)) {
                    if (etForgotMobileNumber.getVisibility() == View.VISIBLE) {
                        // The service name is chosen here and read again in onPostExecute to
                        // decide which step comes next.
                        serviceNameForgot = Constants.Forgot_Psw_generate_otp;
                    } else if (etForgotOtp.getVisibility() == View.VISIBLE) {
                        serviceNameForgot = Constants.Forgot_Password;
                    }
                    // A failed network check sends nothing and leaves the dialog unchanged.
                    new ForgotPasswordOperation().execute();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /*Refresh Token*/
    private String GetRegisterID(final Context context) {
        try {

            // Registration does network work, so it runs off the main thread and writes reg_id and
            // Preferences when done.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(context);
                        }
                        boolean registrad = false;
                        try {
                            // If the registered-on-server check throws, the catch registers
                            // anyway, so every failure path still tries gcm.register.
                            registrad = GCMRegistrar.isRegisteredOnServer(LoginActivity.this);
                            if (!registrad)
                                reg_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                        } catch (Exception e) {
                            reg_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                        }
                    } catch (Exception ex) {
                        try {
                            reg_id = gcm.register(Utils.GOOGLE_SENDER_ID);
                        } catch (Exception e) {
                            // When registration fails too, whatever reg_id holds, the old value or
                            // "", is still stored.
                            Preferences.setGCMID(reg_id);
                            return;
                        }
                    }
                    Preferences.setGCMID(reg_id);
                }
            });
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns without waiting for the thread, so the caller gets reg_id as it was before
        // registration finished.
        return reg_id;
    }
    /*Refresh Token End*/

    /*Get Mac Address*/
    private void MacAddressGet() {
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo wInfo = wifiManager.getConnectionInfo();
        McAddress = wInfo.getMacAddress();
        if (McAddress == null) {
            McAddress = "000000000000";
        } else {
            // Colons are removed, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a null address
            // is replaced with a fixed twelve-character string.
            McAddress = McAddress.replace(":", "");
        }
        Log.d("Mac Address==>", "==>" + McAddress);
    }
    /*Get Mac Address End*/


    @Override
    public void onClick(View v) {
        // Views are told apart by identity, matching the four listeners set in findViews.
        if (v == ivLogin) {
            Password = etPassword.getText().toString().trim();
            MobileNo = etMobileNo.getText().toString().trim();

            // Checks run in order and stop at the first failure, moving focus to the field to
            // correct.
            if (MobileNo.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_mobileno));
                requestFocus(etMobileNo);
            } else if (MobileNo.length() != 10) {
                Utils.ShowToast(getString(R.string.enter_mobileno10));
                requestFocus(etMobileNo);
            } else if (Password.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_password));
                requestFocus(etPassword);
            } else {
                Utils.keyBoardHide(etMobileNo, LoginActivity.this);
                etPassword.setError(null);
                etMobileNo.setError(null);
                // LoginOperation starts only when the network check passes; it reads MobileNo and
                // Password from the fields set above.
                if (Utils.isNetworkAvailable(LoginActivity.this, true)) {
                    new LoginOperation().execute();
                }
            }
        } else if (v == btnRegister) {
            Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Registration replaces this screen; finish removes login from the back stack.
            startActivity(i);
            finish();
        } else if (v == tvForgotPassword) {
            openForgotPasswordDialog();
        } else if (v == txtShow) {
            // The label text holds the toggle state: while it reads Show the password is revealed
            // and the label switches to Hide, and the reverse.
            if (txtShow.getText().toString().equals(getString(R.string.Show))) {
                txtShow.setText(getString(R.string.Hide));
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                txtShow.setText(getString(R.string.Show));
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    private class ForgotPasswordOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            // Both fields' text is sent on each call, even the one hidden in the current step.
            KeyParams.put(Constants.mob_imei, MobileImi1);
            KeyParams.put(Constants.mob_imei2, MobileImi2);
            KeyParams.put(Constants.mobile_no, etForgotMobileNumber.getText().toString());
            KeyParams.put(Constants.otp, etForgotOtp.getText().toString());
            String result = Utils.ResponsePostMethod(serviceNameForgot, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    // Success moves the dialog on: after the OTP request it shows the OTP field,
                    // after the reset it shows the server message.
                    if (serviceNameForgot.equals(Constants.Forgot_Psw_generate_otp)) {
                        tvRegisterMobileNo.setVisibility(View.GONE);
                        etForgotMobileNumber.setVisibility(View.GONE);
                        etForgotOtp.setVisibility(View.VISIBLE);
                    } else if (serviceNameForgot.equals(Constants.Forgot_Password)) {
                        etForgotOtp.setVisibility(View.GONE);
                        tvRegisterMobileNo.setVisibility(View.VISIBLE);
                        tvRegisterMobileNo.setText(Response.getString(Constants.message));
                    }
                } else {
                    // On failure the server message is shown and the dialog stays on the same step
                    // for another try.
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private class LoginOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... arg0) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.mob_imei, MobileImi1);
            KeyParams.put(Constants.mob_imei2, MobileImi2);
            // reg_id may still be "" when login runs before background registration finishes.
            KeyParams.put(Constants.gcm_id, reg_id);
            KeyParams.put(Constants.mobile_no, MobileNo);
            KeyParams.put(Constants.user_password, Password);
            String result = Utils.ResponsePostMethod(Constants.check_login, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.pdialog_dismiss();
            // Any missing key or wrong type throws JSONException before startActivity. The user
            // stays on this screen with a message, and keys already written remain stored.
            try {
                JSONObject Response = new JSONObject(result);
                if (Response.getString(Constants.flag).equals("true")) {
                    // Keys are written one by one, so a later missing key leaves the earlier ones
                    // already stored.
                    Preferences.setUserDetails(Response.getJSONObject(Constants.data).toString());
                    Preferences.setKey1(Response.getJSONArray(Constants.key1).toString());
                    Preferences.setKey2(Response.getJSONArray(Constants.key2).toString());
                    Preferences.setKey3(Response.getJSONArray(Constants.key3).toString());
                    Preferences.setKey4(Response.getJSONArray(Constants.key4).toString());
                    // The presence of key5 guards both key5 and key6, so a reply with key5 must
                    // also carry key6.
                    if (Response.has(Constants.key5)) {
                        Preferences.setKey5(Response.getJSONArray(Constants.key5).toString());
                        Preferences.setKey6(Response.getJSONArray(Constants.key6).toString());
                    }
                    if (Response.has(Constants.Maximum_Fake_Click)) {
                        // The value arrives as a string and is parsed into an int before being
                        // stored.
                        Preferences.setMaxAdClick(Integer.valueOf(Response.getString(Constants.Maximum_Fake_Click)));
                    }
                    Preferences.setUserId(Response.getJSONObject(Constants.data).getString(Constants.unique_id));
                    // The balance is stored with the currency string prefixed, e.g. R.string.rs +
                    // "50".
                    Preferences.setMainBalance(getString(R.string.rs) + Response.getString(Constants.balance));
                    // The server's gcm_id replaces the locally stored id.
                    Preferences.setGCMID(Response.getString(Constants.gcm_id));
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // An empty isFromNotification extra is sent on every login.
                    i.putExtra("isFromNotification", "");
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utils.ShowToast(getString(R.string.no_server_reply));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
