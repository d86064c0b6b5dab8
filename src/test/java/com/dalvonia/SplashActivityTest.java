/*
 * Checks where the splash screen leads in three cases. With no stored user it must open
 * LoginActivity and, once key 3 is stored, leave the active version code at 1. With stored user
 * details it must open HomeActivity. With three permissions denied, asksAgain must report true,
 * then false, and then login must open. The launch, opened, waitFor and asksAgain helpers and the
 * app come from AppTestBase.
 */
package com.dalvonia;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.content.Intent;

import com.dalvonia.activity.HomeActivity;
import com.dalvonia.activity.LoginActivity;
import com.dalvonia.activity.SplashActivity;
import com.dalvonia.utils.Preferences;
import com.dalvonia.utils.Utils;

import org.junit.Test;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void withNoStoredUserItFetchesTheSettingsAndOpensLogin() throws Exception {
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        assertNotNull(opened(LoginActivity.class));
        // The version-code check runs only after this wait, so it reads Utils.active_version_code
        // once getKey3 is non-empty.
        waitFor(() -> !Preferences.getKey3().isEmpty());
        assertEquals(1, Utils.active_version_code);
    }

    @Test
    public void withAStoredUserItOpensHome() throws Exception {
        // Only mobile_no is stored, set to the base class's ASHA_MOBILE, and this happens before
        // launch so the splash starts with a stored user.
        Preferences.setUserDetails("{\"mobile_no\":\"" + ASHA_MOBILE + "\"}");
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        HomeActivity home = opened(HomeActivity.class);
        assertEquals(app.getString(R.string.Offer), home.getTitle());
    }

    @Test
    public void deniedPermissionsAreAskedForAgainUntilTheUserSaysDontAskAgainThenLoginOpens() throws Exception {
        // All three permissions are denied before launch, so the splash starts without any of
        // them.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS);
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        // The same splash is used for both calls. asksAgain must return true when passed true and
        // false when passed false, with all three results denied each time. Login is checked only
        // after both calls.
        assertTrue(asksAgain(splash, true, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED));
        assertFalse(asksAgain(splash, false, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED));
        assertNotNull(opened(LoginActivity.class));
    }
}
