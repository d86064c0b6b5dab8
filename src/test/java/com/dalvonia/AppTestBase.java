package com.dalvonia;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvonia.activity.HomeActivity;
import com.dalvonia.activity.LoginActivity;
import com.dalvonia.stub.BackendServer;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh stand-in backend (seeded from stubs/server) with Constants.MainUrl on
 * it, and a device as the start gives it: permissions granted, an IMEI.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String ASHA_MOBILE = "9000000001";
    protected static final String ASHA_PASSWORD = "asha123";

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackendAndDevice() throws Exception {
        server = BackendServer.start();
        Constants.MainUrl = server.url();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS);
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // Utils' static state outlives a test in Robolectric's sandbox
        Utils.otpFatchScreen = "";
        Utils.package_name = "";
        Utils.isInstall = false;
        Utils.isImpressionRun = false;
        Utils.impressionSecond = 1;
        Utils.checkFullscreen = false;
        Utils.active_version_code = 0;
        Utils.download_status = false;
    }

    @After
    public void stopBackend() {
        Utils.pdialog_dismiss();
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, for ten seconds at most. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int step = 0; step < 500; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next activity the app started of that class (others, such as ads, are passed over). */
    protected Intent startedIntent(Class<? extends Activity> screen) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Waits until the app starts that activity, and launches it as the system would. */
    protected <T extends Activity> T opened(final Class<T> screen) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = startedIntent(screen);
                return found[0] != null;
            }
        });
        return launch(screen, found[0]);
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected boolean toastShown(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /** Logs in through the Login screen and returns the Home screen it opens. */
    protected HomeActivity login(String mobile, String password) throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, R.id.etMobileNo, mobile);
        type(login, R.id.etPassword, password);
        click(login, R.id.ivLogin);
        HomeActivity home = opened(HomeActivity.class);
        assertNotNull(home);
        return home;
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The OTP in the last SMS the backend sent to that mobile. */
    protected String otp(String mobile) {
        return server.lastSms(mobile).replaceAll("\\D", "");
    }

    /** Taps the drawer item with that label as a user does, and returns its cell. */
    protected View drawer(HomeActivity home, int label) {
        GridView grid = home.findViewById(R.id.gvDrawerMenu);
        for (int position = 0; position < grid.getCount(); position++) {
            if (home.getString(label).equals(grid.getItemAtPosition(position))) {
                View cell = grid.getAdapter().getView(position, null, grid);
                grid.performItemClick(cell, position, 0);
                idle(100);
                return cell;
            }
        }
        throw new AssertionError("no drawer item " + home.getString(label));
    }

    /**
     * Answers the screen's last permission request with these results, the system still showing
     * its prompt for them or not (after "don't ask again"); true when the screen asks once more.
     */
    protected boolean asksAgain(Activity screen, boolean promptShows, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        for (String permission : asked.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, promptShows);
        }
        // delivered as the system's permission screen returns it, which ends the pending request
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode,
                Activity.RESULT_OK, answer);
        return shadowOf(screen).getLastRequestedPermission() != asked;
    }

    /** The stored user's earnings as the backend keeps them (Credit/Earned_Histry). */
    protected JSONObject earned() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.user_unique_id, Preferences.getUserId());
        return new JSONObject(Utils.ResponsePostMethod(Constants.Earned_Histry, params)).getJSONObject(Constants.data);
    }
}
