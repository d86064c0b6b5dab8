/*
 * Starts the in-memory backend and points Constants.MainUrl at it. It then grants the app's three
 * runtime permissions, gives the telephony shadow a device id and builds the splash from the
 * package's launch intent. For a fixed number of steps it advances the main looper and follows
 * each activity the app starts. It then prints and renders whichever screen was followed last,
 * prints the server's SMS outbox and stops the server.
 */
package com.dalvonia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.dalvonia.activity.SplashActivity;
import com.dalvonia.stub.BackendServer;
import com.dalvonia.utils.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README: mvn -q -Pstart test). Robolectric is the host: it launches the LAUNCHER
 * activity with the manifest's Application against the stand-in backend on loopback, and does
 * only the device's part (granted permissions, an IMEI, running the main looper, starting the
 * activity the app asks for). It prints which screen shows and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start();
        // This is set before the splash is built, because url() carries a port picked when the
        // server binds and so can't be fixed in advance.
        Constants.MainUrl = server.url();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECEIVE_SMS);
        // Robolectric's TelephonyManager shadow returns this value from getDeviceId.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // There are 100 steps, each giving 100 ms of looper time and a real 20 ms sleep. That adds
        // up to about 10 s of main-looper time and at least 2 s of wall time, which lets work on
        // other threads post back.
        for (int step = 0; step < 100; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            // At most one started intent is taken per step. Only intents for this app's package
            // whose class name lacks ".stub." are built, so the placeholder ad screens in
            // com.dalvonia.stub.ads never become the reported screen.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())
                    && !next.getComponent().getClassName().contains(".stub.")) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        View root = screen.getWindow().getDecorView();
        // If the decor view was never laid out, its width or height is 0 and createBitmap throws
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and named after the activity's simple
        // name, so a later run reaching the same screen overwrites it.
        File png = new File("target/start/" + screen.getClass().getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        // outbox() returns a copy of every SMS the server recorded, in order, such as OTP and
        // new-password texts.
        System.out.println("SMS outbox: " + server.outbox());
        server.stop();
    }
}
