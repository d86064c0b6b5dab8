/*
 * Fetches a list from the server's select endpoint, shows it through a VideosAdapter or a
 * not-found text, and stores in preferences any key arrays the response carries. onCreateView
 * binds the views and, when online, starts NotificationOperation. Its background step posts a
 * fixed parameter map with no user data. Its UI-thread step rebuilds notificationList, sets the
 * adapter, saves the arrays and switches which view is visible.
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
import android.widget.Toast;

import com.dalvonia.R;
import com.dalvonia.adapter.VideosAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

    private ListView lvNotification;
    /**
     * Set in findViews and again at the start of each parse, so the size check in onPostExecute
     * always has a list.
     */
    private ArrayList<JSONObject> notificationList;
    private TextView tvNoFound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        findViews(view);

        if (Utils.isNetworkAvailable(getActivity(), true)) {
            new NotificationOperation().execute();
        }

        return view;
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

    private void findViews(View rootView) {

        notificationList = new ArrayList<>();
        lvNotification = rootView.findViewById(R.id.lvNotification);
        tvNoFound = rootView.findViewById(R.id.tvNoFound);
    }

    private class NotificationOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is closed first in onPostExecute, before parsing, so a bad response
            // cannot leave it open.
            Utils.pdialog(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {

            HashMap<String, String> KeyParams = new HashMap();
            // Unlike the other requests in this package, nothing user-specific is sent.
            KeyParams.put("", "");
            String result = Utils.ResponsePostMethod(Constants.select, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();

                try {
                    // Reset before parsing, so a response that fails to parse ends with an empty
                    // list and the not-found text.
                    notificationList = new ArrayList<>();
                    JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {

                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jNotiArr.length(); i++) {
                            notificationList.add(jNotiArr.getJSONObject(i));
                        }

                        VideosAdapter adapter = new VideosAdapter(getActivity(), notificationList);
                        lvNotification.setAdapter(adapter);

                    } else {
                        // Shown with a plain long Toast on the fragment's activity, not through
                        // Utils.ShowToast.
                        Toast.makeText(getActivity(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }

                    // The response may also carry key lists that are stored for later use
                    if (Response.has(Constants.key1)){
                        // Only key1's presence is checked. If key2, key3 or key4 is missing or not
                        // an array, getJSONArray throws and the inner catch takes over; setters
                        // that already ran have saved, and the later ones are skipped.
                        Preferences.setKey1(Response.getJSONArray(Constants.key1).toString());
                        Preferences.setKey2(Response.getJSONArray(Constants.key2).toString());
                        Preferences.setKey3(Response.getJSONArray(Constants.key3).toString());
                        Preferences.setKey4(Response.getJSONArray(Constants.key4).toString());
                    }

                    if (Response.has(Constants.key5)){
                        // The same pattern applies here: key6 is read only when key5 exists, and a
                        // missing key6 throws into the inner catch after key5 is saved.
                        Preferences.setKey5(Response.getJSONArray(Constants.key5).toString());
                        Preferences.setKey6(Response.getJSONArray(Constants.key6).toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Because the JSON catch sits inside, this check still runs, so rows added before
                // a failure in the key block are still shown.
                if (notificationList.size() > 0) {
                    lvNotification.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                } else {
                    lvNotification.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
