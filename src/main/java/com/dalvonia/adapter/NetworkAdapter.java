/*
 * Lists members of a user's network from JSON rows and lets a tap open the next level down.
 * Tapping a row whose user count is above zero sends that row's unique id to the
 * check_advance_network endpoint on a background task. A reply with flag "true" turns its data
 * array into a new AdvanceNetworkFragment, which is added over the content frame and pushed onto
 * the back stack; any other reply shows the server message as a toast. The first constructor
 * serves the top-level NetworkFragment and the second an AdvanceNetworkFragment. The fragment that
 * was set is hidden under the new level, so drilling down can repeat.
 */
package com.dalvonia.adapter;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonia.R;
import com.dalvonia.activity.HomeActivity;
import com.dalvonia.fragment.AdvanceNetworkFragment;
import com.dalvonia.fragment.NetworkFragment;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NetworkAdapter extends BaseAdapter {

    private HomeActivity mainActivity;
    private LayoutInflater inflater;
    private ArrayList<JSONObject> JsonObjList = new ArrayList<>();
    /**
     * Only one of networkFragment and advanceNetworkFragment is assigned, depending on which
     * constructor ran. onPostExecute hides whichever is non-null.
     */
    private NetworkFragment networkFragment;
    private AdvanceNetworkFragment advanceNetworkFragment;
    private boolean isAdvanceNetwork;

    public NetworkAdapter(HomeActivity mainActivity, ArrayList<JSONObject> JsonObjList, NetworkFragment networkFragment) {

        this.mainActivity = mainActivity;
        this.JsonObjList = JsonObjList;
        this.networkFragment = networkFragment;
        inflater = LayoutInflater.from(mainActivity);
    }

    public NetworkAdapter(HomeActivity mainActivity, ArrayList<JSONObject> JsonObjList, boolean isAdvanceNetwork, AdvanceNetworkFragment advanceNetworkFragment) {

        this.mainActivity = mainActivity;
        this.JsonObjList = JsonObjList;
        this.isAdvanceNetwork = isAdvanceNetwork;
        this.advanceNetworkFragment = advanceNetworkFragment;
        inflater = LayoutInflater.from(mainActivity);
    }

    @Override
    public int getCount() {
        return JsonObjList.size();
    }

    @Override
    public Object getItem(int position) {
        return JsonObjList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class MyViewHolder {

        private TextView tvName, tvMobileNo, tvDate, tvTotalUser;
        private LinearLayout llytRowNetwork;

        public MyViewHolder(View item) {
            llytRowNetwork = item.findViewById(R.id.llytRowNetwork);
            tvMobileNo = item.findViewById(R.id.tvMobileNo);
            tvName = item.findViewById(R.id.tvName);
            tvDate = item.findViewById(R.id.tvDate);
            tvTotalUser = item.findViewById(R.id.tvTotalUser);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_network, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        final JSONObject jRowData = JsonObjList.get(position);
        try {
            holder.tvName.setText(jRowData.getString(Constants.user_name));
            holder.tvMobileNo.setText(jRowData.getString(Constants.mobile_no));
            holder.tvTotalUser.setText(jRowData.getString(Constants.user_count));
            // join_date arrives wrapped, e.g. "/Date(123)/". Stripping the wrapper leaves "123",
            // which is passed as milliseconds to be formatted as dd MMM yyyy.
            holder.tvDate.setText(Utils.getMilliSecondsToDate(jRowData.getString(Constants.join_date)
                    .replace("/Date(", "").replace(")/", ""), "dd MMM yyyy"));

            // The listener is set again on every bind so that it captures this row's jRowData
            // rather than a row the recycled view showed earlier.
            holder.llytRowNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (jRowData != null) {
                            // A missing or null user_count counts as 0, so rows with no members
                            // ignore the tap. A value that is not numeric makes getInt throw, and
                            // the catch below handles it.
                            if ((jRowData.has(Constants.user_count) && !jRowData.isNull(Constants.user_count) ? jRowData.getInt(Constants.user_count) : 0) > 0) {
                                // A missing or null unique_id becomes an empty string, and the
                                // request is still sent with it.
                                String unique_id = jRowData.has(Constants.unique_id) ? (jRowData.isNull(Constants.unique_id) ? "" : jRowData.getString(Constants.unique_id)) : "";
                                // No task starts when the network check fails.
                                if (Utils.isNetworkAvailable(mainActivity, true)) {
                                    new NetworkListTask(unique_id).execute();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class NetworkListTask extends AsyncTask<Void, Void, String> {
        private JSONArray data;
        private JSONStringer jsonStringer;
        private String[] jsonData;
        private boolean flag;
        ProgressDialog pDialog;
        private String message;
        private int responseCode;
        private ArrayList<JSONObject> networkList;
        private String unique_id;

        NetworkListTask(String UniqueId) {
            // Each tap builds its own list, so results from separate taps never mix.
            this.networkList = new ArrayList<>();
            this.unique_id = UniqueId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The non-cancelable dialog blocks interaction until onPostExecute dismisses it.
            pDialog = new ProgressDialog(mainActivity);
            pDialog.setMessage("Please wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.unique_id, unique_id);

            // This runs off the main thread and returns the raw response body, which onPostExecute
            // parses.
            String result = Utils.ResponsePostMethod(Constants.check_advance_network, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The dialog is dismissed before parsing, so a malformed reply still clears it.
                if (pDialog.isShowing())
                    pDialog.dismiss();

                try {
                    // Unparsable text or a missing flag key lands in the inner catch. Other
                    // exceptions reach the outer catch, so a failed request only logs.
                    JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            networkList.add(data.getJSONObject(i));
                        }

                        AdvanceNetworkFragment advanceNetworkFragment = new AdvanceNetworkFragment();
                        advanceNetworkFragment.setNetworkList(networkList);

                        // add is used rather than replace, so the hidden fragment keeps its state
                        // and Back restores it. The entry is named by the tapped unique_id.
                        mainActivity.getSupportFragmentManager().beginTransaction()
                                .add(R.id.nav_contentframe, advanceNetworkFragment)
                                .addToBackStack(unique_id).hide(networkFragment == null ? NetworkAdapter.this.advanceNetworkFragment : networkFragment).commit();

                    } else {
                        // The same server message key is shown for every reply without a "true"
                        // flag.
                        Toast.makeText(mainActivity, Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
