/*
 * Fetches the user's network from the server and lists it, or shows a not-found text when it is
 * empty. onCreateView binds the views and, when online, starts NetworkListTask on the thread pool.
 * The task posts the user id, rebuilds networkList from the response's data array, and attaches a
 * NetworkAdapter bound to the HomeActivity saved in onAttach. It then switches which view is
 * visible. onResume and onDestroy set and clear the shared Utils.checkFullscreen flag.
 */
package com.dalvonia.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.activity.HomeActivity;
import com.dalvonia.adapter.NetworkAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkFragment extends Fragment {

    private ListView lvNetwork;
    private TextView tvNoFound;
    /**
     * Set in findView before the task runs, so the final size check never sees null.
     */
    private ArrayList<JSONObject> networkList;
    private HomeActivity mainActivity;
    private NetworkAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is kept as a HomeActivity for the adapter; any other host type throws
        // ClassCastException.
        mainActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network, container, false);

        findView(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            new NetworkListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
         }
        return view;
    }

    private void findView(View view) {
        networkList = new ArrayList<>();
        lvNetwork = view.findViewById(R.id.lvNetwork);
        tvNoFound = view.findViewById(R.id.tvNoFound);
    }

    private class NetworkListTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> KeyParams = new HashMap();
            // The user id goes under Constants.unique_id, not the user_unique_id key that the
            // report requests in the other fragments use.
            KeyParams.put(Constants.unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.check_network, KeyParams);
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
                        // A fresh list, so rows from an earlier response never mix in.
                        networkList = new ArrayList<>();
                        JSONArray data = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < data.length(); i++) {
                            networkList.add(data.getJSONObject(i));
                        }

                        // This constructor form also receives the fragment itself, but not the
                        // boolean that AdvanceNetworkFragment passes.
                        adapter = new NetworkAdapter(mainActivity, networkList,NetworkFragment.this);
                        lvNetwork.setAdapter(adapter);

                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This also runs after JSON errors. Zero rows, whether from a refusal, a bad
                // response or an empty array, show tvNoFound.
                if (networkList.size() > 0) {
                    lvNetwork.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                } else {
                    lvNetwork.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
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
