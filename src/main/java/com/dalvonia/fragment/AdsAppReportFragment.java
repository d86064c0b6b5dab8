/*
 * Fetches the current user's app-download report from the server and shows it as a list, or a
 * no-data message when nothing comes back. onCreateView binds the views and, when a network is
 * available, starts AdsAppReportOperation. Its background step posts the user id; its UI-thread
 * step parses the JSON, fills AdsAppJObjList, attaches an OfferHistoryAdapter and switches which
 * view is visible. onResume and onDestroy set and clear the shared Utils.checkFullscreen flag.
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

public class AdsAppReportFragment extends Fragment {

    private ListView lvAdsApp;
    private LinearLayout llytAdsApp;
    private TextView tvNodataFound;

    /**
     * Report rows, one JSON object each, shown through the adapter.
     */
    private ArrayList<JSONObject> AdsAppJObjList;
    private OfferHistoryAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adsapp_report, container, false);

        findViews(view);

        // Offline, no request is made and onPostExecute never runs, so both views keep the
        // visibility the layout gives them.
        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new AdsAppReportOperation().execute();
        }

        return view;
    }

    private void findViews(View rootView) {

        // Created before the task starts, so onPostExecute can read its size even when the
        // response flag is not "true" and the list is never rebuilt.
        AdsAppJObjList = new ArrayList<>();
        lvAdsApp=rootView.findViewById(R.id.lvAdsApp);
        llytAdsApp=rootView.findViewById(R.id.llytAdsApp);
        tvNodataFound=rootView.findViewById(R.id.tvNodataFound);

    }

    private class AdsAppReportOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opened here is closed first thing in onPostExecute, before any parsing,
            // so it goes away even when the response cannot be parsed.
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {

            // Only the stored user id is sent to the download-list endpoint; the raw response
            // string is passed on to onPostExecute.
            HashMap<String, String> KeyParams = new HashMap();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.AppDownloadListAndroid, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();

                try {
                    JSONObject Response = new JSONObject(result);

                    if (Response.getString(Constants.flag).equals("true")) {

                        // Replaced rather than cleared, so the new adapter holds only this
                        // response's rows.
                        AdsAppJObjList = new ArrayList<>();

                        JSONArray jRHistoryArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jRHistoryArr.length(); i++) {
                            AdsAppJObjList.add(jRHistoryArr.getJSONObject(i));
                        }
                        adapter = new OfferHistoryAdapter(getActivity(),AdsAppJObjList);
                        lvAdsApp.setAdapter(adapter);

                    } else {
                        // When the server refuses, its message is shown and the list stays empty,
                        // which leads to the no-data view below.
                        Utils.ShowToast(Response.getString(Constants.message));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This also runs after a JSON error. For example, a missing data array leaves zero
                // rows, so the no-data text is shown.
                if (AdsAppJObjList.size() == 0) {
                    tvNodataFound.setVisibility(View.VISIBLE);
                    llytAdsApp.setVisibility(View.GONE);
                } else {
                    tvNodataFound.setVisibility(View.GONE);
                    llytAdsApp.setVisibility(View.VISIBLE);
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
