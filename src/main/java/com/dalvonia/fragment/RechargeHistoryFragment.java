/*
 * Lists the user's recharge history in the offer-history layout with its own empty-state text. The
 * data is fetched by posting the stored user id to Constants.History. onCreateView finds the views
 * and starts GetRechargeHistoryOperation when the network check passes. onPostExecute fills
 * rechargeHistoryList, binds it through RechargeHistoryAdapter, and shows either the list or
 * tvNoFound.
 */
package com.dalvonia.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.adapter.RechargeHistoryAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeHistoryFragment extends Fragment implements View.OnClickListener {

    private ListView lvRechargeHistory;
    private TextView tvNoFound;

    /**
     * Replaced on each response. The empty list made in findViews keeps the size check from
     * meeting null.
     */
    private ArrayList<JSONObject> rechargeHistoryList;

    public RechargeHistoryFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The offer-history layout is reused here, which is why findViews looks up lvOfferHistory.
        View view = inflater.inflate(R.layout.fragment_offer_history, container,
                false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetRechargeHistoryOperation().execute();
        }

        return view;
    }

    private void findViews(View rootView) {
        rechargeHistoryList = new ArrayList<JSONObject>();
        lvRechargeHistory = rootView.findViewById(R.id.lvOfferHistory);
        tvNoFound = rootView.findViewById(R.id.tvNoFound);

        // Overwrites the layout's empty-state text. This runs during onCreateView, before the task
        // can make tvNoFound visible.
        tvNoFound.setText(getString(R.string.NoRechargeHistoryFound));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the static flag that onDestroy clears and that the other fragments here also write.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    public void onClick(View v) {
    }

    private class GetRechargeHistoryOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... Arr) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.History, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Balances the Utils.pdialog call from onPreExecute, and runs before parsing, so
                // it happens even when the reply fails to parse.
                Utils.pdialog_dismiss();

                try {
                    rechargeHistoryList = new ArrayList<JSONObject>();

                    JSONObject Response = new JSONObject(result);
                    // Any flag other than the exact string "true" sends the server message to
                    // Utils.ShowToast and leaves the list empty.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);

                        for (int i = 0; i < jNotiArr.length(); i++) {
                            rechargeHistoryList.add(jNotiArr.getJSONObject(i));
                        }
                        RechargeHistoryAdapter adapter = new RechargeHistoryAdapter(getActivity(), rechargeHistoryList);
                        lvRechargeHistory.setAdapter(adapter);
                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // Zero rows, whether from a false flag or a parse failure before the first row,
                // hide the list and show the recharge-specific text.
                if (rechargeHistoryList.size() > 0) {
                    lvRechargeHistory.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                } else {
                    lvRechargeHistory.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
