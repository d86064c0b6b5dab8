/*
 * Tests the mobile recharge and wallet transfer screens, their histories and their input checks
 * against the backend the base starts. A request screen is reached either through the drawer after
 * login or launched directly with a user id stored in Preferences and the extras it reads. post
 * sends a request straight to the backend with the stored user id added, which lets tests create
 * recharges and transfers before opening a history. assertChecksToast runs the same three input
 * checks on both request screens, and assertIcon compares an image view's drawable with a resource
 * id.
 */
package com.dalvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalvonia.activity.HomeActivity;
import com.dalvonia.activity.RechargeRequestActivity;
import com.dalvonia.activity.WalletRequestActivity;
import com.dalvonia.activity.WalletSummeryActivity;
import com.dalvonia.adapter.WalletHistoryAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;

public class RechargeWalletTest extends AppTestBase {

    @Test
    public void rechargeFromTheDrawerLowersTheBalanceAndClearsTheAmount() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.Recharge);
        ListView operators = home.findViewById(R.id.lvWallet);
        // Fifteen operators are listed; tapping the second must open a request showing that
        // operator's icon.
        assertEquals(15, operators.getCount());
        assertEquals("VODAFONE", text(operators.getChildAt(0), R.id.company));
        assertIcon(R.drawable.vodafone, operators.getChildAt(0), R.id.image);
        operators.performItemClick(operators.getChildAt(1), 1, operators.getItemIdAtPosition(1));

        RechargeRequestActivity request = opened(RechargeRequestActivity.class);
        assertIcon(R.drawable.idea, request.getWindow().getDecorView(), R.id.ivWalletLogo);
        type(request, R.id.etMobileNo, "9876543210");
        type(request, R.id.etAmount, "20");
        click(request, R.id.ivWalletRequest);
        // The screen toasts the backend's confirmation text.
        waitFor(() -> toastShown("Recharge of 20 for 9876543210 (IDEA) is successful"));
        assertEquals("", text(request, R.id.etAmount));
        // The seeded balance of 520 falls by the recharge: 520 - 20 = 500.
        assertEquals(app.getString(R.string.rs) + "500", Preferences.getMainBalance());
    }

    @Test
    public void rechargeChecksToastAndAnAmountAboveTheBalanceToastsTheServersMessage() throws Exception {
        // A stored user id without logging in is enough for the request screen launched directly
        // below.
        Preferences.setUserId("DW1001");
        RechargeRequestActivity request = launch(RechargeRequestActivity.class,
                new Intent(app, RechargeRequestActivity.class).putExtra("OperatorName", "AIRTEL"));
        assertChecksToast(request);
        // 600 exceeds the balance of 520, so the backend refuses with its message and the typed
        // amount is kept.
        type(request, R.id.etAmount, "600");
        click(request, R.id.ivWalletRequest);
        waitFor(() -> toastShown("Insufficient balance: your balance is 520"));
        assertEquals("600", text(request, R.id.etAmount));
        // With the backend stopped, the same request toasts the no-reply message.
        server.stop();
        click(request, R.id.ivWalletRequest);
        waitFor(() -> toastShown(app.getString(R.string.no_server_reply)));
    }

    @Test
    public void rechargeHistoryShowsEachRechargeWithItsIconsDateAndAmount() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        // The recharge is made straight on the backend so the history has a row when opened.
        post(Constants.Recharge, "mobile_number", "9876543210", "amount", "30", "operator_name", "BSNL");
        drawer(home, R.string.RechargeHistory);
        ListView list = home.findViewById(R.id.lvOfferHistory);
        waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("9876543210", text(row, R.id.tvWalletName));
        assertEquals(app.getString(R.string.rs) + "30", text(row, R.id.tvAmount));
        // The date cell must show today in dd MMM yyyy form, built by the same helper from the
        // current millis.
        assertEquals(Utils.getMilliSecondsToDate(String.valueOf(System.currentTimeMillis()), "dd MMM yyyy"),
                text(row, R.id.tvDate));
        assertIcon(R.drawable.bsnl, row, R.id.ivLogo);
        assertIcon(R.drawable.icon_success, row, R.id.ivPendingSuccess);
    }

    @Test
    public void walletTransferWithItsOtpCountdownAndResendOpensTheSummary() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.WalletTransfer);
        ListView wallets = home.findViewById(R.id.lvWallet);
        waitFor(() -> wallets.getChildCount() == 3);
        assertEquals("PayNest", text(wallets.getChildAt(0), R.id.tvWalletName));
        wallets.performItemClick(wallets.getChildAt(0), 0, wallets.getItemIdAtPosition(0));

        WalletRequestActivity request = opened(WalletRequestActivity.class);
        // The logo extra is the backend's URL plus the wallet's image path.
        assertEquals(server.url() + "wallet/paynest.png", request.getIntent().getStringExtra("WalletLogo"));
        type(request, R.id.etMobileNo, "9123456780");
        type(request, R.id.etAmount, "100");
        click(request, R.id.ivWalletRequest);
        waitFor(() -> shown(request.findViewById(R.id.llytOtp)));
        assertFalse(shown(request.findViewById(R.id.rlytWalletRequest)));
        // After 60 seconds the resend link is still hidden and after 7 more the countdown reads 0,
        // so it runs more than 60 and at most 67 seconds.
        idle(60000);
        assertFalse(shown(request.findViewById(R.id.tvResendOtp)));
        idle(7000);
        assertEquals("0", text(request, R.id.tvOtpSecond));
        String firstSms = server.lastSms(ASHA_MOBILE);
        // Resend makes the backend send a new SMS, and the link hides again as the countdown
        // restarts.
        click(request, R.id.tvResendOtp);
        waitFor(() -> !firstSms.equals(server.lastSms(ASHA_MOBILE)));
        waitFor(() -> !shown(request.findViewById(R.id.tvResendOtp)));

        // The OTP is taken from the latest SMS, the one from the resend.
        type(request, R.id.etOtp, otp(ASHA_MOBILE));
        click(request, R.id.btnProceed);
        WalletSummeryActivity summary = opened(WalletSummeryActivity.class);
        String rs = app.getString(R.string.rs);
        assertEquals("PayNest", text(summary, R.id.tvWalletName));
        assertEquals("9123456780", text(summary, R.id.tvMobileNo));
        assertEquals(rs + "100", text(summary, R.id.tvAmount));
        // The charge is 2 on 100 here and 1 on 50 in the history test, both 2%; the transfer is
        // 100 - 2 = 98.
        assertEquals(rs + "2", text(summary, R.id.tvAdminCharge));
        assertEquals(rs + "98", text(summary, R.id.tvWalletTransfer));
        // The whole 100 leaves the balance: 520 - 100 = 420.
        assertEquals(rs + "420", Preferences.getMainBalance());
    }

    @Test
    public void walletChecksToastAndAWrongOtpToastsAndKeepsTheOtpPanel() throws Exception {
        Preferences.setUserId("DW1001");
        // The stored details carry the mobile whose SMS the OTP is read from.
        Preferences.setUserDetails("{\"mobile_no\":\"" + ASHA_MOBILE + "\"}");
        WalletRequestActivity request = launch(WalletRequestActivity.class, new Intent(app, WalletRequestActivity.class)
                .putExtra("WalletName", "MoneyBox").putExtra("WalletLogo", server.url() + "wallet/moneybox.png"));
        assertChecksToast(request);
        type(request, R.id.etAmount, "50");
        click(request, R.id.ivWalletRequest);
        waitFor(() -> shown(request.findViewById(R.id.llytOtp)));
        // Picks a four-digit code that differs from the real OTP whatever it is.
        String wrong = otp(ASHA_MOBILE).equals("1000") ? "1001" : "1000";
        type(request, R.id.etOtp, wrong);
        click(request, R.id.btnProceed);
        waitFor(() -> toastShown("Invalid OTP"));
        assertTrue(shown(request.findViewById(R.id.llytOtp)));
        assertEquals(null, startedIntent(WalletSummeryActivity.class));
        // 40 seconds is within the countdown, so the resend link stays hidden after a wrong OTP.
        idle(40000);
        assertFalse(shown(request.findViewById(R.id.tvResendOtp)));
        server.stop();
        click(request, R.id.btnProceed);
        waitFor(() -> toastShown(app.getString(R.string.no_server_reply)));
    }

    @Test
    public void walletHistoryShowsPendingAndDoneTransfersWithTheirCharge() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        // The first transfer is verified with its OTP and the second left unverified, giving one
        // done and one pending row.
        String done = post(Constants.wallet_request, "mobile_no", "9123456780", "amount", "100", "wallet_name", "PayNest",
                "id", "", "otp", "").getString("data");
        post(Constants.wallet_verification, "id", done, "otp", otp(ASHA_MOBILE));
        post(Constants.wallet_request, "mobile_no", "9123456781", "amount", "50", "wallet_name", "QuickPurse",
                "id", "", "otp", "");
        drawer(home, R.string.WalletHistory);
        ListView list = home.findViewById(R.id.lvOfferHistory);
        waitFor(() -> list.getChildCount() == 2);
        String rs = app.getString(R.string.rs);
        // The later, pending transfer is row 0 and the verified one row 1.
        View pending = list.getChildAt(0), success = list.getChildAt(1);
        assertEquals("9123456781", text(pending, R.id.tvWalletName));
        assertEquals(rs + "1", text(pending, R.id.tvAdminCharge));
        // A pending row hides the transfer amount.
        assertFalse(shown(pending.findViewById(R.id.tvTransferAmount)));
        assertIcon(R.drawable.icon_pending, pending, R.id.ivPendingSuccess);
        assertEquals(rs + "100", text(success, R.id.tvAmount));
        assertEquals(rs + "2", text(success, R.id.tvAdminCharge));
        assertEquals(rs + "98", text(success, R.id.tvTransferAmount));
        assertIcon(R.drawable.icon_success, success, R.id.ivPendingSuccess);
        // a failed transfer shown in the success row's recycled view
        ArrayList<JSONObject> rows = new ArrayList<>();
        // The success row's data, copied with status failed, is rendered into the success row's
        // own view, so the adapter must reset the icon and hide the amount on reuse.
        rows.add(new JSONObject(list.getItemAtPosition(1).toString()).put(Constants.status, "failed"));
        View failed = new WalletHistoryAdapter(home, rows).getView(0, success, list);
        assertIcon(R.drawable.icon_fail, failed, R.id.ivPendingSuccess);
        assertFalse(shown(failed.findViewById(R.id.tvTransferAmount)));
    }

    /** Empty number, a number not of 10 digits, an empty amount: each toasts; leaves a good number typed. */
    private void assertChecksToast(Activity request) {
        // The checks run in order, each needing the previous field filled; etAmount must be empty
        // on entry.
        click(request, R.id.ivWalletRequest);
        assertTrue(toastShown(app.getString(R.string.enter_mobileno)));
        type(request, R.id.etMobileNo, "98765");
        click(request, R.id.ivWalletRequest);
        assertTrue(toastShown(app.getString(R.string.enter_mobileno10)));
        type(request, R.id.etMobileNo, "9876543210");
        click(request, R.id.ivWalletRequest);
        assertTrue(toastShown(app.getString(R.string.enter_amount)));
    }

    private JSONObject post(String path, String... keyValues) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.user_unique_id, Preferences.getUserId());
        // keyValues must hold key, value pairs; a pair keyed by the user id field would replace
        // the stored id.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(Utils.ResponsePostMethod(path, params));
    }

    private static void assertIcon(int drawable, View parent, int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so the check
        // compares resources, not pixels.
        assertEquals(drawable, shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId());
    }
}
