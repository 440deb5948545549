/*
 * Drives the Dropbox keyboard plugin through a KeyboardHost inside a Robolectric test, with
 * DropboxApiServer serving the -Dfolder directory, and replays each -Dsteps entry while printing
 * the screen after it. step splits an entry into a name and an argument and sends it either to the
 * host (taps, keys, shift) or to the plugin's settings entry. After every step, any activity the
 * plugin asked to start is run through SettingsAppStart.launch, and then the host settles. main
 * goes through SettingsAppStart.run, so the exit code is 0 only when the test passes. The server
 * is stopped in finally, even when a step throws.
 */
package com.bradaza.dropbox.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tunebrains.kplugins.BasePluginSettings;
import com.tunebrains.kplugins.IPluginListener;
import com.tunebrains.kplugins.PluginState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.DropboxApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard plugin in a short stand-in for its host, the keyboard app (KeyboardHost), with the
 * Dropbox API stand-in serving -Dfolder. -Dsteps lists what the user does, separated by ';':
 * tap:TEXT-OR-ID (tap:ID#N for the n-th, from 0), type:CHARS, key:CODE, shift, enter, back, and for
 * the plugin's entry in the keyboard's settings: settings, action (its first action), enable:true or
 * enable:false. After each step it prints the page and the text typed so far.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

    public static void main(String[] args) {
        // run executes this class with its Robolectric runner and returns 0 on success, 1 on any
        // failure.
        System.exit(SettingsAppStart.run(KeyboardExample.class));
    }

    @Test
    public void start() throws Exception {
        // With no -Dfolder set, the current directory is served.
        DropboxApiServer lServer = DropboxApiServer.start(new File(System.getProperty("folder", ".")));
        try {
            Activity lWindow = Robolectric.buildActivity(Activity.class).setup().get();
            KeyboardHost lHost = new KeyboardHost(lWindow);
            // Prints each enable or disable the plugin reports, so the "enable" steps show their
            // effect in the output.
            lHost.plugin.addPluginListener(new IPluginListener() {
                @Override
                public void togglePluginEnabled(String pPackageName, boolean pEnabled) {
                    System.out.println("  keyboard: plugin " + pPackageName + (pEnabled ? " enabled" : " disabled"));
                }
            });
            System.out.println("plugin " + lHost.plugin.getName() + ", keyboard " + lHost.plugin.getKeyboard().getMinWidth()
                    + "x" + lHost.plugin.getKeyboard().getHeight() + " px");
            System.out.println(lHost.screen());
            // Empty entries are skipped, so an unset property (which splits to one empty string)
            // or a trailing ';' runs no step.
            for (String lStep : System.getProperty("steps", "").split(";")) {
                if (!lStep.trim().isEmpty()) {
                    System.out.println("> " + lStep.trim());
                    step(lWindow, lHost, lStep.trim());
                    System.out.println(lHost.screen());
                }
            }
        } finally {
            lServer.stop();
        }
    }

    private static void step(Context pWindow, KeyboardHost pHost, String pStep) throws Exception {
        // The argument is everything after the first colon, so "type:a:b" types "a:b"; a step with
        // no colon gets an empty argument.
        String lArg = pStep.contains(":") ? pStep.substring(pStep.indexOf(':') + 1) : "";
        switch (pStep.contains(":") ? pStep.substring(0, pStep.indexOf(':')) : pStep) {
            case "tap":
                // The last '#' splits target from index, so "tap:a#b#1" taps the second view named
                // "a#b"; a non-numeric suffix makes parseInt throw NumberFormatException.
                int lHash = lArg.lastIndexOf('#');
                pHost.tap(lHash < 0 ? lArg : lArg.substring(0, lHash), lHash < 0 ? 0 : Integer.parseInt(lArg.substring(lHash + 1)));
                break;
            case "type":
                // Each character goes to the host as its char code, one key at a time.
                for (char lChar : lArg.toCharArray()) {
                    pHost.type(lChar);
                }
                break;
            case "key":
                pHost.type(Integer.parseInt(lArg));
                break;
            case "shift":
                // Only flips the flag that the host's isShifted reports to the plugin; no key is
                // sent.
                pHost.shifted = !pHost.shifted;
                break;
            case "enter":
                // Enter is sent as key code 10, the line feed.
                pHost.type(10);
                break;
            case "back":
                // Taps the first view whose text or id name is "back".
                pHost.tap("back", 0);
                break;
            case "settings":
                BasePluginSettings lSettings = pHost.plugin.getSettingsView(PluginState.ENABLED);
                System.out.println("  settings entry: " + lSettings.getTitle() + " - " + lSettings.getDescription());
                for (BasePluginSettings.PluginAction lAction : lSettings.getActions()) {
                    System.out.println("  action: " + lAction.getTitle());
                }
                break;
            case "action":
                BasePluginSettings lEntry = pHost.plugin.getSettingsView(PluginState.ENABLED);
                // Clicks the first action only; an entry with no actions makes get(0) throw.
                lEntry.onActionClicked(lEntry.getActions().get(0));
                break;
            case "enable":
                // Anything other than "true" (ignoring case) parses as false.
                pHost.plugin.getSettingsView(PluginState.ENABLED).onPluginEnabledStateChanged(Boolean.parseBoolean(lArg));
                break;
            default:
                throw new IllegalArgumentException("Unknown step " + pStep);
        }
        // getNextStartedActivity takes one intent off the shadow's queue, so only the first
        // activity started by this step is run.
        Intent lStarted = shadowOf((Application) pWindow.getApplicationContext()).getNextStartedActivity();
        if (lStarted != null) {
            Activity lActivity = SettingsAppStart.launch(pWindow, lStarted).get();
            System.out.println("  (" + lActivity.getClass().getSimpleName() + " ran" + (lActivity.isFinishing() ? " and finished" : "") + ")");
            // Lets the plugin's work that follows the activity finish before the screen is
            // printed.
            pHost.settle();
        }
    }
}
