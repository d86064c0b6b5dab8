/*
 * Lists the wallets offered to the user, fetched by posting the stored user id to
 * Constants.Wallet_Name_List, and opens WalletRequestActivity for the one tapped. onCreateView
 * finds the views and starts GetWalletNameOperation when the network check passes. onPostExecute
 * fills walletList, binds WalletAdapter, attaches the click handler, and shows either the list or
 * tvNoFound.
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
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.activity.WalletRequestActivity;
import com.dalvonia.adapter.WalletAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletFragment extends Fragment implements View.OnClickListener {

    private ListView lvWallet;
    private TextView tvNoFound;

    /**
     * Holds the rows in adapter order, so a list position indexes straight into it. It is replaced
     * on each response.
     */
    private ArrayList<JSONObject> walletList;

    public WalletFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet, container,
                false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new GetWalletNameOperation().execute();
        }

        return view;
    }

    private void findViews(View rootView) {
        walletList = new ArrayList<JSONObject>();

        lvWallet = rootView.findViewById(R.id.lvWallet);
        tvNoFound = rootView.findViewById(R.id.tvNoFound);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the static flag shared with the other fragments here; onDestroy clears it.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    public void onClick(View v) {
    }

    private class GetWalletNameOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... Arr) {
            HashMap<String, String> KeyParams = new HashMap<String, String>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.Wallet_Name_List, KeyParams);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Balances the Utils.pdialog call from onPreExecute before parsing starts.
                Utils.pdialog_dismiss();

                try {
                    walletList = new ArrayList<JSONObject>();

                    JSONObject Response = new JSONObject(result);
                    // Only the exact string "true" binds the adapter. Any other flag shows the
                    // server message and leaves the list empty.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jArr = Response.getJSONArray(Constants.data);

                        for (int i = 0; i < jArr.length(); i++) {
                            walletList.add(jArr.getJSONObject(i));
                        }
                        WalletAdapter adapter = new WalletAdapter(getActivity(), walletList);
                        lvWallet.setAdapter(adapter);
                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }

                    // Attached on both flag branches. It reads the walletList field at click time,
                    // so it follows the latest response.
                    lvWallet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            Intent i = new Intent(getActivity(), WalletRequestActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // A missing field is caught here and the activity still starts. For
                            // example, if name is present but wallet_logo is not, only WalletName
                            // is set.
                            try {
                                i.putExtra("WalletName", walletList.get(position).getString(Constants.name));
                                // The logo value is appended directly to Constants.MainUrl, so the
                                // two together must already form the full address.
                                i.putExtra("WalletLogo", Constants.MainUrl + walletList.get(position).getString(Constants.wallet_logo));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            startActivity(i);
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // An empty list, after a false flag or a parse failure before the first row, hides
                // the list and shows tvNoFound.
                if (walletList.size() > 0) {
                    lvWallet.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                } else {
                    lvWallet.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
