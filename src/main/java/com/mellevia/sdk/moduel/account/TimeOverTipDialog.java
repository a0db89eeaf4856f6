/*
 * Shows a dialog with an HTML-rendered message that neither the back key nor an outside touch can
 * close, and whose confirm button kills the app's own process. showDialog builds, shows and fills
 * the dialog; dismiss closes it if one was shown.
 */
package com.mellevia.sdk.moduel.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

public class TimeOverTipDialog {

    private TextView tipsText;

    private Context activity;
    private AlertDialog dialog;
    private String msg;

    public TimeOverTipDialog(Context activity, String msg) {
        this.activity = activity;
        this.msg = msg;
    }

    private void initView(View rootView) {
        tipsText = ViewUtil.getView(rootView, ViewUtil.getIdRs(activity, "exit_msg"));
        // A null or empty message shows empty text instead of being passed to Html.fromHtml.
        tipsText.setText(TextUtils.isEmpty(msg) ? "" : Html.fromHtml(msg));
        View confirm = ViewUtil.getView(rootView,
                ViewUtil.getIdRs(activity, "fjd_dialog_certification_confirm"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * 消失
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 显示
     */
    public void showDialog() {
        // Each call builds a new dialog and replaces the field, so dismiss reaches only the latest
        // one.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style"))
                .create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        LayoutInflater mInflater = LayoutInflater.from(activity);
        View dialogView = mInflater.inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_exit"),
                null);
        // The content view is set after show(), because AlertDialog installs its own layout when
        // first shown and would replace one set earlier.
        dialog.setContentView(dialogView);
        initView(dialogView);
    }
}
