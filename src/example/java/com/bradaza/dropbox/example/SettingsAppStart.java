/*
 * Runs the settings app under Robolectric the way a user would, through its launcher intent, with
 * DropboxApiServer serving -Dfolder. start optionally installs the keyboard package and then
 * launches. It prints the screen, presses each comma-separated -Dpress entry and prints again
 * after every press; if -Dscreenshot is set, it saves a PNG of the last screen. run, launch,
 * installKeyboard and settle are also used by KeyboardExample and SettingsAppTest. settle pumps
 * the main looper so results that other threads post to it are applied before anything is printed
 * or asserted.
 */
package com.bradaza.dropbox.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.DropboxApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the settings app in its host, Android, which here is Robolectric: launches the app through
 * its launcher intent, prints what the screen shows, and presses the buttons named in -Dpress (their
 * text, or Up). -Dfolder is the folder the Dropbox API stand-in serves; -Dkeyboard=installed or
 * missing is the device's state; -Dscreenshot names a PNG to save of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsAppStart {

    public static void main(String[] args) {
        System.exit(run(SettingsAppStart.class));
    }

    /**
     * Runs the start inside Robolectric, as its runner does; the exit code tells how it ended.
     */
    static int run(Class<?> pStart) {
        // JUnitCore honours the class's @RunWith, so the test runs inside the Robolectric
        // environment.
        Result lResult = new JUnitCore().run(pStart);
        for (Failure lFailure : lResult.getFailures()) {
            System.err.println(lFailure.getTrace());
        }
        // 0 when every test passed, else 1; failures have already been printed with their traces.
        return lResult.wasSuccessful() ? 0 : 1;
    }

    @Test
    public void start() throws Exception {
        DropboxApiServer lServer = DropboxApiServer.start(new File(System.getProperty("folder", ".")));
        try {
            Context lApp = RuntimeEnvironment.getApplication();
            // Any value other than "missing", including an unset property, installs the keyboard.
            if (!"missing".equals(System.getProperty("keyboard", "installed"))) {
                installKeyboard(lApp);
            }
            // Resolving the launcher intent exercises the manifest's launcher entry rather than
            // naming an activity class directly.
            ActivityController<? extends Activity> lMain = launch(lApp, lApp.getPackageManager().getLaunchIntentForPackage(lApp.getPackageName()));
            print(lMain.get());
            // Presses are comma-separated, so a button text containing a comma cannot be pressed.
            for (String lPress : System.getProperty("press", "").split(",")) {
                if (lPress.trim().isEmpty()) {
                    continue;
                }
                System.out.println("> press " + lPress.trim());
                press(lMain, lPress.trim());
                print(lMain.get());
            }
            String lScreenshot = System.getProperty("screenshot", "");
            if (!lScreenshot.isEmpty()) {
                // Drawn after all presses, so the PNG shows the final screen.
                screenshot(lMain.get(), new File(lScreenshot));
            }
        } finally {
            lServer.stop();
        }
    }

    /**
     * Puts the keyboard app on the device, as MainActivity looks for it.
     */
    public static void installKeyboard(Context pContext) {
        // A bare PackageInfo with only a package name is enough for the shadow package manager to
        // report the package as installed.
        PackageInfo lKeyboard = new PackageInfo();
        lKeyboard.packageName = "com.bradaza.securekeyboard";
        shadowOf(pContext.getPackageManager()).installPackage(lKeyboard);
    }

    /**
     * Starts the activity that the intent resolves to, as Android would.
     */
    static ActivityController<? extends Activity> launch(Context pContext, Intent pIntent) throws ClassNotFoundException {
        ResolveInfo lInfo = pContext.getPackageManager().resolveActivity(pIntent, 0);
        // The class is loaded by the name the package manager resolved, the same way Android picks
        // the activity.
        Class<? extends Activity> lClass = Class.forName(lInfo.activityInfo.name).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible, as a real launch
        // would.
        ActivityController<? extends Activity> lController = Robolectric.buildActivity(lClass, pIntent).setup();
        // Gives work the activity starts in onCreate or onResume time to post its results back.
        settle();
        return lController;
    }

    /**
     * Presses a button; an activity it starts runs before the user comes back.
     */
    private static void press(ActivityController<? extends Activity> pMain, String pName) throws ClassNotFoundException {
        Activity lActivity = pMain.get();
        // "Up" matches in any case and is delivered as a click on android.R.id.home, the action
        // bar's Up item.
        if ("Up".equalsIgnoreCase(pName)) {
            shadowOf(lActivity).clickMenuItem(android.R.id.home);
        } else {
            // Searches the whole decor view, depth-first, and takes the first visible Button whose
            // text matches.
            View lButton = find(lActivity.getWindow().getDecorView(), pName);
            if (lButton == null) {
                throw new IllegalArgumentException("No button " + pName);
            }
            lButton.performClick();
        }
        settle();
        // Checked only after settle, so activities started from posted work are caught as well.
        Intent lStarted = shadowOf(lActivity).getNextStartedActivity();
        if (lStarted != null) {
            // Pausing the main activity first and resuming it afterwards mirrors another activity
            // coming to the front and then closing.
            pMain.pause();
            Activity lOther = launch(lActivity, lStarted).get();
            System.out.println("  (" + lOther.getClass().getSimpleName() + " ran" + (lOther.isFinishing() ? " and finished" : "") + ")");
            pMain.resume();
            settle();
        }
    }

    private static View find(View pView, String pText) {
        // Text compares ignoring case, so "-Dpress=logout" finds a button labelled "Logout".
        if (pView instanceof Button && pView.getVisibility() == View.VISIBLE && pText.equalsIgnoreCase(((Button) pView).getText().toString())) {
            return pView;
        }
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            View lFound = find(((ViewGroup) pView).getChildAt(i), pText);
            if (lFound != null) {
                return lFound;
            }
        }
        return null;
    }

    private static void print(Activity pActivity) {
        if (pActivity.isFinishing()) {
            System.out.println("  (the activity closed)");
            return;
        }
        // Assumes an AppCompatActivity with a support action bar, and prints its title plus ", Up"
        // when the Up arrow is on.
        ActionBar lBar = ((AppCompatActivity) pActivity).getSupportActionBar();
        System.out.println("  [" + lBar.getTitle() + ((lBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0 ? ", Up" : "") + "]");
        // Starts at android.R.id.content, so the action bar itself is not walked again.
        printTexts(pActivity.findViewById(android.R.id.content));
    }

    private static void printTexts(View pView) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because Button extends TextView; buttons print in
        // brackets.
        if (pView instanceof Button) {
            System.out.println("  [" + ((Button) pView).getText() + "]");
        } else if (pView instanceof TextView) {
            System.out.println("  " + ((TextView) pView).getText());
        }
        // The early return on hidden views also skips everything inside them.
        for (int i = 0; pView instanceof ViewGroup && i < ((ViewGroup) pView).getChildCount(); i++) {
            printTexts(((ViewGroup) pView).getChildAt(i));
        }
    }

    /**
     * The account is read on its own thread; this gives it time to come back.
     */
    static void settle() {
        // 20 rounds of idling the main looper, with 25 ms sleeps between them, give background
        // threads about half a second to post their results.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void screenshot(Activity pActivity, File pFile) throws IOException {
        View lScreen = pActivity.getWindow().getDecorView();
        // The bitmap has the decor view's laid-out size.
        Bitmap lBitmap = Bitmap.createBitmap(lScreen.getWidth(), lScreen.getHeight(), Bitmap.Config.ARGB_8888);
        lScreen.draw(new Canvas(lBitmap));
        try (FileOutputStream lOut = new FileOutputStream(pFile)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            lBitmap.compress(Bitmap.CompressFormat.PNG, 100, lOut);
        }
        System.out.println("screenshot: " + pFile);
    }
}
