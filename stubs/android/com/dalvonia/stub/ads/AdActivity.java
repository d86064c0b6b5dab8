/*
 * Stand-in for the ad network's full-screen ad and an ad's landing page, which can't be had here:
 * a plain screen showing the ad unit id; Back closes it.
 */
package com.dalvonia.stub.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdActivity extends Activity {

    static void open(Context context, String unitId) {
        context.startActivity(new Intent(context, AdActivity.class).putExtra("unitId", unitId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView ad = new TextView(this);
        ad.setText("Ad · " + getIntent().getStringExtra("unitId"));
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4f));
        setContentView(ad);
    }
}
