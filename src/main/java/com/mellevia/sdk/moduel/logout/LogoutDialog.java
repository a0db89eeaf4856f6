/*
 * Shows a logout confirmation dialog and passes the result of the logout request on to the
 * caller's listener. showDialog has to run before any click can arrive. It creates and shows the
 * AlertDialog, inflates the layout found by name through ViewUtil, looks up the two views, and
 * registers this object as their click listener. Pressing the exit button runs
 * LogoutRequestApi.logout, and on either result the dialog is dismissed before the listener is
 * called. The close image only dismisses the dialog.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * 退出登录dialog
 */
public class LogoutDialog implements View.OnClickListener {

    private Activity activity;
    private AlertDialog dialog;

    private Button exitGame;
    private ImageView imgClose;
    /**
     * May be null; both callbacks below check it before forwarding.
     */
    private IRequestListener<String> listener;

    public LogoutDialog(Activity activity, IRequestListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    private long[] eggHits;

    /**
     * 800毫秒内点击5次
     */
    private void handleEgg() {
        try {
            if (eggHits == null) {
                eggHits = new long[5];
            }
            System.arraycopy(eggHits, 1, eggHits, 0, eggHits.length - 1);
            eggHits[eggHits.length - 1] = SystemClock.uptimeMillis();
            int time = 800;
            if (eggHits[0] >= SystemClock.uptimeMillis() - time) {
                eggHits = null;
                // 展示信息
                EggHelper.showMsg(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        exitGame = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "fjd_dialog_phonelogin_ok"));
        imgClose = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "fjd_dialog_login_close"));
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the ones looked up in initView.
        if (v == exitGame) {
            // 退出登录
            LogoutRequestApi.logout(activity, new IRequestListener<String>() {
                @Override
                public void failed(int code, String error) {
                    dismiss();
                    if (listener != null) {
                        listener.failed(code, error);
                    }
                }

                @Override
                public void success(String userId) {
                    dismiss();
                    if (listener != null) {
                        // LogoutRequestApi.logout always reports success with null, so userId is
                        // null here.
                        listener.success(userId);
                    }
                }
            });
        } else if (v == imgClose) {
            dialog.dismiss();
        }
    }

    /**
     * Null-checked so it can be called before showDialog has created the dialog.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 展示是该dialog
     */
    public void showDialog() {
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        dialog.show();
        View parent = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_logout"), null);
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown and would replace a view set earlier.
        dialog.setContentView(parent);
        initView(parent);
        // Must follow initView, which assigns the two buttons that get the listener here.
        setOnClick();
    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
        exitGame.setOnClickListener(this);
        imgClose.setOnClickListener(this);
    }
}
