/*
 * Inflates the support layout and wires its Help button to start HelpActivity from the host
 * activity. Like AboutUsFragment, it raises Utils.checkFullscreen on resume and lowers it on
 * destroy.
 */
package com.dalvonia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonia.R;
import com.dalvonia.activity.HelpActivity;
import com.dalvonia.utils.Utils;

/**
 * Support: its Help button opens HelpActivity, the questions asked and their answers.
 */
public class SupportFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        view.findViewById(R.id.btnHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is the host activity, used as the Context for the explicit Intent;
                // the click can arrive only while this view is shown.
                startActivity(new Intent(getActivity(), HelpActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While true, FullScreenAdLoad's onAdLoaded shows the interstitial it loaded.
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only on destroy, so a paused but still alive fragment keeps letting a loaded ad
        // show.
        Utils.checkFullscreen = false;
    }
}
