/*
 * Lets the user send a help message and shows the history of earlier messages in a list, with a
 * placeholder text when there are none. On creation and on each refresh tap,
 * GetHelpHistoryOperation posts the user id in the background and rebuilds the list from the
 * response. A tap on the send icon stores the typed text in the Help field, and helpSendOperation
 * reads that field when it builds its request. Both tasks share the helpHistoryList and adapter
 * fields and touch views only in onPostExecute, which runs on the UI thread.
 */
package com.dalvonia.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvonia.R;
import com.dalvonia.adapter.HelpHistoryAdapter;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.HomeWatcher;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivHelp;
    private EditText etHelp;
    /**
     * Filled in onClick on the UI thread just before helpSendOperation starts, and read later by
     * that task's doInBackground as the description parameter.
     */
    private String Help = "";
    /**
     * Replaced with a new list on every successful response instead of being cleared, so an
     * adapter built earlier is not handed the fresh list.
     */
    private ArrayList<JSONObject> helpHistoryList;
    /**
     * Stays null until the first non-empty history load or the first successful send;
     * helpSendOperation checks it to decide between building an adapter and appending to the
     * existing one.
     */
    private HelpHistoryAdapter adapter = null;
    private ListView lvHelpHistory;
    private TextView tvNoFound;
    private LinearLayout banner1;
    /**
     * Created and started in homeButtonClick and stopped in onDestroy, so onCreate must call
     * homeButtonClick before anything can destroy the activity.
     */
    private HomeWatcher mHomeWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        this.setTitle(getString(R.string.Help));
        // Must run before any early exit, because onDestroy calls stopWatch on the watcher this
        // creates.
        homeButtonClick();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();

        Utils.FullScreenAdLoad(1, getApplicationContext());
        Utils.BannerAdLoad(1, banner1, getApplicationContext());

        // With no network, no request is made and the list keeps the empty state set up in
        // findViews.
        if (Utils.isNetworkAvailable(HelpActivity.this, true)) new GetHelpHistoryOperation().execute();
    }

    private void findViews() {
        // Starts as an empty list so the history is never null before the first response arrives.
        helpHistoryList = new ArrayList<>();
        lvHelpHistory = findViewById(R.id.lvHelpHistory);
        banner1 = findViewById(R.id.banner1);
        tvNoFound = findViewById(R.id.tvNoFound);
        ivHelp = findViewById(R.id.ivHelp);
        etHelp = findViewById(R.id.etHelp);
        ivHelp.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.checkFullscreen = true;
        Utils.onCloseMethod();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.checkFullscreen = false;
        mHomeWatcher.stopWatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The flags are reset only when the pause comes from the screen turning off, not when
        // another activity simply covers this one.
        boolean isScreenOn = powerManager.isScreenOn();

        if (!isScreenOn) {
            if (Utils.isImpressionRun) {
                Utils.isImpressionRun = false;
                Utils.impressionSecond = 1;
            }
            Utils.goHomeScreen();
        }
    }

    /* Watches the home button and leaves to the home screen */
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home, menu);
        final MenuItem refreshItem = menu.findItem(R.id.refreshActionButton);
        ImageButton ibtnRefresh = MenuItemCompat.getActionView(refreshItem)
                .findViewById(R.id.ibtnRefresh);
        ibtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the same history load as onCreate, replacing the shown list with a fresh
                // copy from the server.
                if (Utils.isNetworkAvailable(HelpActivity.this, true))
                    new GetHelpHistoryOperation().execute();
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard for any click routed here, before the view check.
        Utils.keyBoardHide(ivHelp, HelpActivity.this);
        if (view == ivHelp) {
            Help = etHelp.getText().toString();
            // Empty input shows a hint toast and sends nothing; whitespace-only text is not empty
            // and is still sent.
            if (Help.isEmpty()) {
                Utils.ShowToast(getString(R.string.enter_help));
            } else {
                Utils.hideKeyBoard(etHelp, HelpActivity.this);
                // Help has already been set, so the task sends exactly the text read on this
                // line's click.
                if (Utils.isNetworkAvailable(HelpActivity.this, true)) new helpSendOperation().execute();
            }
        }
    }

    /**
     * Loads the full help history for the stored user id and replaces whatever the list shows.
     */
    private class GetHelpHistoryOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(HelpActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            String result = Utils.ResponsePostMethod(Constants.report, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    // Reset before parsing so that a failed parse, a false flag or a missing data
                    // array all leave an empty list, which then shows the placeholder.
                    helpHistoryList = new ArrayList<JSONObject>();
                    JSONObject Response = new JSONObject(result);
                    // The flag is compared as the string "true", so a JSON boolean true also
                    // matches because getString converts it to text.
                    if (Response.getString(Constants.flag).equals("true")) {
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jNotiArr.length(); i++) {
                            helpHistoryList.add(jNotiArr.getJSONObject(i));
                        }
                    } else {
                        Utils.ShowToast(Response.getString(Constants.message));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (helpHistoryList.size() > 0) {
                    adapter = new HelpHistoryAdapter(getApplicationContext(), helpHistoryList);
                    lvHelpHistory.setAdapter(adapter);
                    lvHelpHistory.setVisibility(View.VISIBLE);
                    tvNoFound.setVisibility(View.GONE);
                    // Posted so the selection runs after the list has taken its new adapter; for
                    // three entries it selects index 2, the newest at the bottom.
                    lvHelpHistory.post(new Runnable() {
                        @Override
                        public void run() {
                            lvHelpHistory.setSelection(adapter.getCount() - 1);
                        }
                    });
                } else {
                    lvHelpHistory.setVisibility(View.GONE);
                    tvNoFound.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the stored Help text as a new message and adds the server's returned entries to the
     * list on success.
     */
    private class helpSendOperation extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.pdialog(HelpActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> KeyParams = new HashMap<>();
            KeyParams.put(Constants.user_unique_id, Preferences.getUserId());
            KeyParams.put(Constants.description, Help);
            String result = Utils.ResponsePostMethod(Constants.add, KeyParams);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Utils.pdialog_dismiss();
                try {
                    JSONObject Response = new JSONObject(result);
                    if (Response.getString(Constants.flag).equals("true")) {
                        // Holds only the entries returned by this response, not the history loaded
                        // earlier.
                        helpHistoryList = new ArrayList<JSONObject>();
                        JSONArray jNotiArr = Response.getJSONArray(Constants.data);
                        for (int i = 0; i < jNotiArr.length(); i++) {
                            helpHistoryList.add(jNotiArr.getJSONObject(i));
                        }
                        // With no history shown yet, the adapter is built from the returned
                        // entries; otherwise they are appended after the rows already displayed.
                        if (adapter == null) {
                            adapter = new HelpHistoryAdapter(getApplicationContext(), helpHistoryList);
                            lvHelpHistory.setAdapter(adapter);
                        } else {
                            adapter.addAll(helpHistoryList);
                        }
                        // Scrolls to the last row so the newly sent message is in view.
                        lvHelpHistory.post(new Runnable() {
                            @Override
                            public void run() {
                                lvHelpHistory.setSelection(adapter.getCount() - 1);
                            }
                        });
                        lvHelpHistory.setVisibility(View.VISIBLE);
                        tvNoFound.setVisibility(View.GONE);
                        // The input is cleared only on success, so after a failed send the typed
                        // text stays for another try.
                        etHelp.setText("");
                    } else {
                        // A false flag leaves the list and adapter unchanged and only shows the
                        // server's message.
                        Utils.ShowToast(Response.getString(Constants.message));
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
