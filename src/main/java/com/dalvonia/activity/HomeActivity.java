/*
 * Runs the main screen: a toolbar with a navigation drawer whose grid of tiles swaps fragments
 * into one content frame, plus full-screen and banner ads loaded through Utils at start and on
 * each menu choice. The first fragment depends on a launch extra, and navigation state is the
 * current fragment plus isBackFlag, which onCreate, onItemClick and onBackPressed update together
 * with makeFragmentVisible. The Home watcher is started in onCreate and stopped in onDestroy, so
 * the two calls must stay paired. On each resume it may hide the banner and checks for a store
 * install or a newer version. Logging out clears stored user data and restarts at LoginActivity in
 * a fresh task.
 */
package com.dalvonia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvonia.R;
import com.dalvonia.adapter.DrawerMenuAdapter;
import com.dalvonia.fragment.AboutUsFragment;
import com.dalvonia.fragment.AdsAppReportFragment;
import com.dalvonia.fragment.MyAccountFragment;
import com.dalvonia.fragment.NetworkFragment;
import com.dalvonia.fragment.NotificationFragment;
import com.dalvonia.fragment.OfferFragment;
import com.dalvonia.fragment.OfferHistoryFragment;
import com.dalvonia.fragment.RechargeFragment;
import com.dalvonia.fragment.RechargeHistoryFragment;
import com.dalvonia.fragment.SupportFragment;
import com.dalvonia.fragment.WalletFragment;
import com.dalvonia.fragment.WalletHistoryFragment;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.HomeWatcher;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the grid's click listener, so onItemClick is the one entry point for
 * drawer navigation.
 */
public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Container that Utils.BannerAdLoad fills; onResume hides it when both stored ad key lists are
     * empty.
     */
    private LinearLayout banner1;
    private GridView gvDrawerMenu;
    /**
     * Holds the fragment last passed to makeFragmentVisible; each navigation creates a new
     * instance rather than reusing an old one.
     */
    private Fragment currentFragment;
    /**
     * menuName, menuIcon and menuBgColor are parallel arrays indexed by grid position, each with
     * 13 entries, so a new menu item needs a matching entry in all three.
     */
    private String[] menuName;
    private int[] menuIcon, menuBgColor;
    private SimpleDateFormat dateCheckFormat;
    /**
     * True while a screen other than Offer is showing; onBackPressed reads it to choose between
     * returning to Offer and finishing.
     */
    private Boolean isBackFlag = false;
    /**
     * Created and started in homeButtonClick; onDestroy calls stopWatch on it, so it must be set
     * before the activity can be destroyed.
     */
    private HomeWatcher mHomeWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Calling syncState after registering the toggle makes the toolbar icon match the drawer's
        // current open or closed state.
        toggle.syncState();

        // Runs before the drawer menu is built so the watcher exists even if later setup fails.
        homeButtonClick();
        banner1 = findViewById(R.id.banner1);
        gvDrawerMenu = findViewById(R.id.gvDrawerMenu);
        // gvDrawerMenu must already be found, since DrawerMenuCode sets its adapter and listener.
        DrawerMenuCode();

        String actionTitle = "";
        // An extra of "notification" opens the notification list and sets isBackFlag so Back leads
        // to Offer; any other value opens Offer with the flag left false.
        if (getIntent().getStringExtra("isFromNotification").equals("notification")) {
            actionTitle = getString(R.string.Notifications);
            isBackFlag = true;
            currentFragment = new NotificationFragment();
        } else {
            actionTitle = getString(R.string.Offer);
            currentFragment = new OfferFragment();
        }

        setTitle(actionTitle);
        // The yyyyMMdd pattern gives an eight-digit day stamp, so two launches on the same day
        // produce the same string.
        dateCheckFormat = new SimpleDateFormat("yyyyMMdd");
        String currentDate = dateCheckFormat.format(new Date());
        // Stores today's stamp only when none is saved, so the value keeps the first launch day
        // rather than the latest one.
        if (Preferences.getRatingDateDialog().equals(""))
            Preferences.setRatingDateDialog(currentDate);

        makeFragmentVisible(currentFragment, actionTitle);

        // Both ad loaders get index 0, the same pair the Offer menu entry uses.
        Utils.FullScreenAdLoad(0, this);
        Utils.BannerAdLoad(0, banner1, getApplicationContext());
    }

    private void DrawerMenuCode() {
        menuName = new String[]{getString(R.string.Offer), getString(R.string.OfferHistory),
                getString(R.string.MyAccount), getString(R.string.Network),
                getString(R.string.Recharge), getString(R.string.RechargeHistory),
                getString(R.string.WalletTransfer), getString(R.string.WalletHistory),
                getString(R.string.DownloadReport), getString(R.string.Notifications),
                getString(R.string.Support), getString(R.string.AboutUs),
                getString(R.string.Logout)};

        menuBgColor = new int[]{R.color.red, R.color.green, R.color.orange,
                R.color.purple, R.color.green1, R.color.black,
                R.color.blue, R.color.darkgreen, R.color.colorAccent,
                R.color.pink, R.color.Maroon, R.color.OrangeRed,
                R.color.Sienna};

        menuIcon = new int[]{R.drawable.icon_offer1, R.drawable.icon_offer_history, R.drawable.icon_my_account,
                R.drawable.icon_network, R.drawable.icon_recharge, R.drawable.icon_offer_history,
                R.drawable.icon_wallet, R.drawable.icon_offer_history, R.drawable.icon_offer_history,
                R.drawable.icon_notification, R.drawable.icon_support, R.drawable.icon_aboutus,
                R.drawable.icon_logout};

        // The adapter receives all three arrays and pairs them by position to draw each tile.
        DrawerMenuAdapter adapter = new DrawerMenuAdapter(HomeActivity.this, menuName, menuIcon, menuBgColor);
        gvDrawerMenu.setAdapter(adapter);
        gvDrawerMenu.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // Hides the banner only when both key lists are empty; this method never makes it visible
        // again.
        if (Preferences.getKey1().isEmpty() && Preferences.getKey2().isEmpty()) {
            banner1.setVisibility(View.GONE);
        }
        // Runs on every resume, so the download or update prompt reappears each time the activity
        // returns to the front.
        updateAppAndPlaystoreAppDownloadDialog();
        Utils.onCloseMethod();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause with the screen off is treated like a Home press: the impression timer is
        // stopped and reset to 1 before Utils.goHomeScreen.
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        if (!isScreenOn) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = false;
                Utils.impressionSecond = 1;
            }
            Utils.goHomeScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHomeWatcher.stopWatch();
    }

    private void homeButtonClick() {
        // Short and long Home presses take the same path, stopping a running impression timer and
        // resetting it to 1 before Utils.goHomeScreen, matching the screen-off case in onPause.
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

    private void updateAppAndPlaystoreAppDownloadDialog() {

        // Stays 0 when the package lookup fails, so any positive Utils.active_version_code then
        // triggers the update dialog.
        int current_version_code = 0;
        try {
            current_version_code = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A copy not installed from the store, with download_status set, is sent to download the
        // app and the version check is skipped; otherwise the dialog appears only when the
        // installed code is lower, e.g. 12 against 14 prompts while 14 against 14 does not.
        if (!Utils.isDownloadFromStore(this) && Utils.download_status) {
            Utils.DownloadApplication(this);
        } else if (current_version_code < Utils.active_version_code && current_version_code != Utils.active_version_code) {
            // Utils.is_hard_update is passed through unchanged and decides what kind of update
            // dialog is shown.
            Utils.showUpdateDialog(this, Utils.is_hard_update, "Please Update the " + getString(R.string.app_name) + ", to the latest version. Thanks for your support!", "Update");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closing the drawer consumes the press. Otherwise, Back from any screen but Offer goes to
        // Offer first. Only a Back press on Offer finishes the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (isBackFlag) {
            // Offer is rebuilt as a new fragment instead of popped from the back stack, because
            // makeFragmentVisible leaves only one entry there.
            currentFragment = new OfferFragment();
            makeFragmentVisible(currentFragment, getString(R.string.Offer));
            isBackFlag = false;
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keep the screen in portrait whichever way the device is turned
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tile's label text, not its position, picks the screen, so each label must equal its
        // string resource exactly, and a label matching no branch only closes the drawer.
        final TextView tvMenuName = v.findViewById(R.id.tvMenuName);

        // Set before the branches so that every screen except Offer and Logout counts as away from
        // Offer.
        isBackFlag = true;
        final String menuName = tvMenuName.getText().toString();

        Utils.keyBoardHide(tvMenuName, this);
        if (menuName.equals(getString(R.string.Offer))) {
            // Each branch passes its own pair of indexes to the full-screen and banner loaders,
            // and the pairs differ per entry, e.g. Wallet Transfer uses 0 and 5 while Network uses
            // 0 and 0.
            Utils.FullScreenAdLoad(0, this);
            Utils.BannerAdLoad(0, banner1, getApplicationContext());
            isBackFlag = false;
            currentFragment = new OfferFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.OfferHistory))) {
            Utils.FullScreenAdLoad(1, this);
            Utils.BannerAdLoad(1, banner1, getApplicationContext());
            currentFragment = new OfferHistoryFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.MyAccount))) {
            Utils.FullScreenAdLoad(2, this);
            Utils.BannerAdLoad(2, banner1, getApplicationContext());
            currentFragment = new MyAccountFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.Recharge))) {
            Utils.FullScreenAdLoad(3, this);
            Utils.BannerAdLoad(3, banner1, getApplicationContext());
            currentFragment = new RechargeFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.RechargeHistory))) {
            Utils.FullScreenAdLoad(4, this);
            Utils.BannerAdLoad(4, banner1, getApplicationContext());
            currentFragment = new RechargeHistoryFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.WalletTransfer))) {
            Utils.FullScreenAdLoad(0, this);
            Utils.BannerAdLoad(5, banner1, getApplicationContext());
            currentFragment = new WalletFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.WalletHistory))) {
            Utils.FullScreenAdLoad(1, this);
            Utils.BannerAdLoad(6, banner1, getApplicationContext());
            currentFragment = new WalletHistoryFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.DownloadReport))) {
            Utils.FullScreenAdLoad(3, this);
            // This banner call gets the activity as its context, where the other branches pass the
            // application context.
            Utils.BannerAdLoad(3, banner1, HomeActivity.this);
            currentFragment = new AdsAppReportFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.Support))) {
            Utils.FullScreenAdLoad(2, this);
            Utils.BannerAdLoad(7, banner1, getApplicationContext());
            currentFragment = new SupportFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.AboutUs))) {
            Utils.FullScreenAdLoad(3, this);
            Utils.BannerAdLoad(8, banner1, getApplicationContext());
            currentFragment = new AboutUsFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.Notifications))) {
            Utils.FullScreenAdLoad(4, this);
            Utils.BannerAdLoad(9, banner1, getApplicationContext());
            currentFragment = new NotificationFragment();
            makeFragmentVisible(currentFragment, menuName);
        } else if (menuName.equals(getString(R.string.Network))) {
            Utils.FullScreenAdLoad(0, this);
            Utils.BannerAdLoad(0, banner1, getApplicationContext());
            currentFragment = new NetworkFragment();
            makeFragmentVisible(currentFragment, menuName);
        }else if (menuName.equals(getString(R.string.Logout))) {
            // Logout clears the user id, details, balance and key slots 1 to 4, then starts
            // LoginActivity with CLEAR_TASK and NEW_TASK, which removes this task's activities so
            // Back cannot return here.
            isBackFlag = false;
            try {
                Preferences.setUserDetails("");
                Preferences.setUserId("");
                Preferences.setMainBalance("0");
                Preferences.setKey1("");
                Preferences.setKey2("");
                Preferences.setKey3("");
                Preferences.setKey4("");
                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after every branch, so the drawer closes whichever tile was tapped.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    private void makeFragmentVisible(Fragment fragment, String strName) {

        FragmentManager fragmentManager = getSupportFragmentManager();

        // popBackStack is asynchronous, so the count stays the same during the loop and one pop is
        // queued per entry; with two entries, two pops run before the replace, leaving just the
        // new entry.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        // The back stack entry takes the same name as the title, and the replace goes into the
        // single content frame.
        fragmentManager.beginTransaction().replace(R.id.nav_contentframe, fragment).addToBackStack(strName).commit();
        setTitle(strName);
    }

    private void LogoutDialog() {
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // The dialog is 90% of the screen width, e.g. a 1080-pixel-wide screen gives 972 pixels.
        int Width = (int) (displaymetrics.widthPixels * 0.90);

        final Dialog pDialog = new Dialog(HomeActivity.this, R.style.PauseDialog);
        pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_logout_account);
        // The size is set after setContentView, and the height wraps the layout's content.
        pDialog.getWindow().setLayout(Width, LinearLayout.LayoutParams.WRAP_CONTENT);
        pDialog.show();
        pDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final Button btnYes = pDialog.findViewById(R.id.btnYes);
        final Button btnNo = pDialog.findViewById(R.id.btnNo);
        final LinearLayout layout = pDialog.findViewById(R.id.lytLogout);

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // This path also clears key slots 5 and 6, which the drawer's Logout entry
                    // leaves in place, then starts LoginActivity in a cleared new task.
                    pDialog.cancel();
                    Preferences.setUserDetails("");
                    Preferences.setUserId("");
                    Preferences.setMainBalance("0");
                    Preferences.setKey1("");
                    Preferences.setKey2("");
                    Preferences.setKey3("");
                    Preferences.setKey4("");
                    Preferences.setKey5("");
                    Preferences.setKey6("");
                    Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the dialog leaves all stored user data untouched.
                pDialog.cancel();
            }
        });


    }

    /**
     * Fetches the main balance: shows a progress dialog on the UI thread, posts the stored user id
     * to the balance endpoint in the background, then parses the reply back on the UI thread and
     * saves the results in Preferences.
     */
    private class GetMainBalanceOperation extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(HomeActivity.this);
        }

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> KeyParams = new HashMap<>();
            // The endpoint gets exactly one parameter, the saved user id, under the
            // Constants.user_unique_id key.
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());

            String result = Utils.ResponsePostMethod(Constants.get_main_balance, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The progress dialog is dismissed before parsing, so it closes even when the
                // reply cannot be read.
                Utils.pdialog_dismiss();

                try {
                    JSONObject Response = new JSONObject(result);
                    // The flag is compared as the string "true"; on success the balance is saved
                    // with the R.string.rs text in front, otherwise the server message is shown as
                    // a long toast.
                    if (Response.getString(Constants.flag).equals("true")) {
                        Preferences.setMainBalance(getString(R.string.rs) + Response.getString(Constants.main_balance));
                    } else {
                        Toast.makeText(getApplicationContext(), Response.getString(Constants.message), Toast.LENGTH_LONG).show();
                    }
                    // The four key arrays are saved only when key1 is present, and key2 to key4
                    // are then read as required; if one is missing, the JSONException stops the
                    // sequence after the earlier slots have already been saved.
                    if (Response.has(Constants.key1)) {
                        Preferences.setKey1(Response.getJSONArray(Constants.key1).toString());
                        Preferences.setKey2(Response.getJSONArray(Constants.key2).toString());
                        Preferences.setKey3(Response.getJSONArray(Constants.key3).toString());
                        Preferences.setKey4(Response.getJSONArray(Constants.key4).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
