/*
 * Shows the user's offers in a grid, fetched by posting the stored user id, and opens a detail
 * screen for a tapped cell. onCreateView finds the views and starts GetOfferOperation when the
 * network check passes. onResume starts one more fetch only while Utils.isInstall is set.
 * onPostExecute rebuilds offerList, binds it to the grid, saves any extra key arrays through
 * Preferences, and then shows either the grid or the empty-state text.
 */
package com.dalvonia.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonia.R;
import com.dalvonia.activity.OfferDetailActivity;
import com.dalvonia.adapter.OfferAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferFragment extends Fragment implements View.OnClickListener {

    private GridView gvOffer;
    private TextView tvNoFound;

    /**
     * Holds the rows of the last response in the order the adapter shows them, so a grid position
     * indexes straight into this list.
     */
    private ArrayList<JSONObject> offerList;

    public OfferFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offer, container,
                false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetOfferOperation().execute();
        }

        return view;
    }

    private void findViews(View rootView) {
        offerList = new ArrayList<JSONObject>();

        gvOffer = rootView.findViewById(R.id.gvOffer);
        tvNoFound = rootView.findViewById(R.id.tvNoFound);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Utils.checkFullscreen is static, and every fragment here sets it in onResume and clears
        // it in onDestroy, so whichever of these calls ran last decides its value.
        Utils.checkFullscreen = true;

        // Because the flag is cleared right after use, it triggers one extra fetch. If it is
        // already set when the fragment first appears, onCreateView and this method each start a
        // request.
        if (Utils.isInstall) {
            if (Utils.isNetworkAvailable(getActivity(), true)) {
                new GetOfferOperation().execute();
            }
            Utils.isInstall = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    public void onClick(View v) {
    }

    private class GetOfferOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... Arr) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.App_List, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Utils.pdialog runs in onPreExecute and this dismiss comes before any parsing, so
                // the two pair up even when the reply is bad.
                Utils.pdialog_dismiss();

                try {
                    // A new list for each response keeps rows from an earlier fetch from piling
                    // up.
                    offerList = new ArrayList<JSONObject>();

                    JSONObject Response = new JSONObject(result);
                    // Only the exact string "true" counts as success. Any other flag shows the
                    // server message and leaves the list empty.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);

                        for (int i = 0; i < jNotiArr.length(); i++) {
                            offerList.add(jNotiArr.getJSONObject(i));
                        }

                        OfferAdapter adapter = new OfferAdapter(getActivity(), offerList);
                        gvOffer.setAdapter(adapter);
                    } else {
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }

                    // Store the extra key arrays sent along with the offer list
                    if (Response.has(Constants.key1)) {
                        Preferences.setKey1(Response.getJSONArray(Constants.key1).toString());
                        Preferences.setKey2(Response.getJSONArray(Constants.key2).toString());
                        Preferences.setKey3(Response.getJSONArray(Constants.key3).toString());
                        Preferences.setKey4(Response.getJSONArray(Constants.key4).toString());
                    }
                    // key1 gates key1 to key4, and key5 gates key5 and key6, so a reply with key1
                    // but no key5 stores four arrays.
                    if (Response.has(Constants.key5)) {
                        Preferences.setKey5(Response.getJSONArray(Constants.key5).toString());
                        Preferences.setKey6(Response.getJSONArray(Constants.key6).toString());
                    }

                    // The listener is set on both flag branches, but only after the key arrays are
                    // stored, so a JSONException while storing them leaves no listener attached.
                    gvOffer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Intent i = new Intent(getActivity(), OfferDetailActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The row travels as its JSON text, which OfferDetailActivity has to
                            // parse back.
                            i.putExtra("offer", offerList.get(position).toString());
                            startActivity(i);
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // An empty list, after a false flag or a parse failure before the first row, hides
                // the grid and shows tvNoFound.
                if (offerList.size() > 0) {
                    gvOffer.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                } else {
                    gvOffer.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
