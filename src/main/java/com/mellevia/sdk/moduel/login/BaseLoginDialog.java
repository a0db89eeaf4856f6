/*
 * Template for login screens. A subclass passes its layout id, implements initDialog to wire views
 * found through getView, and ends by calling callbackSuccess or callbackFailed. show builds the
 * AlertDialog on first use and reuses it afterwards. dismiss and hideDialog both keep the Dialog
 * object cached, so a later show re-displays it. Both callback paths clear the shared
 * LoginHelper.isLogining flag before notifying the game.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * Base of every login screen. It shows the given layout in its own non-cancelable dialog and
 * reports the login result to the game's LoginCallBack.
 */
public abstract class BaseLoginDialog {
    protected Activity activity;
    protected LoginCallBack callback;
    /**
     * Taken once from the SdkSession singleton when the object is built.
     */
    protected SdkSession session = SdkSession.getInstance();
    /**
     * 1 account login, 2 fast register, 3 phone login.
     */
    protected int loginType = 1;
    /**
     * Null until the first show.
     */
    protected Dialog dialog;
    private int layoutResId;
    /**
     * Root of the inflated layout. It stays null until the first show, so getView must not be
     * called before initDialog runs.
     */
    private View view;

    public BaseLoginDialog(Activity activity, LoginCallBack callback, int layoutResId) {
        this.activity = activity;
        this.callback = callback;
        this.layoutResId = layoutResId;
    }

    /**
     * Binds the views. Runs once, from the first show, while the dialog is showing.
     */
    protected abstract void initDialog();

    /**
     * The id is resolved by name through ViewUtil. An unknown name gives id 0, for which
     * findViewById finds no view and returns null.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(String idName) {
        return ViewUtil.getView(view, ViewUtil.getIdRs(activity, idName));
    }

    public void show() {
        if (dialog == null) {
            // Built on the first show only; later calls re-show the same dialog without
            // running initDialog again.
            dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
            // Neither the back key nor an outside tap closes it. The screen leaves only through
            // dismiss, hideDialog or what the subclass does on a result.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // show() comes before setContentView, because AlertDialog installs its own layout
            // when first shown.
            dialog.show();
            Window dialogWindow = dialog.getWindow();
            // AlertDialog sets ALT_FOCUSABLE_IM when it holds no text input of its own, which
            // would keep the soft keyboard from EditTexts in the custom layout. Clearing it lets
            // the keyboard show.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // Sizes the window to the layout instead of the theme's default dialog width.
            dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Inflated with a null parent, so the root's layout_* attributes are ignored and the
            // wrap_content window size governs.
            view = LayoutInflater.from(activity).inflate(layoutResId, null);
            dialogWindow.setContentView(view);
            // Runs after setContentView so that getView can find the views.
            initDialog();
        } else {
            dialog.show();
        }
    }

    /**
     * Closes the dialog without reporting anything to the callback.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void hideDialog() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    protected void callbackSuccess(String userName, String uid, String token) {
        // The flag is cleared before the game's callback runs, so code inside the callback already
        // sees no login in progress.
        LoginHelper.isLogining = false;
        // The float ball belongs to a logged-in user; logout destroys it.
        FloatMgr.show(activity);
        // A null callback is allowed: the float ball is still shown and the flag is still cleared.
        if (callback != null) {
            callback.success(userName, uid, token);
        }
    }

    protected void callbackFailed(String msg) {
        LoginHelper.isLogining = false;
        if (callback != null) {
            callback.failed(msg);
        }
    }
}
