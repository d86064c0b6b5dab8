/*
 * Exercises Home's drawer, offers, network, notifications, support and about screens through the
 * base's login and backend helpers. Most tests log in, tap a drawer item, then inspect the
 * fragment in Home's content frame through content and view, with list and offers waiting until an
 * adapter has been filled from the backend. The install helper walks an offer from the grid to its
 * detail screen, captures the store intent, then reports the package installed by a targeted
 * broadcast; Utils.isInstall is set while that credit is in progress and cleared after. back sends
 * a full key press and idles so fragment changes settle before the next check.
 */
package com.dalvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvonia.activity.HelpActivity;
import com.dalvonia.activity.HomeActivity;
import com.dalvonia.activity.OfferDetailActivity;
import com.dalvonia.activity.SplashActivity;
import com.dalvonia.fragment.AdvanceNetworkFragment;
import com.dalvonia.fragment.NetworkFragment;
import com.dalvonia.fragment.NotificationFragment;
import com.dalvonia.fragment.OfferFragment;
import com.dalvonia.receiver.PackageAddedReceiver;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeScreensTest extends AppTestBase {

    /** The drawer's items but Logout, in order. */
    private static final int[] TITLES = {R.string.Offer, R.string.OfferHistory, R.string.MyAccount, R.string.Network,
            R.string.Recharge, R.string.RechargeHistory, R.string.WalletTransfer, R.string.WalletHistory,
            R.string.DownloadReport, R.string.Notifications, R.string.Support, R.string.AboutUs};

    @Test
    public void eachDrawerItemOpensItsScreenAndBackReturnsToOfferThenCloses() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        // Starts at 1 because TITLES[0] is Offer, the screen Home already shows; every other item
        // must title Home with its label, and one Back must return to the offer fragment.
        for (int i = 1; i < TITLES.length; i++) {
            drawer(home, TITLES[i]);
            assertEquals(app.getString(TITLES[i]), home.getTitle());
            back(home);
            assertEquals(app.getString(R.string.Offer), home.getTitle());
            assertTrue(content(home) instanceof OfferFragment);
        }
        drawer(home, R.string.Offer);
        assertEquals(app.getString(R.string.Offer), home.getTitle());
        DrawerLayout drawerLayout = home.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once, so the next Back only
        // closes it and Home keeps running.
        drawerLayout.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        waitFor(() -> {
            // Each poll steps the drawer's closing slide by one frame.
            drawerLayout.computeScroll(); // a frame of the drawer's closing slide, which Robolectric does not draw
            return !drawerLayout.isDrawerOpen(GravityCompat.START);
        });
        assertFalse(home.isFinishing());
        // With the drawer closed and Offer shown, this Back is the one that finishes Home.
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theServersSettingsShowTheUpdateDialogOrTheStoreInstallPrompt() throws Exception {
        login(ASHA_MOBILE, ASHA_PASSWORD);
        // With the seeded settings a restarted app shows no dialog that has a message view.
        start();
        assertNull(dialogMessage());
        // A version_code of 2 makes Splash show the update dialog.
        setting("version_code", 2);
        start();
        assertTrue(dialogMessage().startsWith("Please Update"));
        // download_status true switches it to the download prompt.
        setting("download_status", true);
        start();
        assertTrue(dialogMessage().startsWith("Please Download"));
        // Recording an installer package for the app turns the prompt back to the update one.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        start();
        assertTrue(dialogMessage().startsWith("Please Update"));
    }

    @Test
    public void installingAnOfferOpensItsStorePageCreditsItAndTheListReloadsWithoutIt() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        GridView offers = offers(home);
        // The backend seeds three offers; once one is installed and credited the grid reloads with
        // two.
        assertEquals(3, offers.getAdapter().getCount());
        Intent store = install(home, 0);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.quizgame"), store.getData());
        assertEquals("com.example.quizgame", Utils.package_name);
        // The grid reloads on its own after the credit, so the wait for two rows shows the
        // installed offer was dropped.
        waitFor(() -> offers.getAdapter().getCount() == 2);
        // isInstall is cleared once the credit has finished.
        assertFalse(Utils.isInstall);
    }

    @Test
    public void onlyTheOpenedOfferIsCreditedAndOnlyOnce() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        install(home, 1);
        waitFor(() -> !Utils.isInstall);
        // The pool's task count taken before the broadcasts lets the wait below know that at least
        // one task they started has finished.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long before = tasks.getTaskCount();
        app.sendBroadcast(packageAdded("com.example.photoeditor"));
        app.sendBroadcast(packageAdded("com.example.dailynews"));
        // A wrongful credit would thus have reached the backend before earned() is read.
        waitFor(() -> tasks.getCompletedTaskCount() >= before + 1);
        assertFalse(Utils.isInstall);
        // The download_app total must show only the credit from the install above, none from the
        // two later broadcasts.
        assertEquals("3.5", earned().getString(Constants.download_app));
    }

    @Test
    public void theCreditShowsInOfferHistoryDownloadReportAndMyAccount() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.OfferHistory);
        // Before any install the offer history shows its empty view.
        waitFor(() -> shown(view(home, R.id.tvNoFound)));
        back(home);
        install(home, 0);
        drawer(home, R.string.OfferHistory);
        assertEquals("Quiz Game", row(list(home, R.id.lvOfferHistory), 0, R.id.tvOfferTitle));
        // The amount cell is the rupee symbol, a line break and the credited 5.
        assertEquals(app.getString(R.string.rs) + "\n5", row(list(home, R.id.lvOfferHistory), 0, R.id.tvAmount));
        drawer(home, R.string.DownloadReport);
        assertEquals("Quiz Game", row(list(home, R.id.lvAdsApp), 0, R.id.tvOfferTitle));
        drawer(home, R.string.MyAccount);
        // The main balance sums the download credit, extra earning and invitation: 5 + 500 + 20 =
        // 525, with recharge and wallet transfer still 0.
        waitFor(() -> ((TextView) view(home, R.id.tvMainBalance)).getText().toString().equals("₹525.00"));
        assertEquals("₹5.00", ((TextView) view(home, R.id.tvDownloadApp)).getText().toString());
        assertEquals("₹500.00", ((TextView) view(home, R.id.tvExtraEarning)).getText().toString());
        assertEquals("₹20.00", ((TextView) view(home, R.id.tvInvitation)).getText().toString());
        assertEquals("₹0.00", ((TextView) view(home, R.id.tvRecharge)).getText().toString());
        assertEquals("₹0.00", ((TextView) view(home, R.id.tvWalletTransfer)).getText().toString());
    }

    @Test
    public void networkListsTheReferredAndAMembersOwnNetworkStacksOverItUntilBack() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.Network);
        ListView members = list(home, R.id.lvNetwork);
        assertEquals(2, members.getAdapter().getCount());
        assertEquals("Meena", row(members, 1, R.id.tvName));
        // Tapping the second member leaves NetworkFragment in place; tapping the first stacks an
        // AdvanceNetworkFragment holding that member's own list.
        tapRow(members, 1);
        idle(100);
        assertTrue(content(home) instanceof NetworkFragment);
        tapRow(members, 0);
        waitFor(() -> content(home) instanceof AdvanceNetworkFragment);
        ListView kirans = content(home).getView().findViewById(R.id.lvNetwork);
        assertEquals("Kiran", row(kirans, 0, R.id.tvName));
        // Back pops the stacked list and restores the Network title.
        back(home);
        assertTrue(content(home) instanceof NetworkFragment);
        assertEquals(app.getString(R.string.Network), home.getTitle());
        tapRow(members, 0);
        waitFor(() -> content(home) instanceof AdvanceNetworkFragment);
        // the system recreates the stacked network from its saved state, without its list
        home.recreate();
        idle(100);
    }

    @Test
    public void notificationsListTheNewsAndAPushMessageOpensThem() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.Notifications);
        assertEquals("Wallet transfers are live", row(list(home, R.id.lvNotification), 1, R.id.tvTitle));
        // A message-receive broadcast with a message extra delivers a push, which the app must
        // post as a notification with that text.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "New offers today"));
        idle(100);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New offers today", shadowOf(notification).getContentText().toString());
        // Launching Home with the notification's saved intent is what a tap on it does: Home must
        // open on notifications, with Back going to offers.
        HomeActivity opened = launch(HomeActivity.class, shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(app.getString(R.string.Notifications), opened.getTitle());
        assertTrue(content(opened) instanceof NotificationFragment);
        back(opened);
        assertTrue(content(opened) instanceof OfferFragment);
    }

    @Test
    public void supportOpensHelpWhereTheUserAsksAndRefreshes() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.Support);
        view(home, R.id.btnHelp).performClick();
        HelpActivity help = opened(HelpActivity.class);
        ListView questions = help.findViewById(R.id.lvHelpHistory);
        // The backend seeds two earlier questions for this user.
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 2);
        // Sending with an empty question only toasts.
        click(help, R.id.ivHelp);
        assertTrue(toastShown(app.getString(R.string.enter_help)));
        type(help, R.id.etHelp, "Where is my install credit?");
        click(help, R.id.ivHelp);
        waitFor(() -> questions.getAdapter().getCount() == 3);
        assertEquals("Where is my install credit?", row(questions, 2, R.id.tvHelpQue));
        // A question posted straight to the backend, as from another phone, appears only after the
        // refresh button reloads the list: 3 + 1 = 4 rows.
        HashMap<String, String> other = new HashMap<>();
        other.put(Constants.user_unique_id, Preferences.getUserId());
        other.put(Constants.description, "Asked from another phone");
        Utils.ResponsePostMethod(Constants.add, other);
        help.findViewById(R.id.ibtnRefresh).performClick();
        waitFor(() -> questions.getAdapter().getCount() == 4);
    }

    @Test
    public void aboutUsShowsItsText() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        drawer(home, R.string.AboutUs);
        assertEquals(app.getString(R.string.about_us_text), ((TextView) view(home, R.id.tvAboutUs)).getText().toString());
    }

    /** Taps the offer, Install on its detail, then the system reports that package installed. */
    private Intent install(HomeActivity home, int position) throws Exception {
        GridView offers = offers(home);
        // The cell is built from the adapter, as drawer() does, and passed to the item click.
        offers.performItemClick(offers.getAdapter().getView(position, null, offers), position, 0);
        OfferDetailActivity detail = opened(OfferDetailActivity.class);
        // Pausing Home before Install and resuming it after the detail finishes mirrors the user
        // leaving Home for the store and coming back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        click(detail, R.id.btnInstall);
        Intent store;
        // Other started activities are skipped until the first ACTION_VIEW intent, the store page.
        do {
            store = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(store.getAction()));
        // Utils.package_name was set by Install, so the broadcast names the package the store
        // intent opened.
        app.sendBroadcast(packageAdded(Utils.package_name));
        // isInstall being set shows the receiver took the package; callers then wait for it to
        // clear.
        waitFor(() -> Utils.isInstall);
        detail.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        return store;
    }

    /**
     * The system's broadcast, named to the manifest's receiver: Robolectric registers manifest
     * receivers by their actions alone, so an implicit one with data would reach none.
     */
    private Intent packageAdded(String packageName) {
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // The manifest receiver must answer the implicit broadcast, so the explicit component set
        // below reaches a receiver the manifest really declares.
        assertEquals(PackageAddedReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
        return added.setComponent(new ComponentName(app, PackageAddedReceiver.class));
    }

    private GridView offers(HomeActivity home) throws Exception {
        GridView offers = home.findViewById(R.id.gvOffer);
        // Waits until the offers request has filled the grid's adapter.
        waitFor(() -> offers.getAdapter() != null);
        return offers;
    }

    /** Starts the app again as the logged-in user: Splash fetches the settings and opens Home. */
    private HomeActivity start() throws Exception {
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        HomeActivity home = opened(HomeActivity.class);
        idle(100);
        return home;
    }

    private void setting(String key, Object value) throws Exception {
        // The backend's settings object is changed in place, and the next Splash run reads the new
        // value.
        server.settings().put(key, value);
    }

    /**
     * Returns the message of the last shown dialog that is still showing and has a txtMessage
     * view, or null when none does; dismissed dialogs are skipped.
     */
    private static String dialogMessage() {
        String shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.txtMessage);
            if (message != null && dialog.isShowing()) {
                shown = message.getText().toString();
            }
        }
        return shown;
    }

    private void back(Activity activity) {
        // Both halves of the key press are sent, then the looper idles 100 ms so any fragment pop
        // has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    private static Fragment content(HomeActivity home) {
        // Returns null while no fragment has been added to the frame.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_contentframe);
    }

    private static View view(HomeActivity home, int id) {
        return content(home).getView().findViewById(id);
    }

    /** The shown screen's list, once its rows have arrived. */
    private ListView list(HomeActivity home, int id) throws Exception {
        // The view is looked up again on each poll because the shown fragment can change, and its
        // adapter appears only once rows arrive.
        waitFor(() -> view(home, id) != null && ((ListView) view(home, id)).getAdapter() != null);
        return (ListView) view(home, id);
    }

    private static String row(AdapterView<?> list, int position, int id) {
        // A fresh row built from the adapter works for positions the list has not laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int position) {
        // The click goes to the row's llytRowNetwork view, not through an item click on the list.
        list.getAdapter().getView(position, null, list).findViewById(R.id.llytRowNetwork).performClick();
    }
}
