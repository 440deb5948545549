/*
 * Robolectric tests of the settings app, each run against a fresh Fixture folder served by
 * DropboxApiServer, with token state cleared. launch starts MainActivity from the launcher intent,
 * screen tells which view MainActivity shows, and storedToken reads the token back through
 * DropboxContentProvider. The tests cover the install prompt, signing in from the splash, Up
 * closing the app, logout, and the provider's insert, update and delete.
 */
package com.bradaza.dropbox;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.bradaza.dropbox.example.SettingsAppStart;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.bradaza.dropbox.provider.DropboxContentProvider;
import com.bradaza.dropbox.settings.InstallView;
import com.bradaza.dropbox.settings.SettingsView;
import com.bradaza.dropbox.settings.SplashView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsAppTest {

    /**
     * A JUnit rule, so the folder, server and cleared token state are set up before each test and
     * torn down after it.
     */
    @Rule
    public Fixture box = new Fixture();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * MainActivity as the launcher starts it.
     */
    private ActivityController<MainActivity> launch() {
        Intent lLaunch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest's launcher entry points to MainActivity before building it.
        assertEquals(MainActivity.class.getName(), lLaunch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, lLaunch).setup();
    }

    private static Object screen(Activity pActivity) {
        // MainActivity's screen is the first child of the content view, so its type tells which
        // view is showing.
        return ((android.view.ViewGroup) pActivity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String storedToken() {
        // The try-with-resources closes the cursor; the provider returns one row whose column 0 is
        // the token, or null when none is stored.
        try (Cursor lCursor = app.getContentResolver().query(DropboxContentProvider.CONTENT_URI, null, null, null, null)) {
            lCursor.moveToFirst();
            return lCursor.getString(0);
        }
    }

    @Test
    public void withoutTheKeyboardTheInstallPromptShows() {
        assertTrue(screen(launch().get()) instanceof InstallView);
    }

    @Test
    public void signInFromTheSplashStoresTheTokenAndShowsTheAccount() {
        // The keyboard package must be present before launch, or MainActivity shows the install
        // prompt instead of the splash.
        SettingsAppStart.installKeyboard(app);
        ActivityController<MainActivity> lMain = launch();
        assertTrue(screen(lMain.get()) instanceof SplashView);

        lMain.get().findViewById(R.id.sign_in).performClick();
        // Robolectric records startActivity instead of running it, so the test resolves and builds
        // the sign-in activity itself.
        Intent lSignIn = shadowOf(lMain.get()).getNextStartedActivity();
        assertEquals(DropboxAuthActivity.class.getName(),
                app.getPackageManager().resolveActivity(lSignIn, 0).activityInfo.name);
        // Pausing MainActivity before the sign-in activity runs and resuming it afterwards follows
        // Android's order when another activity comes to the front.
        lMain.pause();
        DropboxAuthActivity lAuth = Robolectric.buildActivity(DropboxAuthActivity.class, lSignIn).setup().get();
        // The sign-in activity finishes during setup, broadcasts ACTION_AUTHENTICATED, and leaves
        // a non-empty token in the provider.
        assertTrue(lAuth.isFinishing());
        assertEquals(DropboxAuthActivity.ACTION_AUTHENTICATED, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        assertFalse(storedToken().isEmpty());

        lMain.resume();
        assertTrue(screen(lMain.get()) instanceof SettingsView);
        // DropboxApiServer is expected to report the served folder's name as the account name.
        assertEquals(box.getRoot().getName(), accountName(lMain.get()));
    }

    private static String accountName(Activity pActivity) {
        TextView lName = (TextView) pActivity.findViewById(R.id.account_name);
        // The account is read off the main thread, so this polls up to 100 times, advancing the
        // looper 20 ms and sleeping 20 ms each time, about 4 s at most. It stops as soon as the
        // name is non-empty.
        for (int i = 0; i < 100 && lName.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the wait is turned into a test failure.
                throw new AssertionError(e);
            }
        }
        return lName.getText().toString();
    }

    @Test
    public void withATokenUpCloses() {
        SettingsAppStart.installKeyboard(app);
        // Saving a token before launch makes MainActivity open straight on SettingsView.
        TokenHelper.get(app).save("token");
        MainActivity lMain = launch().get();
        assertTrue(screen(lMain) instanceof SettingsView);
        // Up is delivered as android.R.id.home, which MainActivity handles by finishing.
        shadowOf(lMain).clickMenuItem(android.R.id.home);
        assertTrue(lMain.isFinishing());
    }

    @Test
    public void logoutClearsTheTokenAndShowsTheSplash() {
        SettingsAppStart.installKeyboard(app);
        TokenHelper.get(app).save("token");
        MainActivity lMain = launch().get();
        // Logout must clear the stored token and RemoteManager's authentication, and switch the
        // screen to SplashView.
        lMain.findViewById(R.id.logout).performClick();
        assertNull(storedToken());
        assertFalse(RemoteManager.getInstance().isAuthenticated());
        assertTrue(screen(lMain) instanceof SplashView);
    }

    @Test
    public void theProviderStoresUpdatesAndDeletesTheToken() {
        ContentResolver lResolver = app.getContentResolver();
        ContentValues lValues = new ContentValues();
        lValues.put(DropboxContentProvider.ACCESS_TOKEN, "first");
        lResolver.insert(DropboxContentProvider.CONTENT_URI, lValues);
        assertEquals("first", storedToken());
        lValues.put(DropboxContentProvider.ACCESS_TOKEN, "second");
        // Update and delete each report one affected row, the provider's single token row.
        assertEquals(1, lResolver.update(DropboxContentProvider.CONTENT_URI, lValues, null, null));
        assertEquals("second", storedToken());
        assertEquals(1, lResolver.delete(DropboxContentProvider.CONTENT_URI, null, null));
        assertNull(storedToken());
    }
}
