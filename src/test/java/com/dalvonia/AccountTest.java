/*
 * Robolectric tests that drive login, forgot password, register, the wallet-request OTP and logout
 * through the real screens, using the helpers and server of AppTestBase. Each test opens a screen,
 * types into fields by id, clicks, then waits for a toast, a shown view or an opened activity, and
 * checks Preferences for what the session stored. OTPs come from the SMS messages the server
 * records: some are typed in, others are delivered as an SMS_RECEIVED broadcast so that
 * SmsReceiver fills the field by itself.
 */
package com.dalvonia;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvonia.activity.HomeActivity;
import com.dalvonia.activity.LoginActivity;
import com.dalvonia.activity.RegisterActivity;
import com.dalvonia.activity.SplashActivity;
import com.dalvonia.activity.WalletRequestActivity;
import com.dalvonia.utils.Preferences;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, forgot password, register and logout, each from the screen the app opens it on, against the stand-in backend. */
public class AccountTest extends AppTestBase {

    private LoginActivity startToLogin() throws Exception {
        // Starts at SplashActivity, as a normal launch does, and expects it to hand over to
        // LoginActivity.
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        return opened(LoginActivity.class);
    }

    @Test
    public void loginFromTheStartStoresTheSessionAndOpensHome() throws Exception {
        LoginActivity login = startToLogin();
        type(login, R.id.etMobileNo, ASHA_MOBILE);
        type(login, R.id.etPassword, ASHA_PASSWORD);
        click(login, R.id.ivLogin);
        // The home screen opened after login carries the Offer title.
        assertEquals(app.getString(R.string.Offer), opened(HomeActivity.class).getTitle());
        // The id, details, balance and ad keys all come from the login reply; the balance is the
        // rupee string followed by the amount, e.g. the rs string plus "520".
        assertEquals("DW1001", Preferences.getUserId());
        assertTrue(Preferences.getUserDetails().contains(ASHA_MOBILE));
        assertEquals(app.getString(R.string.rs) + "520", Preferences.getMainBalance());
        // A non-empty Key1 means the banner id list was stored with the session.
        assertFalse(Preferences.getKey1().isEmpty());
    }

    @Test
    public void loginChecksTheFormAndShowsTheServersRefusal() throws Exception {
        // Launched directly so every field starts empty.
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // Each click reports the first failing check in order: empty mobile, fewer than ten
        // digits, then empty password.
        click(login, R.id.ivLogin);
        assertTrue(toastShown(app.getString(R.string.enter_mobileno)));
        // Five digits passes the empty check but fails the ten-digit rule.
        type(login, R.id.etMobileNo, "90000");
        click(login, R.id.ivLogin);
        assertTrue(toastShown(app.getString(R.string.enter_mobileno10)));
        type(login, R.id.etMobileNo, ASHA_MOBILE);
        click(login, R.id.ivLogin);
        assertTrue(toastShown(app.getString(R.string.enter_password)));
        type(login, R.id.etPassword, "wrong");
        click(login, R.id.ivLogin);
        // The server's refusal text is shown as a toast and the screen stays open.
        waitFor(() -> toastShown("Wrong password"));
        assertFalse(login.isFinishing());

        EditText password = login.findViewById(R.id.etPassword);
        // txtShow toggles the password between plain and masked text, and its label turns to Hide
        // while the text is plain.
        click(login, R.id.txtShow);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(app.getString(R.string.Hide), text(login, R.id.txtShow));
        click(login, R.id.txtShow);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /**
     * Takes the phone permission away; the screen asks for it on resume. Refused with contacts
     * granted, it is asked for again, but once refused for good no more, on resume neither.
     */
    private void refusePhonePermission(ActivityController<? extends Activity> screen) {
        // Taking away the phone-state permission makes the next resume ask for it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        screen.pause().resume();
        // The arguments follow the rule in the comment above: with contacts granted and phone
        // refused, the screen asks again; refused for good, it does not.
        assertTrue(asksAgain(screen.get(), true, PERMISSION_GRANTED, PERMISSION_DENIED));
        assertFalse(asksAgain(screen.get(), false, PERMISSION_GRANTED, PERMISSION_DENIED));
        ShadowActivity.PermissionsRequest last = shadowOf(screen.get()).getLastRequestedPermission();
        screen.pause().resume();
        // The same request object after another resume shows that no new request was made.
        assertSame(last, shadowOf(screen.get()).getLastRequestedPermission());
    }

    @Test
    public void loginOnAPhoneWithoutADeviceIdOrThePhonePermissionStillLogsIn() throws Exception {
        // A null device id must not stop the login request from being sent.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup();
        // Login is then done with the permission refused for good.
        refusePhonePermission(screen);
        type(screen.get(), R.id.etMobileNo, ASHA_MOBILE);
        type(screen.get(), R.id.etPassword, ASHA_PASSWORD);
        click(screen.get(), R.id.ivLogin);
        assertNotNull(opened(HomeActivity.class));
    }

    @Test
    public void forgotPasswordSendsANewPasswordThatLogsIn() throws Exception {
        LoginActivity login = startToLogin();
        click(login, R.id.tvForgotPassword);
        // The forgot-password dialog is the latest dialog; its one Ok button serves each step:
        // send the mobile, confirm the OTP, then close.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etMobileNumber)).setText(ASHA_MOBILE);
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> shown(dialog.findViewById(R.id.etOtp)));
        ((EditText) dialog.findViewById(R.id.etOtp)).setText(otp(ASHA_MOBILE));
        dialog.findViewById(R.id.btnOk).performClick();
        final TextView message = dialog.findViewById(R.id.tvRegisterMobileNo);
        waitFor(() -> message.getText().toString().equals("A new password has been sent to " + ASHA_MOBILE));
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());

        String sms = server.lastSms(ASHA_MOBILE);
        // The new password is the SMS's last word without its final character; e.g. "... is
        // abc123." gives "abc123", which must then log in.
        login(ASHA_MOBILE, sms.substring(sms.lastIndexOf(' ') + 1, sms.length() - 1));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownMobileAndAWrongOtp() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        click(login, R.id.tvForgotPassword);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // With no mobile typed, Ok shows the register-mobile prompt instead of calling the server.
        dialog.findViewById(R.id.btnOk).performClick();
        assertTrue(toastShown(app.getString(R.string.enter_mobileno_register)));
        ((EditText) dialog.findViewById(R.id.etMobileNumber)).setText("9999999999");
        // An unregistered number is refused by the server, and the text comes back as a toast.
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> toastShown("Mobile number 9999999999 is not registered"));
        ((EditText) dialog.findViewById(R.id.etMobileNumber)).setText(ASHA_MOBILE);
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> shown(dialog.findViewById(R.id.etOtp)));
        ((EditText) dialog.findViewById(R.id.etOtp)).setText("0");
        dialog.findViewById(R.id.btnOk).performClick();
        waitFor(() -> toastShown("Invalid OTP"));
    }

    private RegisterActivity registerFromLogin() throws Exception {
        // Register is reached through the login screen's button, as in the app.
        click(startToLogin(), R.id.btnRegister);
        return opened(RegisterActivity.class);
    }

    private void fillRegister(RegisterActivity register, String mobile) {
        // The referral field is not typed here, so callers must fill it first, by the install
        // referrer or by typing.
        type(register, R.id.etName, "Nila");
        type(register, R.id.etMobileNo, mobile);
        type(register, R.id.etPassword, "nila123");
        type(register, R.id.etConfirmPassword, "nila123");
        // The terms checkbox is ticked last, so the register click passes every form check.
        click(register, R.id.chkTermsCondition);
        click(register, R.id.ivRegister);
    }

    /** Delivers the text as the phone would: SMS_RECEIVED with one 3GPP SMS-DELIVER PDU (UCS-2). */
    private void receiveSms(String text) {
        // UTF-16BE gives two big-endian bytes per character, which is the UCS-2 body the header
        // announces.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] pdu = new byte[16 + body.length];
        // no SMSC; SMS-DELIVER; sender "1234"; PID 0; DCS 0x08 (UCS-2); timestamp; body length
        System.arraycopy(new byte[]{0x00, 0x04, 0x04, (byte) 0x81, 0x21, 0x43, 0x00, 0x08,
                0x42, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length}, 0, pdu, 0, 16);
        System.arraycopy(body, 0, pdu, 16, body.length);
        // The "3gpp" format matches the decoder SmsReceiver chooses on M and later.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Runs the queued broadcast so the field is filled before the caller checks it.
        idle(0);
    }

    @Test
    public void registerFromTheInstallReferrerWithTheSmsOtpOpensHome() throws Exception {
        // The referrer arrives before Register opens, and Register prefills its referral field
        // with it.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ASHA_MOBILE));
        idle(0);
        final RegisterActivity register = registerFromLogin();
        assertEquals(ASHA_MOBILE, text(register, R.id.etReferralCode));
        fillRegister(register, "9000000010");
        waitFor(() -> shown(register.findViewById(R.id.llytOtp)));
        assertEquals("OTP has been sent to 9000000010.", text(register, R.id.tvOtpMsg));

        // The OTP SMS the server sent to the new number is fed back as if the phone received it.
        receiveSms(server.lastSms("9000000010"));
        // The field holds only the OTP, not the whole SMS text.
        assertEquals(otp("9000000010"), text(register, R.id.etOtp));

        click(register, R.id.btnProceed);
        assertEquals(app.getString(R.string.Offer), opened(HomeActivity.class).getTitle());
        assertTrue(Preferences.getUserDetails().contains("9000000010"));
    }

    @Test
    public void registerOnAPhoneWithoutADeviceIdStopsAskingForAPhonePermissionRefusedForGood() {
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
        // The same permission rule holds on Register as on Login.
        refusePhonePermission(Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup());
    }

    private void registerSays(RegisterActivity register, int field, String value, int message) {
        // A field of 0 clicks with nothing typed; each later step fills the field the previous
        // toast asked for, so the next check in order is hit.
        if (field != 0) type(register, field, value);
        click(register, R.id.ivRegister);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerChecksTheFormInItsOrder() {
        RegisterActivity register = launch(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // The order checked is referral, name, mobile, ten digits, password, confirmation, match,
        // then terms.
        registerSays(register, 0, null, R.string.enter_referralcode);
        registerSays(register, R.id.etReferralCode, ASHA_MOBILE, R.string.enter_name);
        registerSays(register, R.id.etName, "Nila", R.string.enter_mobileno);
        registerSays(register, R.id.etMobileNo, "900000001", R.string.enter_mobileno10);
        registerSays(register, R.id.etMobileNo, "9000000010", R.string.enter_password);
        registerSays(register, R.id.etPassword, "nila123", R.string.enter_confirm_password);
        // A mismatched confirmation fails before the terms check; the matching one then reaches
        // it.
        registerSays(register, R.id.etConfirmPassword, "nila124", R.string.pass_match);
        registerSays(register, R.id.etConfirmPassword, "nila123", R.string.check_terms_condition);
    }

    @Test
    public void registerOtpPanelCountsDownOffersResendAndRefusesAWrongOtp() throws Exception {
        final RegisterActivity register = launch(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // Typed by hand, since this screen was launched without an install referrer.
        type(register, R.id.etReferralCode, "9000000002");
        fillRegister(register, "9000000011");
        waitFor(() -> shown(register.findViewById(R.id.llytOtp)));
        // Six seconds after the panel shows, the counter reads 55 and resend is still hidden.
        idle(6000);
        assertEquals("55", text(register, R.id.tvOtpSecond));
        assertFalse(shown(register.findViewById(R.id.tvResendOtp)));
        // After a further 61 s the countdown has stopped at 0 and the resend link is shown.
        idle(61000);
        assertEquals("0", text(register, R.id.tvOtpSecond));
        assertTrue(shown(register.findViewById(R.id.tvResendOtp)));
        click(register, R.id.tvResendOtp);
        // A resend makes the server's outbox hold a second SMS and hides the link again.
        waitFor(() -> server.outbox().size() == 2 && !shown(register.findViewById(R.id.tvResendOtp)));
        idle(1200);
        // The countdown restarts with the resend, so it reads 59 after 1.2 s.
        assertEquals("59", text(register, R.id.tvOtpSecond));

        type(register, R.id.etOtp, "0");
        click(register, R.id.btnProceed);
        // A wrong OTP is refused by the server and Register stays open.
        waitFor(() -> toastShown("Invalid OTP"));
        assertFalse(register.isFinishing());

        click(register, R.id.tvTermsCondition);
        // The terms text opens the terms_link URL with ACTION_VIEW.
        Intent browser = shadowOf(register).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(app.getString(R.string.terms_link)), browser.getData());
    }

    @Test
    public void theVerificationSmsFillsTheWalletRequestOtp() throws Exception {
        // The wallet request needs a logged-in user.
        login(ASHA_MOBILE, ASHA_PASSWORD);
        final WalletRequestActivity wallet = launch(WalletRequestActivity.class, new Intent(app, WalletRequestActivity.class)
                .putExtra("WalletName", "PayNest").putExtra("WalletLogo", server.url() + "wallet/paynest.png"));
        type(wallet, R.id.etMobileNo, "9800000000");
        type(wallet, R.id.etAmount, "50");
        click(wallet, R.id.ivWalletRequest);
        waitFor(() -> shown(wallet.findViewById(R.id.llytOtp)));
        // The OTP is sent to the logged-in user's mobile, not to the number typed in the form.
        receiveSms(server.lastSms(ASHA_MOBILE));
        assertEquals(otp(ASHA_MOBILE), text(wallet, R.id.etOtp));
    }

    @Test
    public void logoutFromTheDrawerClearsTheSessionAndOpensLogin() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        // drawer returns the drawer row with the Logout label, and the checks below need
        // LoginActivity to open after it.
        View logout = drawer(home, R.string.Logout);
        assertEquals(app.getString(R.string.Logout), text(logout, R.id.tvMenuName));
        opened(LoginActivity.class);
        // Logout empties both the stored details and the user id.
        assertTrue(Preferences.getUserDetails().isEmpty());
        assertTrue(Preferences.getUserId().isEmpty());
    }
}
