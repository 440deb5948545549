/*
 * Drives the plugin toolbar: four tab buttons (recent, files, images, search), a back button, and
 * a search bar that replaces the toolbar while the search tab is active. setControlView wires the
 * clicks and must come before selectPage, applySkin or any search-text call, since those use the
 * views it looks up. Every tab change, whether tapped or simulated by selectPage, goes through
 * changePage. changePage toggles the search bar, records the page, notifies the PageListener and
 * marks only the chosen tab as selected. applySkin tints the icons and keeps the skin so later
 * search toggles can recolor the back button.
 */
package com.bradaza.dropbox.plugin.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.bradaza.dropbox.R;
import com.bradaza.dropbox.plugin.DropboxPlugin;
import com.bradaza.dropbox.plugin.controller.type.PageState;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.bradaza.dropbox.plugin.view.CustomRadioButton;
import com.tunebrains.kplugins.ServiceProxy;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

public class ControlPanelController {

    private Context context;

    private View mRootView;
    private PageListener pageListener;

    private EditText mSearchInputView;
    private ServiceProxy mServiceProxy;
    private PageState mPage;
    private View mSearchCancel;
    private BaseKeyboardSkin mSkin;
    private final DropboxPlugin mDropboxPlugin;
    private View parentControlView;
    private View controlView;
    private ImageView mBackBtn;

    public ControlPanelController(Context context, View pRootView, ServiceProxy pServiceProxy,
                                  DropboxPlugin pDropboxPlugin) {
        // Only stores references; no views are touched until setControlView supplies them.
        this.context = context;
        this.mRootView = pRootView;
        mServiceProxy = pServiceProxy;
        mDropboxPlugin = pDropboxPlugin;
    }

    public void setParentControlView(View parentControlView) {
        this.parentControlView = parentControlView;
    }


    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void setControlView(View view) {
        controlView = view;
        // A null view leaves any earlier wiring and mBackBtn as they were, and makes update a
        // no-op.
        if (controlView != null) {
            mBackBtn = (ImageView) view.findViewById(R.id.back);
            mBackBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back is forwarded to the listener, so setPageListener must have been called
                    // before the first tap.
                    pageListener.onBackPress();
                }
            });
            view.findViewById(R.id.last).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePage(PageState.LAST);
                }
            });
            controlView.findViewById(R.id.files).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePage(PageState.FILES);
                }
            });
            controlView.findViewById(R.id.images).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePage(PageState.IMAGES);
                }
            });
            controlView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePage(PageState.SEARCH);
                }
            });

            // Search widgets are wired here, so mSearchCancel exists before any setSearchText or
            // displayClearSearch call.
            ViewGroup searchViewLayout = (ViewGroup) controlView.findViewById(R.id.dropbox_search_layout);

            setupSearch(searchViewLayout);
            // Sets the initial tab-group visibility from the sign-in state.
            update();
        }
    }

    private void setupSearch(ViewGroup searchLayout) {
        mSearchInputView = (EditText) searchLayout.findViewById(R.id.dropbox_search_input_layout)
                .findViewById(R.id.search_edit);
        mSearchInputView.requestFocus();
        mSearchCancel = searchLayout.findViewById(R.id.dropbox_search_cancel);
        mSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told to clear even when the field was already empty.
                mSearchInputView.setText("");
                pageListener.clearSearch();
            }
        });
        searchLayout.findViewById(R.id.search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing search goes to the recent tab through a simulated click, so the usual
                // changePage path hides the search bar.
                selectPage(PageState.LAST);
            }
        });
    }

    public EditText getSearchView() {
        return mSearchInputView;
    }


    public void update() {
        if (controlView != null) {
            // Tabs are hidden while signed out. INVISIBLE rather than GONE keeps their space, so
            // the toolbar does not reflow when the state changes.
            boolean isSigned = RemoteManager.getInstance().isAuthenticated();
            controlView.findViewById(R.id.group).setVisibility(isSigned ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public void selectPage(PageState page) {
        // Each case clicks the matching tab, which runs its listener and so changePage. Nothing
        // changes state directly here.
        switch (page) {
            case LAST:
                controlView.findViewById(R.id.last).performClick();
                break;
            case FILES:
                controlView.findViewById(R.id.files).performClick();
                break;
            case IMAGES:
                controlView.findViewById(R.id.images).performClick();
                break;
            case SEARCH:
                controlView.findViewById(R.id.search).performClick();
                break;
        }
    }

    private void showSearch(boolean show) {
        // The back icon is recolored only after applySkin has stored a skin: white accent while
        // the search bar shows, normal accent otherwise.
        if (mSkin != null) {
            if (show) {
                applySkinToView(mSkin.getAccentWhiteColor(), R.drawable.ic_dropbox_search_back, mBackBtn);
            } else {
                applySkinToView(mSkin.getAccentColor(), R.drawable.ic_dropbox_search_back, mBackBtn);
            }
        }
        // The search bar and toolbar swap visibility, both using INVISIBLE so the hidden one keeps
        // its space.
        controlView.findViewById(R.id.dropbox_search_layout).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        controlView.findViewById(R.id.toolbar_holder).setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        // Resets the clear button to hidden each time the bar is shown or hidden.
        setSearchText("");
    }

    private void changePage(PageState pageState) {
        // Runs before mPage is set and the listener is notified, so the listener already sees the
        // search bar in its new state.
        showSearch(pageState == PageState.SEARCH);
        mPage = pageState;
        if (pageListener != null) {
            pageListener.onChangePage(pageState);
        }
        // Exactly one tab ends up selected, and the state-list icons built in applySkinToView
        // switch with it.
        controlView.findViewById(R.id.last).setSelected(pageState == PageState.LAST);
        controlView.findViewById(R.id.files).setSelected(pageState == PageState.FILES);
        controlView.findViewById(R.id.images).setSelected(pageState == PageState.IMAGES);
        controlView.findViewById(R.id.search).setSelected(pageState == PageState.SEARCH);
    }

    public PageState getPage() {
        return mPage;
    }

    /**
     * Only the text's emptiness matters: empty or null hides the clear button, anything else shows
     * it.
     */
    public void setSearchText(String pResultText) {
        displayClearSearch(!TextUtils.isEmpty(pResultText));
    }

    public void setServiceProxy(ServiceProxy pServiceProxy) {
        mServiceProxy = pServiceProxy;
    }

    public void displayClearSearch(boolean pDisplay) {
        // GONE, unlike the toolbar swaps, removes the button's space while hidden.
        mSearchCancel.setVisibility(pDisplay ? View.VISIBLE : View.GONE);
    }

    public void applySkin(BaseKeyboardSkin pCurrentSkin) {
        mSkin = pCurrentSkin;
        // The back button starts in the toolbar icon tint. showSearch later replaces it with
        // accent colors.
        applySkinToView(pCurrentSkin.getToolbarIconTintColor(), R.drawable.ic_dropbox_search_back, mBackBtn);

        applySkinToView(pCurrentSkin, R.drawable.ic_plugin_dropbox_recent_normal, R.drawable.ic_plugin_dropbox_recent_active, (CustomRadioButton) controlView.findViewById(R.id.last));
        applySkinToView(pCurrentSkin, R.drawable.ic_dropbox_status_files_normal, R.drawable.ic_dropbox_status_files_active, (CustomRadioButton) controlView.findViewById(R.id.files));
        applySkinToView(pCurrentSkin, R.drawable.ic_dropbox_status_image_normal, R.drawable.ic_dropbox_status_image_active, (CustomRadioButton) controlView.findViewById(R.id.images));
        applySkinToView(pCurrentSkin, R.drawable.ic_dropbox_status_search_normal, R.drawable.ic_dropbox_status_search_active, (CustomRadioButton) controlView.findViewById(R.id.search));
    }

    protected void applySkinToView(int pColor, int pIconRes, ImageView pView) {
        Drawable lDrawable = context.getResources().getDrawable(pIconRes);
        lDrawable.setColorFilter(pColor, PorterDuff.Mode.SRC_ATOP);
        pView.setImageDrawable(lDrawable);
    }

    protected void applySkinToView(BaseKeyboardSkin pCurrentSkin, int unchecked, int checked, final CustomRadioButton pView) {
        // The selected state is added before the empty state set because a StateListDrawable uses
        // the first entry that matches, and an empty set matches every state. In the reverse
        // order, the active icon would never show.
        StateListDrawable lStateListDrawable = new StateListDrawable();
        // The active icon takes the skin's tint color, and the inactive one takes the toolbar icon
        // tint.
        Bitmap lBitmap1 = createBitmap(pCurrentSkin.getTintColor(), checked);
        lStateListDrawable.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(context.getResources(), lBitmap1));

        Bitmap lBitmap2 = createBitmap(pCurrentSkin.getToolbarIconTintColor(), unchecked);
        lStateListDrawable.addState(new int[]{}, new BitmapDrawable(context.getResources(), lBitmap2));
        pView.setImageDrawable(lStateListDrawable);
    }


    @NonNull
    private Bitmap createBitmap(int pAccentColor, int pIconRes) {
        final Drawable lDrawable = context.getResources().getDrawable(pIconRes);
        // Bounds must be set before draw, or the drawable paints into an empty rectangle.
        // Intrinsic size keeps the icon unscaled.
        lDrawable.setBounds(0, 0, lDrawable.getIntrinsicWidth(), lDrawable.getIntrinsicHeight());

        lDrawable.setColorFilter(pAccentColor, PorterDuff.Mode.SRC_ATOP);
        // Drawing through the color filter bakes the tint into a new ARGB_8888 bitmap, so each
        // state gets its own independently colored image.
        final Bitmap lBitmap = Bitmap.createBitmap(lDrawable.getIntrinsicWidth(), lDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas lCanvas = new Canvas(lBitmap);
        lDrawable.draw(lCanvas);
        return lBitmap;
    }

    /**
     * Implemented by the panel host to receive tab changes, the clear-search tap and the back tap.
     */
    public interface PageListener {
        void onChangePage(PageState pageState);

        void clearSearch();

        void onBackPress();
    }

}
