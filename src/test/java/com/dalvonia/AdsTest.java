/*
 * Drives the app's ad screens through the shared test base: a login opens Home, whose banner and
 * full-screen ad come from stored ad keys, and the user's income is read back from the backend to
 * check what an ad click earned. The helpers income and returnTo wrap the base's earned() lookup
 * and a pause-then-resume of Home, which the tests use to stand for the user coming back from an
 * ad. The credited-ad test reads Utils.isImpressionRun and Utils.impressionSecond directly, so it
 * relies on the base resetting them before each test.
 */
package com.dalvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalvonia.activity.HelpActivity;
import com.dalvonia.activity.HomeActivity;
import com.dalvonia.activity.OfferDetailActivity;
import com.dalvonia.activity.RechargeRequestActivity;
import com.dalvonia.activity.WalletRequestActivity;
import com.dalvonia.stub.ads.AdActivity;
import com.dalvonia.utils.Constants;
import com.dalvonia.utils.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdsTest extends AppTestBase {

    /**
     * Each call posts a fresh request to the backend through earned() and returns the income field
     * of the stored user's earnings.
     */
    private double income() throws Exception {
        return earned().getDouble(Constants.income);
    }

    /**
     * The second test expects the impression run to end, and the credit to arrive, only after this
     * pause and resume.
     */
    private void returnTo(HomeActivity home) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
    }

    @Test
    public void aScreenWithAdKeysShowsItsAdsAndOneWithoutHidesTheBanner() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        LinearLayout banner = (LinearLayout) home.findViewById(R.id.banner1);
        assertTrue(shown(banner));
        assertEquals("Ad · banner-unit-1", ((TextView) banner.getChildAt(0)).getText().toString());
        Intent fullScreen = startedIntent(AdActivity.class);
        assertEquals("fullscreen-unit-1", fullScreen.getStringExtra("unitId"));

        // Blanking all four stored ad keys makes the next Home screen one with no ads: its banner
        // hidden and no full-screen ad started.
        for (String key : new String[]{"key1", "key2", "key3", "key4"}) {
            app.getSharedPreferences("FireWalletApplication", 0).edit().putString(key, "").commit();
        }
        HomeActivity withoutKeys = launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("isFromNotification", ""));
        assertFalse(shown(withoutKeys.findViewById(R.id.banner1)));
        // Idling 100 ms lets any delayed ad start be queued before the check.
        idle(100);
        // startedIntent drains the started-activity queue, and the first check already consumed
        // the earlier ad start, so null means no new ad screen was started.
        assertEquals(null, startedIntent(AdActivity.class));
    }

    @Test
    public void aClickedAdIsCreditedOnReturnAndTheHomeKeyCancelsIt() throws Exception {
        HomeActivity home = login(ASHA_MOBILE, ASHA_PASSWORD);
        LinearLayout banner = (LinearLayout) home.findViewById(R.id.banner1);
        double before = income();

        banner.getChildAt(0).performClick();
        assertNotNull(startedIntent(AdActivity.class));
        // The base resets the counter to 1, and three seconds of looper time bring it to 4.
        idle(3000);
        assertTrue(Utils.isImpressionRun);
        assertEquals(4, Utils.impressionSecond);
        returnTo(home);
        assertFalse(Utils.isImpressionRun);
        // The credit is 0.25 of income, polled with waitFor rather than read once.
        waitFor(() -> income() == before + 0.25);

        banner.getChildAt(0).performClick();
        // This broadcast with reason homekey is what the platform sends on a Home key press; the
        // app must stop the impression and start the home screen itself.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(100);
        assertFalse(Utils.isImpressionRun);
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        returnTo(home);
        // A real-time wait gives any late credit a chance to land, so the unchanged income shows
        // the cancelled click earned nothing.
        Thread.sleep(300);
        assertEquals(before + 0.25, income(), 0.001);
    }

    @Test
    public void aClosedScreenNoLongerWatchesTheHomeKey() {
        // One set of extras covers what the five screens read at startup; setClass retargets a
        // copy for each.
        Intent extras = new Intent().putExtra("isFromNotification", "").putExtra("offer", "{}").putExtra("OperatorName", "AIRTEL");
        for (Class<? extends Activity> screen : Arrays.asList(HomeActivity.class, OfferDetailActivity.class,
                RechargeRequestActivity.class, WalletRequestActivity.class, HelpActivity.class)) {
            // Every screen is taken to destroy, after which no receiver for the
            // close-system-dialogs action may remain.
            Robolectric.buildActivity(screen, new Intent(extras).setClass(app, screen)).setup().pause().stop().destroy();
        }
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)));
    }
}
