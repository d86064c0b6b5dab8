package com.dalvonia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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
        waitFor(() -> !Preferences.getKey3().isEmpty());
        assertEquals(1, Utils.active_version_code);
    }

    @Test
    public void withAStoredUserItOpensHome() throws Exception {
        Preferences.setUserDetails("{\"mobile_no\":\"" + ASHA_MOBILE + "\"}");
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        HomeActivity home = opened(HomeActivity.class);
        assertEquals(app.getString(R.string.Offer), home.getTitle());
    }
}
