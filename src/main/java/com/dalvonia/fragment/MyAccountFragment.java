/*
 * Shows the user's earnings breakdown and a computed available balance, and stores that balance in
 * preferences. onCreateView binds the views with "0" placeholders, loads a native banner ad into
 * its container and, when online, starts EarningReportOperation. Its background step posts the
 * user id to the earned-history endpoint. Its UI-thread step reads five amounts from the
 * response's data object, derives the balance, formats each value to two decimals and writes the
 * labels. onResume and onDestroy set and clear the shared Utils.checkFullscreen flag.
 */
package com.dalvonia.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

public class MyAccountFragment extends Fragment implements View.OnClickListener {

    private LinearLayout llytNativeAd, llytInvitation, llytMainBalnce, llytDownloadApp,
            llytExtraEarning, llytWalletTransfer;

    /**
     * Amount labels; each shows the currency string from R.string.rs followed by a number.
     */
    private TextView tvInvitation, tvWalletTransfer, tvMainBalance, tvDownloadApp, tvExtraEarning,
            tvRecharge;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);

        findViews(view);

        // The ad loads independently of the earnings request, offline as well as online.
        Utils.NativeBannerAdLoad(0, llytNativeAd);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new EarningReportOperation().execute();
        }

        return view;
    }

    private void findViews(View rootView) {

        llytMainBalnce=rootView.findViewById(R.id.llytMainBalnce);
        tvMainBalance=rootView.findViewById(R.id.tvMainBalance);
        llytDownloadApp=rootView.findViewById(R.id.llytDownloadApp);
        tvDownloadApp=rootView.findViewById(R.id.tvDownloadApp);
        llytExtraEarning=rootView.findViewById(R.id.llytExtraEarning);
        tvExtraEarning=rootView.findViewById(R.id.tvExtraEarning);
        llytNativeAd = rootView.findViewById(R.id.llytNativeAd);
        llytInvitation = rootView.findViewById(R.id.llytInvitation);
        tvInvitation = rootView.findViewById(R.id.tvInvitation);
        tvRecharge = rootView.findViewById(R.id.tvRecharge);
        llytWalletTransfer = rootView.findViewById(R.id.llytWalletTransfer);
        tvWalletTransfer = rootView.findViewById(R.id.tvWalletTransfer);

        // These placeholders stay visible offline, when the server refuses, and when parsing
        // fails, because the labels are only rewritten after all five amounts have parsed.
        tvDownloadApp.setText(getString(R.string.rs) + "0");
        tvMainBalance.setText(getString(R.string.rs) + "0");
        tvExtraEarning.setText(getString(R.string.rs) + "0");
        tvInvitation.setText(getString(R.string.rs) + "0");
        tvWalletTransfer.setText(getString(R.string.rs) + "0");
        tvRecharge.setText(getString(R.string.rs) + "0");

    }

    @Override
    public void onClick(View v) {

    }

    private class EarningReportOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed first in onPostExecute, before parsing, so a bad
            // response cannot leave it open.
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> KeyParams = new HashMap();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            // Sends only the stored user id. The response is expected to hold a data object with
            // income, download_app, referral, recharge and wallet_withdrawal as numeric strings.
            String result = Utils.ResponsePostMethod(Constants.Earned_Histry, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();


                JSONObject Response = new JSONObject(result);

                if (Response.getString(Constants.flag).equals("true")) {

                    // Each amount is read with getString and then Double.valueOf. A missing key or
                    // a non-numeric string therefore throws, the outer catch swallows it, and no
                    // label changes.
                    double TotalIncome = Double.valueOf(Response.getJSONObject(Constants.data).
                            getString(Constants.income));
                    double TotalDownloadApp = Double.valueOf(Response.getJSONObject(Constants.data).
                            getString(Constants.download_app));
                    double TotalReferral = Double.valueOf(Response.getJSONObject(Constants.data).
                            getString(Constants.referral));
                    double TotalRecharge = Double.valueOf(Response.getJSONObject(Constants.data).
                            getString(Constants.recharge));
                    double TotalWallet = Double.valueOf(Response.getJSONObject(Constants.data).
                            getString(Constants.wallet_withdrawal));

                    // Earnings minus outflows. For example, income 100, download 50, referral 20,
                    // recharge 30 and wallet 40 give 170 - 70 = 100.
                    double AvailableBalance = (TotalIncome + TotalDownloadApp + TotalReferral) -
                            (TotalRecharge + TotalWallet);

                    tvExtraEarning.setText(getString(R.string.rs) + Utils.getFormatAndTwoDigit(TotalIncome));
                    tvDownloadApp.setText(getString(R.string.rs) + Utils.getFormatAndTwoDigit(TotalDownloadApp));
                    tvInvitation.setText(getString(R.string.rs) + Utils.getFormatAndTwoDigit(TotalReferral));
                    tvWalletTransfer.setText(getString(R.string.rs) + Utils.getFormatAndTwoDigit(TotalWallet));
                    tvRecharge.setText(getString(R.string.rs) + Utils.getFormatAndTwoDigit(TotalRecharge));

                    tvMainBalance.setText(getString(R.string.rs) + Utils.getFormatAndTwoDigit(AvailableBalance));
                    // Saves the formatted text with its currency prefix rather than the number, so
                    // readers of this preference get a display string.
                    Preferences.setMainBalance(getString(R.string.rs) + Utils.getFormatAndTwoDigit(AvailableBalance));

                } else {
                    // A refusal shows the server message and leaves the placeholders in place.
                    Utils.ShowToast(Response.getString(Constants.message));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Static flag shared with the other fragments: true while this one is resumed, cleared
        // when it is destroyed.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }
}
