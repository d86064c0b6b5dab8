/*
 * Shows a fixed list of prepaid operator names and opens RechargeRequestActivity with the name
 * that was tapped. No request is made: onCreateView binds prepaidOperator to the list view through
 * MobileAdapter and attaches the click handler. The lifecycle methods only set and clear
 * Utils.checkFullscreen.
 */
package com.dalvonia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.activity.RechargeRequestActivity;
import com.dalvonia.adapter.MobileAdapter;
import com.dalvonia.utils.Utils;

public class RechargeFragment extends Fragment implements View.OnClickListener {

    private ListView lvRecharge;
    private TextView tvNoFound;

    /**
     * The array order is both the display order and the lookup order, so position 0 sends the
     * first name. Reordering it changes which name each row sends.
     */
    private String[] prepaidOperator = new String[]{"VODAFONE", "IDEA", "AIRTEL", "AIRCEL", "BSNL", "LOOP",
                                                    "MTS", "TATAINDICOM", "TATADOCOMO", "UNINOR", "VIDEOCON",
                                                    "VIRGINGSM", "VIRGINCDMA", "RELIANCECDMA", "RELIANCEGSM"};

    public RechargeFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the wallet layout, which is why findViews looks up the list under lvWallet.
        View view = inflater.inflate(R.layout.fragment_wallet, container,
                false);

        findViews(view);

        MobileAdapter adapter = new MobileAdapter(getActivity(), prepaidOperator);
        lvRecharge.setAdapter(adapter);

        lvRecharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                Intent i = new Intent(getActivity(), RechargeRequestActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The name is passed under the "OperatorName" key, and RechargeRequestActivity
                // must read it under that same key.
                i.putExtra("OperatorName", prepaidOperator[position]);
                startActivity(i);
            }
        });

        return view;
    }

    private void findViews(View rootView) {
        lvRecharge = rootView.findViewById(R.id.lvWallet);
        tvNoFound = rootView.findViewById(R.id.tvNoFound);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
    }

    public void onClick(View v) {
    }

}
