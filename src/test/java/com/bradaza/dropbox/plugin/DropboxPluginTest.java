package com.bradaza.dropbox.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaza.dropbox.DropboxAuthActivity;
import com.bradaza.dropbox.Fixture;
import com.bradaza.dropbox.MainActivity;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.TokenHelper;
import com.bradaza.dropbox.example.KeyboardHost;
import com.tunebrains.kplugins.BasePluginSettings;
import com.tunebrains.kplugins.IPluginListener;
import com.tunebrains.kplugins.PluginState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.DropboxApiServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DropboxPluginTest {

    /**
     * Files made with box.file and box.image sit under box.getRoot(); deleting them there is how
     * tests change what the account lists between taps.
     */
    @Rule
    public Fixture box = new Fixture();

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a host with no saved token, so the plugin starts signed out.
     */
    private KeyboardHost keyboard() {
        return new KeyboardHost(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Saves the token before building the host, so the plugin is already signed in when it first
     * lays out its pages.
     */
    private KeyboardHost signedIn() {
        TokenHelper.get(app).save("token");
        return keyboard();
    }

    /**
     * Collects, in list order, the view with the given id from each row of link_list; a list with
     * no rows gives an empty result.
     */
    private static List<TextView> rows(KeyboardHost pHost, int pTextId) {
        List<TextView> lTexts = new ArrayList<>();
        for (View lRow : KeyboardHost.rows((ListView) pHost.page.findViewById(R.id.link_list))) {
            lTexts.add((TextView) lRow.findViewById(pTextId));
        }
        return lTexts;
    }

    private static List<String> names(KeyboardHost pHost) {
        List<String> lNames = new ArrayList<>();
        for (TextView lName : rows(pHost, R.id.name)) {
            lNames.add(lName.getText().toString());
        }
        return lNames;
    }

    private static boolean selected(KeyboardHost pHost, int pTab) {
        return pHost.toolbar.findViewById(pTab).isSelected();
    }

    private static String link(String pPath) {
        return "http://" + System.getProperty(DropboxApiServer.ADDRESS_PROPERTY) + "/s/" + pPath;
    }

    @Test
    public void theKeyboardLoadsThePluginWithItsResourcesAndSkin() {
        KeyboardHost lHost = signedIn();
        assertEquals("Dropbox", lHost.plugin.getName());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.plugin_height), lHost.plugin.getKeyboard().getHeight());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.plugin_min_width), lHost.plugin.onStartInput(null, false).getMinWidth());
        assertNotNull(lHost.plugin.getPluginIconDrawable(null));
        assertEquals(0xFFECEFF1, ((ColorDrawable) lHost.toolbar.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) lHost.page.getChildAt(0).getBackground()).getColor());

        // The last tab is open at start, so its icon shows state drawable 0 while the files tab
        // shows drawable 1.
        StateListDrawable lLast = (StateListDrawable) ((ImageView) lHost.toolbar.findViewById(R.id.last)).getDrawable();
        StateListDrawable lFiles = (StateListDrawable) ((ImageView) lHost.toolbar.findViewById(R.id.files)).getDrawable();
        assertTrue(lLast.getCurrent() == lLast.getStateDrawable(0));
        assertTrue(lFiles.getCurrent() == lFiles.getStateDrawable(1));
    }

    @Test
    public void signingInFromThePluginOpensTheLastPage() throws Exception {
        box.file("a.txt", 1);
        KeyboardHost lHost = keyboard();
        assertEquals(View.INVISIBLE, lHost.toolbar.findViewById(R.id.group).getVisibility());
        // Code 10 is a newline; while signed out the plugin lets it through, so the field gets a
        // single line break.
        lHost.type(10);
        assertEquals("\n", lHost.text());

        lHost.tap("sign_in", 0);
        Intent lSignIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DropboxAuthActivity.ACTION, lSignIn.getAction());
        // Running the auth activity with the captured intent completes the sign-in; settle() lets
        // the plugin's follow-up work finish before the toolbar group and the last page are
        // checked.
        Robolectric.buildActivity(DropboxAuthActivity.class, lSignIn).setup();
        lHost.settle();
        assertEquals(View.VISIBLE, lHost.toolbar.findViewById(R.id.group).getVisibility());
        assertTrue(selected(lHost, R.id.last));
        assertEquals(asList("a.txt"), names(lHost));
    }

    @Test
    public void theLastPageListsTheAccountsFilesNewestFirst() throws Exception {
        // Ages 3*24*60 = 4320, 5 and 120 are given out of order and across folders; the last page
        // must flatten them to new (5), mid (120), old (4320), and the newest reads "5 minutes
        // ago".
        box.file("old.txt", 3 * 24 * 60);
        box.file("Docs/new.txt", 5);
        box.file("Docs/Work/mid.txt", 120);
        KeyboardHost lHost = signedIn();
        assertEquals(asList("new.txt", "mid.txt", "old.txt"), names(lHost));
        assertEquals("5 minutes ago", rows(lHost, R.id.info).get(0).getText().toString());

        // After every file is deleted, tapping the last tab again must fetch anew rather than
        // reuse the rows: the list empties and no_results shows.
        for (File lFile : new File[]{new File(box.getRoot(), "old.txt"), new File(box.getRoot(), "Docs/new.txt"), new File(box.getRoot(), "Docs/Work/mid.txt")}) {
            assertTrue(lFile.delete());
        }
        lHost.tap("last", 0);
        assertEquals(asList(), names(lHost));
        assertEquals(View.VISIBLE, lHost.page.findViewById(R.id.no_results).getVisibility());
    }

    @Test
    public void theFilesPageOpensFoldersAndBackGoesUpThenCloses() throws Exception {
        box.file("Docs/Work/report.txt", 1);
        box.file("top.txt", 1);
        KeyboardHost lHost = signedIn();
        // Each folder tap goes one level down and each back goes one level up; back at the root
        // closes the plugin, which the host records in finished.
        lHost.tap("files", 0);
        assertEquals(asList("Docs", "top.txt"), names(lHost));
        lHost.tap("Docs", 0);
        lHost.tap("Work", 0);
        assertEquals(asList("report.txt"), names(lHost));
        lHost.tap("back", 0);
        assertEquals(asList("Work"), names(lHost));
        lHost.tap("back", 0);
        assertEquals(asList("Docs", "top.txt"), names(lHost));
        assertFalse(lHost.finished);
        lHost.tap("back", 0);
        assertTrue(lHost.finished);
    }

    @Test
    public void aFolderThatCannotBeListedLeavesThePageAsItWas() throws Exception {
        box.file("Docs/a.txt", 1);
        KeyboardHost lHost = signedIn();
        lHost.tap("files", 0);
        // Deleting the folder after it was listed makes opening it fail; the old rows stay and
        // fade_view ends GONE.
        assertTrue(new File(box.getRoot(), "Docs/a.txt").delete() && new File(box.getRoot(), "Docs").delete());
        lHost.tap("Docs", 0);
        assertEquals(asList("Docs"), names(lHost));
        assertEquals(View.GONE, lHost.page.findViewById(R.id.fade_view).getVisibility());
    }

    @Test
    public void theImagesPageShowsThumbnailsOfTheImagesByName() throws Exception {
        // Three images and one text file: only the images reach the grid, whose thumbnails are
        // plugin_min_width pixels wide.
        box.image("dog.jpeg");
        box.image("Photos/cat.png");
        box.image("beach.jpg");
        box.file("notes.txt", 1);
        KeyboardHost lHost = signedIn();
        lHost.tap("images", 0);
        RecyclerView lList = (RecyclerView) lHost.page.findViewById(R.id.list);
        assertEquals(3, lList.getAdapter().getItemCount());
        ImageView lFirst = (ImageView) lList.getChildAt(0).findViewById(R.id.image);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.plugin_min_width), ((BitmapDrawable) lFirst.getDrawable()).getBitmap().getWidth());

        // Tapping grid items 0, 1 and 2 types beach.jpg, Photos/cat.png, dog.jpeg, which is their
        // order by file name; by full path Photos/cat.png would not sit between the other two.
        // Each link is typed with a leading space.
        lHost.tap("image", 0);
        lHost.tap("image", 1);
        lHost.tap("image", 2);
        lHost.type(10);
        assertEquals(" " + link("beach.jpg") + " " + link("Photos/cat.png") + " " + link("dog.jpeg"), lHost.text());
        assertFalse(lHost.screen().contains("[x]"));
    }

    @Test
    public void theSearchPageEditsTheQueryFromKeysAndHighlightsIt() throws Exception {
        box.file("Report.pdf", 1);
        box.file("notes.txt", 2);
        KeyboardHost lHost = signedIn();
        lHost.tap("search", 0);
        assertEquals(asList("Report.pdf", "notes.txt"), names(lHost));

        // Trace: r, then e with shift on gives E, x is typed and key -5 deletes it, then p, so the
        // search field reads rEp and nothing reaches the text field.
        lHost.type('r');
        lHost.shifted = true;
        lHost.type('e');
        lHost.shifted = false;
        lHost.type('x');
        lHost.type(-5);
        lHost.type('p');
        assertFalse(lHost.plugin.handleOnKey(-1, new int[]{-1}));
        assertEquals("rEp", ((TextView) lHost.toolbar.findViewById(R.id.search_edit)).getText().toString());
        assertEquals("", lHost.text());
        TextView lName = rows(lHost, R.id.name).get(0);
        assertEquals("Report.pdf", lName.getText().toString());
        Spanned lText = (Spanned) lName.getText();
        // The match ignores case, rEp against Rep, and colours exactly characters 0 to 3 of
        // Report.pdf.
        ForegroundColorSpan lSpan = lText.getSpans(0, lText.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, lText.getSpanStart(lSpan));
        assertEquals(3, lText.getSpanEnd(lSpan));
        assertEquals(0xFFE53935, lSpan.getForegroundColor());

        // Cancel clears the query and brings back the full list; closing search returns to the
        // last tab.
        lHost.tap("dropbox_search_cancel", 0);
        assertEquals("", ((TextView) lHost.toolbar.findViewById(R.id.search_edit)).getText().toString());
        assertEquals(asList("Report.pdf", "notes.txt"), names(lHost));
        lHost.tap("search_close", 0);
        assertTrue(selected(lHost, R.id.last));
    }

    @Test
    public void enterTypesTheLinksOfTheSelectedFiles() throws Exception {
        box.file("a.txt", 2);
        box.file("b.txt", 1);
        KeyboardHost lHost = signedIn();
        lHost.type('s');
        lHost.type('e');
        lHost.type('e');
        lHost.tap("a.txt", 0);
        lHost.tap("b.txt", 0);
        // Enter types the selected links in tap order, adding a space first because the text does
        // not end with one: see, space, a, space, b.
        lHost.type(10);
        assertEquals("see " + link("a.txt") + " " + link("b.txt"), lHost.text());

        // The selection is cleared after Enter, so only b is typed next; the text already ends in
        // a space, so none is added before it.
        lHost.type(' ');
        lHost.tap("b.txt", 0);
        lHost.type(10);
        assertEquals("see " + link("a.txt") + " " + link("b.txt") + " " + link("b.txt"), lHost.text());
    }

    @Test
    public void theSettingsEntryOpensTheAppAndTellsTheKeyboard() {
        // The plugin is built directly with no host, since the settings entry is used without a
        // keyboard.
        DropboxPlugin lPlugin = new DropboxPlugin(app, app.getResources(), LayoutInflater.from(app));
        BasePluginSettings lSettings = lPlugin.getSettingsView(PluginState.ENABLED);
        assertEquals("Dropbox", lSettings.getTitle());
        assertFalse(lSettings.getDescription().isEmpty());
        assertNotNull(lSettings.getIcon());
        assertEquals(1, lSettings.getActions().size());

        // The only action starts an activity that resolves to MainActivity.
        lSettings.onActionClicked(lSettings.getActions().get(0));
        Intent lStarted = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(lStarted, 0).activityInfo.name);

        final List<Object> lToggled = new ArrayList<>();
        lPlugin.addPluginListener(new IPluginListener() {
            @Override
            public void togglePluginEnabled(String pPackageName, boolean pEnabled) {
                lToggled.add(pPackageName);
                lToggled.add(pEnabled);
            }
        });
        // Switching the entry off reports the plugin's package name and false to each added
        // listener.
        lSettings.onPluginEnabledStateChanged(false);
        assertEquals(asList("com.bradaza.dropbox", false), lToggled);
    }
}
