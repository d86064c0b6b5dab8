/*
 * Inflates the about layout and raises the shared Utils.checkFullscreen flag on resume, so an
 * interstitial that finishes loading may show over it, lowering the flag again on destroy.
 */
package com.dalvonia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvonia.R;
import com.dalvonia.utils.Utils;

/**
 * Shows the about text.
 */
public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.checkFullscreen = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lowered on destroy, not on pause, so the flag stays true while this fragment is paused
        // but still alive.
        Utils.checkFullscreen = false;
    }
}
