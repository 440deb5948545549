package com.bradaza.dropbox.example;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxExtension;
import com.bradaza.dropbox.plugin.DropboxPlugin;
import com.bradaza.dropbox.plugin.view.CustomRadioButton;
import com.tunebrains.kplugins.IKeyboardPlugin;
import com.tunebrains.kplugins.ServiceProxy;
import com.tunebrains.kplugins.language.OnKeyListener;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the keyboard's part, which is not to be had here, and no more: builds DropboxPlugin as the
 * keyboard does, hands it this ServiceProxy and a skin with the plugin's colours, shows its toolbar
 * and page in a window, and passes on what the user does.
 */
public class KeyboardHost implements ServiceProxy {

    public final DropboxPlugin plugin;
    public final View toolbar;
    public final ViewGroup page;
    public boolean shifted;
    public boolean finished;
    private final BaseInputConnection mInput;
    private OnKeyListener mKeyListener;
    private boolean mProgress;

    public KeyboardHost(Activity pWindow) {
        Context lContext = pWindow.getApplicationContext();
        // The device's clock shows the real time, as a phone's does.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        mInput = new BaseInputConnection(new View(lContext), true);
        plugin = new DropboxPlugin(lContext, lContext.getResources(), LayoutInflater.from(lContext));
        plugin.setServiceImeProxy(this);
        plugin.setSkin(skin());
        plugin.onInitializeInterface();
        FrameLayout lControlView = new FrameLayout(lContext);
        plugin.setControlView(lControlView);
        plugin.pluginApplied();
        toolbar = plugin.onCreateView(IKeyboardPlugin.LayoutType.TOOLBAR);
        page = (ViewGroup) plugin.onCreateView(IKeyboardPlugin.LayoutType.SUGGESTION);
        lControlView.addView(toolbar);
        LinearLayout lRoot = new LinearLayout(lContext);
        lRoot.setOrientation(LinearLayout.VERTICAL);
        lRoot.addView(lControlView);
        lRoot.addView(page);
        pWindow.setContentView(lRoot);
        settle();
    }

    private static BaseKeyboardSkin skin() {
        DropboxExtension lExtension = new DropboxExtension();
        lExtension.putColor(DropboxExtension.KEY_BG_COLOR, 0xFFFFFFFF);
        lExtension.putColor(DropboxExtension.KEY_ITEM_SELECTED_COLOR, 0xFFBBDEFB);
        lExtension.putColor(DropboxExtension.KEY_ICON_TINT_COLOR, 0xFF607D8B);
        lExtension.putColor(DropboxExtension.KEY_TEXT_COLOR, 0xFF212121);
        lExtension.putColor(DropboxExtension.KEY_TEXT_SMALL_COLOR, 0xFF757575);
        lExtension.putColor(DropboxExtension.KEY_TEXT_HIGHLIGHT_COLOR, 0xFFE53935);
        BaseKeyboardSkin lSkin = new BaseKeyboardSkin(0xFFECEFF1, 0xFF1E88E5, 0xFF1E88E5, 0xFFFFFFFF, 0xFF757575);
        lSkin.putExtention(DropboxExtension.EXTENTION_KEY, lExtension);
        return lSkin;
    }

    /**
     * A key the user types: to the plugin's key listener when it set one, else to handleOnKey; a
     * key neither consumes is typed into the text.
     */
    public void type(int pCode) {
        int[] lCodes = {pCode};
        boolean lConsumed = mKeyListener != null ? mKeyListener.onKey(pCode, lCodes) : plugin.handleOnKey(pCode, lCodes);
        if (!lConsumed && pCode > 0) {
            mInput.commitText(String.valueOf((char) pCode), 1);
        }
        settle();
    }

    /**
     * Taps the n-th view (from 0) that shows the text or has the id name, in the toolbar or on the
     * page, rows of a list included.
     */
    public void tap(String pTarget, int pIndex) {
        List<View> lFound = new ArrayList<>();
        find(toolbar, pTarget, lFound);
        find(page, pTarget, lFound);
        if (lFound.size() <= pIndex) {
            throw new IllegalArgumentException("Nothing to tap: " + pTarget);
        }
        View lView = lFound.get(pIndex);
        while (!lView.hasOnClickListeners() && lView.getParent() instanceof View) {
            lView = (View) lView.getParent();
        }
        lView.performClick();
        settle();
    }

    private void find(View pView, String pTarget, List<View> pFound) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        boolean lText = pView instanceof TextView && pTarget.equals(((TextView) pView).getText().toString());
        if (lText || (pView.getId() > 0 && pTarget.equals(pView.getResources().getResourceEntryName(pView.getId())))) {
            pFound.add(pView);
        }
        if (pView instanceof ListView) {
            for (View lRow : rows((ListView) pView)) {
                find(lRow, pTarget, pFound);
            }
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                find(((ViewGroup) pView).getChildAt(i), pTarget, pFound);
            }
        }
    }

    /**
     * Every row of the list, as the user would see it on scrolling.
     */
    public static List<View> rows(ListView pList) {
        List<View> lRows = new ArrayList<>();
        ListAdapter lAdapter = pList.getAdapter();
        for (int i = 0; lAdapter != null && i < lAdapter.getCount(); i++) {
            lRows.add(lAdapter.getView(i, null, pList));
        }
        return lRows;
    }

    /**
     * What the keyboard shows: the selected tab, the page's rows ([x] when selected), and the text.
     */
    public String screen() {
        StringBuilder lOut = new StringBuilder();
        for (int lTab : new int[]{R.id.last, R.id.files, R.id.images, R.id.search}) {
            CustomRadioButton lButton = (CustomRadioButton) toolbar.findViewById(lTab);
            if (lButton.isSelected() && toolbar.findViewById(R.id.group).getVisibility() == View.VISIBLE) {
                lOut.append("page: ").append(lButton.getContentDescription()).append('\n');
            }
        }
        TextView lSearch = (TextView) toolbar.findViewById(R.id.search_edit);
        if (toolbar.findViewById(R.id.dropbox_search_layout).getVisibility() == View.VISIBLE) {
            lOut.append("search: ").append(lSearch.getText()).append('\n');
        }
        describe(page, lOut);
        lOut.append("text: \"").append(mInput.getEditable()).append("\"");
        if (finished) {
            lOut.append("\nplugin closed");
        }
        return lOut.toString();
    }

    private void describe(View pView, StringBuilder pOut) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof ListView) {
            for (View lRow : rows((ListView) pView)) {
                pOut.append(isSelected(lRow) ? "  [x] " : "  [ ] ").append(((TextView) lRow.findViewById(R.id.name)).getText());
                TextView lInfo = (TextView) lRow.findViewById(R.id.info);
                if (lInfo.getVisibility() == View.VISIBLE) {
                    pOut.append("  (").append(lInfo.getText()).append(')');
                }
                pOut.append('\n');
            }
        } else if (pView.getId() == R.id.image) {
            View lItem = (View) pView.getParent();
            pOut.append(isSelected(lItem.findViewById(R.id.checkbox)) ? "  [x] " : "  [ ] ")
                    .append(isThumbnail((ImageView) pView) ? "thumbnail" : "placeholder")
                    .append('\n');
        } else if (pView instanceof TextView) {
            pOut.append("  ").append(((TextView) pView).getText()).append('\n');
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                describe(((ViewGroup) pView).getChildAt(i), pOut);
            }
        }
    }

    /**
     * A list row is selected when it has the skin's selection colour; an image when its check
     * shows the "on" mark.
     */
    private static boolean isSelected(View pView) {
        if (pView instanceof ImageView) {
            return ((ImageView) pView).getDrawable().getConstantState()
                    == pView.getResources().getDrawable(R.drawable.ic_dropbox_radio_on).getConstantState();
        }
        return pView.getBackground() instanceof ColorDrawable && ((ColorDrawable) pView.getBackground()).getColor() != 0;
    }

    public String text() {
        return mInput.getEditable().toString();
    }

    /**
     * Runs the main thread until the plugin's requests are done and the thumbnails shown have
     * loaded (or a few seconds pass).
     */
    public void settle() {
        ThreadPoolExecutor lPool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long lEnd = System.currentTimeMillis() + 5000;
        int lQuiet = 0;
        while (lQuiet < 3 && System.currentTimeMillis() < lEnd) {
            // Time moves on too, for the work that waits on the clock, such as Picasso's batches.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean lIdle = lPool.getActiveCount() == 0 && lPool.getQueue().isEmpty() && !mProgress && !loadingImages(page);
            lQuiet = lIdle ? lQuiet + 1 : 0;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Picasso shows a loaded image in its own kind of BitmapDrawable; the placeholder is a plain one.
     */
    private static boolean isThumbnail(ImageView pView) {
        return pView.getDrawable() instanceof BitmapDrawable && pView.getDrawable().getClass() != BitmapDrawable.class;
    }

    private static boolean loadingImages(View pView) {
        if (pView.getId() == R.id.image) {
            return !isThumbnail((ImageView) pView);
        }
        boolean lLoading = false;
        if (pView instanceof ViewGroup && !(pView instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                lLoading |= loadingImages(((ViewGroup) pView).getChildAt(i));
            }
        }
        return lLoading;
    }

    @Override
    public void setToolbarBackVisible(boolean pVisible) {
    }

    @Override
    public void setOnKeyListener(OnKeyListener pListener) {
        mKeyListener = pListener;
    }

    @Override
    public InputConnection getCurrentInputConnection() {
        return mInput;
    }

    @Override
    public void updateProgress(boolean pVisible, boolean pIndeterminate, int pProgress) {
        mProgress = pVisible;
    }

    @Override
    public void onText(CharSequence pText) {
        mInput.commitText(pText, 1);
    }

    @Override
    public void onFinishPlugin(IKeyboardPlugin pPlugin) {
        finished = true;
        plugin.closing();
    }

    @Override
    public boolean isShifted() {
        return shifted;
    }
}
