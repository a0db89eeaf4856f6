/*
 * Shorter reminder version of the terms dialog. It reuses the same layout and view ids but
 * highlights and links only the user agreement and the privacy policy. Confirm runs the caller's
 * Runnable and dismisses the dialog, and cancel only closes it through dismissDialog. Nothing is
 * written to DataStorage here and the process is never ended.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

public class AgreenmentTipDialog extends BaseDialog {
    Button cancel;
    Button confirm;
    TextView content;
    private String text = "为了更好地保障您的合法权益，进入下一步前，请阅读并同意《用户协议》和《隐私政策》";
    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#89dce5"));
    private Context mContext;
    Runnable run;

    public AgreenmentTipDialog(Activity activity, Runnable runnable) {
        super(activity);
        this.mContext = activity;
        this.run = runnable;
    }

    @Override
    public String getLayoutId() {
        // Same layout resource as AgreenmentDialog, so the button and content ids looked up in
        // initView are shared.
        return "fjd_dialog_agreenment";
    }

    @Override
    public void initView() {
        cancel = findView("ch_dialog_bound_btn_cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this dialog; run is not called and the process keeps running.
                dismissDialog();
            }
        });

        confirm = findView("ch_dialog_bound_btn_ok");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, while the dialog is still showing, and the dismiss
                // follows.
                AgreenmentTipDialog.this.run.run();
                dialog.dismiss();
            }
        });

        // 内容配置
        content = findView("fjd_dialog_agreenment_content");
        //去掉TextView长按的背景色
        content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));
        // Worked example: 《用户协议》 starts at index 27 and 《隐私政策》 at 34, giving spans [27,33) and
        // [34,40), the second ending at the text's last character.
        int start2Str = text.indexOf("《用户协议》");
        int end2Str = text.indexOf("《用户协议》") + 6;
        int start3Str = text.indexOf("《隐私政策》");
        int end3Str = text.indexOf("《隐私政策》") + 6;

        spannableBuilder.setSpan(colorSpan, start2Str, end2Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A new span with the copied color is needed because setting colorSpan again would move it
        // off the first title.
        spannableBuilder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), start3Str, end3Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SdkSession.getInstance().getUserDoc();
                if (!TextUtils.isEmpty(url)) {
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    // Hidden, not dismissed, so the Runnable given to openWebView can show the
                    // same dialog again. An empty URL only shows the toast below.
                    dialog.hide();
                } else {
                    Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        };
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SdkSession.getInstance().getPrivateDoc();
                if (!TextUtils.isEmpty(url)) {
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                } else {
                    Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // 一定要在调用setText()方法之前setSpan()才能有效果
        spannableBuilder.setSpan(span2, start2Str, end2Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 实现文字跳转webView，重点
        spannableBuilder.setSpan(span3, start3Str, end3Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 实现文字跳转webView,重点
        content.setMovementMethod(LinkMovementMethod.getInstance()); // 如果不设置该方法，点击将不会跟setSpan()里面的OnClick事件

        content.setText(spannableBuilder);
    }
}
