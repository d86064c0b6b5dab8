/*
 * Shows one offer passed in as a JSON string extra, loads ads into the screen, and opens the
 * offer's URL when the install button is pressed. It shares static state in Utils: it stores the
 * offer's package name there, sets checkFullscreen while this screen is alive, and resets the
 * impression flag and counter when the Home button is pressed or the screen turns off. The
 * HomeWatcher started in onCreate is stopped in onDestroy.
 */
package com.dalvonia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvonia.FireWalletApplication;
import com.dalvonia.R;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.HomeWatcher;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferDetailActivity extends AppCompatActivity implements View.OnClickListener {

  private LinearLayout banner1;
  private TextView tvOfferTitle, tvOfferDesc, tvAmount;
  private Button btnInstall;
  private ImageView ivLogo;
  private String playStoreUrl = "", packageName = "";
  private FireWalletApplication application;
  private DisplayImageOptions options;
  private ImageLoader imageLoader;
  private HomeWatcher mHomeWatcher;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offer_detail);
    setTitle(getString(R.string.OfferDetail));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    findViews();

    // Both ad loads pass 2 and the application context.
    Utils.FullScreenAdLoad(2, getApplicationContext());
    Utils.BannerAdLoad(2, banner1, getApplicationContext());
    homeButtonClick();
    offerData();
  }

  private void findViews() {
    imageLoader = ImageLoader.getInstance();
    application = (FireWalletApplication) getApplicationContext();
    options = application.getAdapterImageOptions(R.drawable.icon_splash);
    banner1 = findViewById(R.id.banner1);
    ivLogo = findViewById(R.id.ivLogo);
    tvAmount = findViewById(R.id.tvAmount);
    tvOfferTitle = findViewById(R.id.tvOfferTitle);
    tvOfferDesc = findViewById(R.id.tvOfferDesc);
    btnInstall = findViewById(R.id.btnInstall);
    btnInstall.setOnClickListener(this);
  }


  private void offerData() {
    try {
      // The "offer" extra must be a JSON string; a missing key stops at that line, so fields set
      // before it keep their values and playStoreUrl and packageName can stay "".
      JSONObject offerObj = new JSONObject(getIntent().getStringExtra("offer"));
      tvOfferTitle.setText(offerObj.getString(Constants.app_name));
      tvOfferDesc.setText(offerObj.getString(Constants.description));
      tvAmount.setText(getString(R.string.rs) + offerObj.getString(Constants.amount));
      btnInstall.setText(getString(R.string.InstallGet) + " " + getString(R.string.rs) + offerObj.getString(Constants.amount));
      // logo_url is appended to Constants.MainUrl, with the splash icon as the loader's
      // placeholder.
      imageLoader.displayImage(Constants.MainUrl + offerObj.getString(Constants.logo_url), ivLogo, options);
      playStoreUrl = offerObj.getString(Constants.url);
      packageName = offerObj.getString(Constants.package_name);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    @SuppressWarnings("deprecation")
    PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // Only a screen-off pause resets impressions and goes home; an ordinary pause does nothing
    // here.
    boolean isScreenOn = powerManager.isScreenOn();
    if (!isScreenOn) {
      if (Utils.isImpressionRun) {
        // Stopping a running impression sets impressionSecond back to 1; the same reset runs in
        // both Home listeners.
        Utils.isImpressionRun = false;
        Utils.impressionSecond = 1;
      }
      Utils.goHomeScreen();
    }
  }

  private void homeButtonClick() {
    mHomeWatcher = new HomeWatcher(getApplicationContext());
    mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
      @Override
      public void onHomePressed() {
        if (Utils.isImpressionRun) {
          Utils.isImpressionRun = false;
          Utils.impressionSecond = 1;
        }
        Utils.goHomeScreen();
      }

      @Override
      public void onHomeLongPressed() {
        if (Utils.isImpressionRun) {
          Utils.isImpressionRun = false;
          Utils.impressionSecond = 1;
        }
        Utils.goHomeScreen();
      }
    });
    mHomeWatcher.startWatch();
  }

  @Override
  public void onClick(View v) {
    if (v == btnInstall) {
      // The package name goes into shared Utils state before the URL is opened.
      Utils.package_name = packageName;
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(playStoreUrl));
      startActivity(i);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Utils.onCloseMethod();
    // The banner is hidden only when both key1 and key2, stored at login, are empty.
    if (Preferences.getKey1().isEmpty() && Preferences.getKey2().isEmpty()) {
      banner1.setVisibility(View.GONE);
    }

    Utils.checkFullscreen = true;
  }


  @Override
  public void onDestroy() {
    super.onDestroy();
    Utils.checkFullscreen = false;
    // Pairs with startWatch in homeButtonClick, so the listener stops with this screen.
    mHomeWatcher.stopWatch();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // action bar up button clicked; close this screen
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }
}
