/*
 * Dropbox panel shown inside a keyboard. onInitializeInterface inflates a toolbar and a content
 * layout and wires a ControlPanelController whose page changes create one view controller per
 * PageState on first use and reuse it later. Creating the suggestion view registers for the auth
 * broadcast, loads the stored token and shows either the recent-files page or a sign-in screen.
 * Enter shares the selected items through RemoteManager and types the returned text. On the search
 * page other keys edit the search field instead of reaching the keyboard.
 */
package com.bradaza.dropbox.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.bradaza.dropbox.DropboxAuthActivity;
import com.bradaza.dropbox.R;
import com.bradaza.dropbox.TokenHelper;
import com.bradaza.dropbox.plugin.adapter.ItemSelector;
import com.bradaza.dropbox.plugin.controller.AbstractViewController;
import com.bradaza.dropbox.plugin.controller.ControlPanelController;
import com.bradaza.dropbox.plugin.controller.FileSearchController;
import com.bradaza.dropbox.plugin.controller.FilesController;
import com.bradaza.dropbox.plugin.controller.ImageFilesController;
import com.bradaza.dropbox.plugin.controller.LastFilesController;
import com.bradaza.dropbox.plugin.controller.SignInController;
import com.bradaza.dropbox.plugin.controller.type.PageState;
import com.bradaza.dropbox.plugin.keyboard.Keyboard;
import com.bradaza.dropbox.plugin.remote.Callback;
import com.bradaza.dropbox.plugin.remote.RemoteManager;
import com.tunebrains.kplugins.BaseKeyboardPlugin;
import com.tunebrains.kplugins.BasePluginSettings;
import com.tunebrains.kplugins.IKeyboard;
import com.tunebrains.kplugins.IKeyboardPlugin;
import com.tunebrains.kplugins.PluginState;
import com.tunebrains.kplugins.ServiceProxy;
import com.tunebrains.kplugins.language.OnKeyListener;
import com.tunebrains.kplugins.skins.BaseKeyboardSkin;

import java.util.HashMap;

public class DropboxPlugin extends BaseKeyboardPlugin {

    private IKeyboard keyboard;

    private ViewGroup mToolbarLayout;
    private ControlPanelController controlPanelController;
    private ViewGroup mKeyboardLayout;
    /**
     * Page controllers cached by page. The cache is emptied whenever the layouts are re-inflated,
     * so no cached controller points at an old layout.
     */
    private HashMap<PageState, AbstractViewController> mControllers = new HashMap<>();
    /**
     * Controller of the page on screen. It stays null while the sign-in screen is shown, which is
     * what keeps Enter from triggering a share.
     */
    private AbstractViewController mController;
    private Context context;

    public DropboxPlugin(Context pContext, Resources pResources, LayoutInflater pLayoutInflater) {
        super(pContext, pResources, pLayoutInflater);
        context = pContext;
    }

    public BasePluginSettings getSettingsView(PluginState pPluginState) {
        return new DropboxSettings(context, DropboxPlugin.this, pPluginState);
    }

    /**
     * Called only from onChangePage when the cache has no controller for the page. Any state
     * outside the four listed pages throws IllegalArgumentException.
     */
    private AbstractViewController createController(PageState state) {
        AbstractViewController controller;
        switch (state) {
            case LAST:
                controller = new LastFilesController(context, mKeyboardLayout);
                break;
            case FILES:
                controller = new FilesController(context, mKeyboardLayout);
                break;
            case IMAGES:
                controller = new ImageFilesController(context, mKeyboardLayout);
                break;
            case SEARCH:
                FileSearchController searchController = new FileSearchController(context, mKeyboardLayout, controlPanelController);
                controller = searchController;
                // A new search controller also takes over key input, starting from an empty search
                // field.
                setupKeyListener(controlPanelController.getSearchView(), searchController);
                break;
            default:
                throw new IllegalArgumentException("Unknown state: " + state);
        }
        return controller;
    }

    @Override
    public void pluginApplied() {
        super.pluginApplied();
        // Re-applied each time the plugin is applied, so the back button stays hidden and the
        // toolbar and panel follow the current skin.
        mServiceProxy.setToolbarBackVisible(false);
        mToolbarLayout.setBackgroundDrawable(mCurrentSkin.getToolbarBackground());
        controlPanelController.applySkin(mCurrentSkin);
    }

    /**
     * Routes the service's key events to handleOnKey, which passes them to handleSearchKey while
     * the search page is selected.
     */
    private void setupKeyListener(EditText editText, final FileSearchController controller) {
        editText.setText("");
        mServiceProxy.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(int primaryCode, int[] ints) {
                return handleOnKey(primaryCode, ints);
            }
        });
    }

    // Edits the search text from key codes; special keys (-1..-4, -6) are not consumed, -5 removes the last character
    private boolean handleSearchKey(int primaryCode, EditText editText, FileSearchController controller) {
        boolean isConsumed = false;
        // Example: with the field holding "ca", key 't' (116) gives "cat", and -5 gives "c". A
        // code such as '.' (46) is consumed but leaves the text unchanged, though the search still
        // restarts.
        if (primaryCode != -6 && primaryCode != -3 && primaryCode != -2 && primaryCode != -1 && primaryCode != -4) {
            isConsumed = true;
            String resultText = editText.getText().toString();
            if (primaryCode == -5) {
                if (resultText.length() > 0)
                    resultText = resultText.substring(0, resultText.length() - 1);
            } else if (Character.isLetterOrDigit(primaryCode) || Character.isWhitespace(primaryCode)) {
                if (isShifted()) primaryCode = Character.toUpperCase(primaryCode);
                // Appends the character to the field's current text, upper-cased first if the
                // keyboard is shifted.
                resultText = editText.getText() + Character.toString((char) primaryCode);
            }
            // The new text goes to the field, the controller and the control panel, and the search
            // reruns even when the text did not change.
            editText.setText(resultText);
            controller.setSearchText(resultText);
            controller.start();
            controlPanelController.setSearchText(resultText);
        }
        return isConsumed;
    }

    @Override
    public void onInitializeInterface() {
        super.onInitializeInterface();
        // Each controller is rebuilt against the new layouts on its next page change.
        mControllers.clear();
        mKeyboardLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.view_dropbox_keyboard, null);
        mToolbarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.view_dropbox_toolbar, null);
        controlPanelController = new ControlPanelController(context, mKeyboardLayout, mServiceProxy, DropboxPlugin.this);
        controlPanelController.setControlView(mToolbarLayout);

        controlPanelController.setPageListener(new ControlPanelController.PageListener() {

            @Override
            public void clearSearch() {
                // Only a search controller has its text emptied, but whatever page is current is
                // restarted.
                if (mController != null) {
                    if (mController instanceof FileSearchController) {
                        ((FileSearchController) mController).setSearchText("");
                    }
                    mController.start();
                }
            }

            @Override
            public void onBackPress() {
                // Back steps back inside the page when it can; otherwise the plugin is closed.
                if (mController != null && mController.canGoBack()) {
                    mController.goBack();
                } else {
                    mServiceProxy.onFinishPlugin(DropboxPlugin.this);
                }
            }

            @Override
            public void onChangePage(PageState state) {
                mController = null;
                // Drops any key listener left by the previous page. A search listener is installed
                // again only when createController builds a new search controller.
                mServiceProxy.setOnKeyListener(null);
                mController = mControllers.get(state);
                if (mController == null) {
                    mController = createController(state);
                    mControllers.put(state, mController);
                }
                // Skin and service proxy are set on every switch, cached or new, so a reused
                // controller picks up changes made while another page was shown.
                mController.setSkin(mCurrentSkin);

                mServiceProxy.setToolbarBackVisible(false);
                mController.setServiceProxy(mServiceProxy);
                mController.start();
            }

        });
        keyboard = new Keyboard(context);

    }

    public View onCreateView(IKeyboardPlugin.LayoutType pLayoutType) {
        ViewGroup lView = null;
        switch (pLayoutType) {
            case TOOLBAR:
                lView = mToolbarLayout;
                break;
            case SUGGESTION:
                // Requesting the suggestion layout acts as the start hook: it registers the auth
                // receiver, loads the token and picks the first screen. The receiver is
                // unregistered in closing. Layout types other than the two handled return null.
                context.registerReceiver(receiver, new IntentFilter(DropboxAuthActivity.ACTION_AUTHENTICATED));
                readToken();
                update();
                lView = mKeyboardLayout;
                break;
        }
        return lView;
    }

    public String getTextBeforeCursor() {
        String res = "";
        InputConnection lInputConnection = mServiceProxy.getCurrentInputConnection();
        if (lInputConnection != null) {
            // Reads at most 10 characters before the cursor. With no input connection the result
            // stays empty.
            res = String.valueOf(lInputConnection.getTextBeforeCursor(10, 0));
        }

        if (TextUtils.isEmpty(res)) res = "";

        return res;

    }

    public boolean isLastSpace(){
        // Decides whether shared text needs a leading space.
        return getTextBeforeCursor().endsWith(" ");
    }

    @Override
    public boolean handleOnKey(int pPrimaryCode, int[] pKeyCodes) {
        boolean isConsumed = true;
        // Code 10 ('\n', Enter) shares the current selection, whatever page is shown. Signed out,
        // no page is shown and Enter goes on to the keyboard.
        if (pPrimaryCode == 10 && mController != null) {
            ItemSelector lItemSelector = mController.getSelector();
            RemoteManager.getInstance().share(lItemSelector.getItems(), new Callback<String>() {

                public void onStart() {
                    mServiceProxy.updateProgress(true, true, 0);
                    mController.enableFade(true);
                }

                public void onSuccess(String result) {
                    // Example: if the text before the cursor is "see ", the result is typed as is;
                    // if it is "see", the result is typed as " " followed by the result.
                    if(isLastSpace()){
                        mServiceProxy.onText(result);
                    }else {
                        mServiceProxy.onText(" " + result);
                    }
                    // The selection is cleared only after a successful share; on error it stays as
                    // it was.
                    mController.resetSelector();
                }

                public void onError() {

                }

                public void onFinish() {
                    // Reverses what onStart set up, whether the share succeeded or failed:
                    // progress is hidden and the fade is removed.
                    mServiceProxy.updateProgress(false, true, 0);
                    mController.enableFade(false);
                }
            });
        } else if (controlPanelController.getPage() == PageState.SEARCH) {
            // On the search page a key is consumed only when the current controller is a search
            // controller and handleSearchKey accepts the code. Otherwise it returns false and the
            // key falls through.
            isConsumed = mController instanceof FileSearchController && handleSearchKey(pPrimaryCode, controlPanelController.getSearchView(), (FileSearchController) mController);
        } else {
            // Other pages leave keys to the base plugin.
            isConsumed = super.handleOnKey(pPrimaryCode, pKeyCodes);
        }
        return isConsumed;
    }

    private void update() {
        if (mKeyboardLayout != null) {
            // When signed in, selecting LAST runs the page listener's onChangePage. When signed
            // out, a fresh sign-in controller fills the layout without being stored in
            // mControllers or mController.
            if (RemoteManager.getInstance().isAuthenticated()) {
                controlPanelController.selectPage(PageState.LAST);
            } else {
                SignInController controller = new SignInController(context, mKeyboardLayout);
                controller.setServiceProxy(mServiceProxy);
                controller.start();
            }
        }
        // Runs even when the layout has not been inflated yet.
        controlPanelController.update();
    }

    @Override
    public void setServiceImeProxy(ServiceProxy pImeProxy) {
        super.setServiceImeProxy(pImeProxy);
        // Before onInitializeInterface there is no control panel. It receives the proxy through
        // its constructor there instead.
        if (controlPanelController != null)
            controlPanelController.setServiceProxy(pImeProxy);
    }

    private void readToken() {
        // Must precede update, which asks RemoteManager whether the session is authenticated.
        TokenHelper.get(mContext).read();
    }

    /**
     * Reacts to the auth activity's broadcast by loading the new token and switching from the
     * sign-in screen to the file pages.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DropboxAuthActivity.ACTION_AUTHENTICATED.equals(intent.getAction())) {
                readToken();
                update();
            }
        }
    };

    @Override
    public void closing() {
        super.closing();
        // Relies on the suggestion view having been created, since unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        context.unregisterReceiver(receiver);
        if (mServiceProxy != null) {
            mServiceProxy.setOnKeyListener(null);
        }
    }

    public String getName() {
        return context.getString(R.string.plugin_name);
    }

    public IKeyboard getKeyboard() {
        return keyboard;
    }

    /**
     * Every input field gets the same keyboard instance, created in onInitializeInterface.
     */
    public IKeyboard onStartInput(EditorInfo pAttribute, boolean pRestarting) {
        return keyboard;
    }

    public Drawable getPluginIconDrawable(BaseKeyboardSkin pKeyboardSkin) {
        return context.getResources().getDrawable(R.drawable.ic_plugin_dropbox_normal);
    }

    @Override
    public void setControlView(View pControlView) {
        super.setControlView(pControlView);
        mServiceProxy.setToolbarBackVisible(false);
        // The control panel is given the parent control view, and the back button is hidden again.
        controlPanelController.setParentControlView(pControlView);
    }

    public boolean isShifted(){
        return mServiceProxy.isShifted();
    }

}
