/*
 * Shows a read-only summary of one wallet request. Every value comes from intent extras: the
 * wallet name, the mobile number, three rupee amounts and a logo URL, which the shared image
 * loader fetches. onCreate inflates the layout, sets the title and up button, and then calls
 * findViews. findViews has to run before the native ad call because it is what assigns
 * llytNativeAd. The up arrow just finishes the activity.
 */
package com.dalvonia.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.dalvonia.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WalletSummeryActivity extends AppCompatActivity {

    private TextView tvWalletName, tvMobileNo, tvAmount, tvAdminCharge, tvWalletTransfer;
    private ImageView ivWalletLogo;
    private FireWalletApplication application;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private LinearLayout llytNativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_summery);

        setTitle(getString(R.string.WalletRequest));
        // Assumes the activity theme supplies an action bar, since getSupportActionBar is
        // dereferenced directly.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();

        //.....Native Ad....
        Utils.NativeBannerAdLoad(2, llytNativeAd);
        //..................

        //..........Full Screen Ad.........
        Utils.FullScreenAdLoad(0, getApplicationContext());
        //..................................
    }

    private void findViews() {
        imageLoader = ImageLoader.getInstance();
        application = (FireWalletApplication) getApplicationContext();
        options = application.getAdapterImageOptions(R.drawable.icon_nofound);

        ivWalletLogo = findViewById(R.id.ivWalletLogo);
        tvWalletName = findViewById(R.id.tvWalletName);
        tvMobileNo = findViewById(R.id.tvMobileNo);
        tvAmount = findViewById(R.id.tvAmount);
        tvAdminCharge = findViewById(R.id.tvAdminCharge);
        tvWalletTransfer = findViewById(R.id.tvWalletTransfer);
        llytNativeAd = findViewById(R.id.llytNativeAd);

        // TextView shows an empty string when an extra is missing and getStringExtra returns null.
        tvWalletName.setText(getIntent().getStringExtra("WalletName"));
        tvMobileNo.setText(getIntent().getStringExtra("MobileNo"));
        // For WalletAmount "50" the view shows the rs string followed by "50". If the extra is
        // absent, Java string concatenation appends the text null instead.
        tvAmount.setText(getString(R.string.rs) + getIntent().getStringExtra("WalletAmount"));
        tvAdminCharge.setText(getString(R.string.rs) + getIntent().getStringExtra("transfer_charge"));
        tvWalletTransfer.setText(getString(R.string.rs) + getIntent().getStringExtra("transaction_amount"));
        // WalletLogo is used as a complete URL, unlike the offer adapters, which prefix
        // Constants.MainUrl.
        imageLoader.displayImage(getIntent().getStringExtra("WalletLogo"), ivWalletLogo, options);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home id is the action bar up arrow enabled in onCreate.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
