/*
 * Lists the user's offer history, fetched by posting the stored user id to
 * Constants.Offer_History. onCreateView finds the views, loads a native banner into llytNativeAd,
 * and starts GetOfferHistoryOperation when the network check passes. The task fills
 * offerHistoryList, binds it to the list view, and shows either the list or the empty-state text.
 */
package com.dalvonia.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.adapter.OfferHistoryAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferHistoryFragment extends Fragment implements View.OnClickListener {

    private ListView lvOfferHistory;
    private TextView tvNoFound;
    private LinearLayout llytNativeAd;

    /**
     * Replaced on each response. The empty list made in findViews keeps the size check from
     * meeting null before the first reply.
     */
    private ArrayList<JSONObject> offerHistoryList;

    public OfferHistoryFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer_history, container,
                false);

        findViews(view);

        // Runs after findViews, because the banner container must already be found.
        Utils.NativeBannerAdLoad(1, llytNativeAd);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetOfferHistoryOperation().execute();
        }

        return view;
    }

    private void findViews(View rootView) {
        offerHistoryList = new ArrayList<JSONObject>();

        tvNoFound = rootView.findViewById(R.id.tvNoFound);
        lvOfferHistory = rootView.findViewById(R.id.lvOfferHistory);
        llytNativeAd = rootView.findViewById(R.id.llytNativeAd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static Utils.checkFullscreen flag is shared with the other fragments here, and
        // onDestroy clears it.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    public void onClick(View v) {
    }

    private class GetOfferHistoryOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... Arr) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.Offer_History, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Pairs with Utils.pdialog from onPreExecute and runs before parsing, so the
                // dialog call is balanced even for a bad reply.
                Utils.pdialog_dismiss();

                try {
                    offerHistoryList = new ArrayList<JSONObject>();

                    JSONObject Response = new JSONObject(result);
                    // Only the exact string "true" binds the adapter. Otherwise the server message
                    // goes to Utils.ShowToast and the list stays empty.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);

                        for (int i = 0; i < jNotiArr.length(); i++) {
                            offerHistoryList.add(jNotiArr.getJSONObject(i));
                        }
                        OfferHistoryAdapter adapter = new OfferHistoryAdapter(getActivity(), offerHistoryList);
                        lvOfferHistory.setAdapter(adapter);
                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }
                } catch (JSONException e1) {
                    // After a JSONException the visibility check below still runs, using whatever
                    // rows were added before the failure.
                    e1.printStackTrace();
                }

                if (offerHistoryList.size() > 0) {
                    lvOfferHistory.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                } else {
                    lvOfferHistory.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception other than a JSONException is printed here, and it skips the
                // visibility switch.
                e.printStackTrace();
            }
        }
    }
}
