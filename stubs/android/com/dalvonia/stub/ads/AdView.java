/*
 * Stand-in for the ad network's banner and native ad views, which can't be had here: a plain
 * placeholder that shows its ad unit id, loads nothing from any network, and on a click tells its
 * listener and opens the ad's page (AdActivity), as a real ad opens the advertiser's page.
 */
package com.dalvonia.stub.ads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {

    public interface AdListener {
        void onAdClicked();
    }

    public AdView(Context context, String unitId, boolean nativeAd) {
        super(context);
        final String unit = unitId;
        setText((nativeAd ? "Native ad · " : "Ad · ") + unitId);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(nativeAd ? Color.rgb(0x6a, 0x1b, 0x9a) : Color.rgb(0x37, 0x47, 0x4f));
        setPadding(16, nativeAd ? 48 : 16, 16, nativeAd ? 48 : 16);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked();
                }
                AdActivity.open(getContext(), unit);
            }
        });
    }

    private AdListener listener;

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
