/*
 * Prompts the user about real-name certification before showing the form itself. Cancel reports
 * faild to the listener and closes. Confirm closes this dialog and opens a CertificationDialog
 * with the same activity and listener, so the later success or faild comes from that form. The
 * underlined info text opens a local page through ProxyWebActivity.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

/**
 * 实名认证提示
 */
public class CertificationTipsDialog extends BaseDialog {
    private TextView infoText;
    private Activity activity;
    private CertificationListener listener;

    @Override
    public String getLayoutId() {
        return "cw_dialog_certification_tip";
    }

    public CertificationTipsDialog(Activity activity, CertificationListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void initView() {
        findView("cw_dialog_cetip_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.faild();
                dismissDialog();
            }
        });
        findView("cw_dialog_cetip_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                // The listener is handed on unchanged, so the caller gets exactly one result from
                // the form.
                CertificationDialog dialog = new CertificationDialog(activity, listener);
                dialog.showDialog();
            }
        });

        infoText = findView("cw_dialog_cetip_info");
        // setFlags replaces every paint flag with the underline flag, which clears anti-aliasing;
        // the next line turns it back on.
        infoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        infoText.getPaint().setAntiAlias(true);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 打开本地说明页面
                String html_local = "Notice";
                ProxyWebActivity.loadLocalHtml(activity, html_local);
            }
        });

    }

}
