/*
 * Shows a network list handed in by the caller instead of fetching it, totals its users, and turns
 * the back key into a pop of the host activity's fragment back stack. The caller supplies the data
 * through setNetworkList before the view exists. onAttach keeps the host as a HomeActivity, which
 * onCreateView then uses for the adapter and the back-key handling.
 */
package com.dalvonia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalvonia.R;
import com.dalvonia.activity.HomeActivity;
import com.dalvonia.adapter.NetworkAdapter;
import com.dalvonia.utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceNetworkFragment extends Fragment {

    private ListView lvNetwork;
    /**
     * Starts as an empty list, so a fragment that never gets setNetworkList still builds an empty
     * adapter instead of failing.
     */
    private ArrayList<JSONObject> networkList = new ArrayList<>();
    private HomeActivity mainActivity;
    private NetworkAdapter adapter;

    /**
     * Sum over networkList of one plus each entry's user_count, built up in onCreateView.
     */
    int totalUser =0;

    /**
     * Must be called before the view is created, because onCreateView iterates the list directly.
     * A fragment the system recreates from saved state gets no call and shows an empty list.
     */
    public void setNetworkList(ArrayList<JSONObject> networkList) {
        this.networkList = networkList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not a HomeActivity.
        mainActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Declares an options menu; onCreateOptionsMenu adds no items of its own.
       setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_network, container, false);

        lvNetwork = view.findViewById(R.id.lvNetwork);

        // Each entry counts itself plus its own user_count
        for (int i = 0; i < networkList.size(); i++) {
            try {
                JSONObject jsonObj = networkList.get(i);
                int count =0;

                // A missing user_count and a JSON-null one both count as 0. For example, entries
                // with user_count 3, null and none give (3+1)+(0+1)+(0+1) = 6.
                if(jsonObj.has(Constants.user_count)){
                    if(jsonObj.isNull(Constants.user_count)){
                        count = 0;
                    }else{
                        count =     jsonObj.getInt(Constants.user_count);
                    }
                }else{
                    count =0;
                }

                totalUser = totalUser + count + 1;

            } catch (JSONException e) {
                // A user_count that is not an integer throws here; that entry adds nothing and the
                // loop goes on.
                e.printStackTrace();
            }
        }

        adapter = new NetworkAdapter(mainActivity, networkList,true,this);
        lvNetwork.setAdapter(adapter);


        // The key listener only fires while this view holds focus, which is why the view is made
        // focusable in touch mode and then requests focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP handles each back press once, not on both key down and
                // key up.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.d("Back Fragment==>", "" + mainActivity.getSupportFragmentManager().getBackStackEntryCount());
                    if (mainActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {

                        mainActivity.getSupportFragmentManager().popBackStack();
                        // Returning true consumes the event, so the activity's own back handling
                        // does not run. With an empty back stack, false is returned and the
                        // activity handles back as usual.
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }
}
