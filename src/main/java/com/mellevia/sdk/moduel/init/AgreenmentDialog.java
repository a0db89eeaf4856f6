/*
 * Shows the terms dialog that must be accepted before the game starts. The body text gets colored,
 * clickable titles for three documents. Clicking a title opens its configured web page through
 * ProxyWebActivity and hides the dialog until the Runnable passed along shows it again. Confirming
 * saves the agreement in DataStorage, runs the constructor's Runnable and dismisses the dialog,
 * while cancelling kills the app process. initView wires all of this to the layout named by
 * getLayoutId.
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
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

public class AgreenmentDialog extends BaseDialog {
    Button cancel;
    Button confirm;
    TextView content;
    /**
     * The three 《》 titles must stay in this text word for word, because initView finds them with
     * indexOf and uses their literal lengths (6, 6 and 16 characters) as span widths.
     */
    private String text = "感谢您使用本产品，您使用本产品前应当阅读并同意《用户协议》、《隐私政策》、《第三方SDK收集使用信息说明》。当您点击接受并开始使用产品服务时，即表示您已理解并同意该条款内容，该条款将对您产生法律约束力。如您拒绝，将无法进入该游戏。";
    /**
     * Built once per dialog from text, and initView attaches every color and click span to this
     * one builder before display.
     */
    SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(text);
    /**
     * Attached to the first title only. The other titles get fresh spans of the same color,
     * because setting one span object again would move it rather than add a second range.
     */
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#89dce5"));
    private Context mContext;
    /**
     * Supplied by the caller and run only when the user confirms.
     */
    Runnable run;

    public AgreenmentDialog(Activity activity, Runnable runnable) {
        super(activity);
        this.mContext = activity;
        this.run = runnable;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_agreenment";
    }

    @Override
    public void initView() {
        cancel = findView("ch_dialog_bound_btn_cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refusing the terms ends the whole app process at once rather than just closing
                // the dialog.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        confirm = findView("ch_dialog_bound_btn_ok");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement flag is saved before the callback runs, so anything the callback
                // reads from DataStorage already reflects it.
                DataStorage.saveIsAgreeStartApp(mContext);
                AgreenmentDialog.this.run.run();
                dialog.dismiss();
            }
        });

        // 内容配置
        content = findView("fjd_dialog_agreenment_content");
        //去掉TextView长按的背景色
        content.setHighlightColor(mContext.getResources().getColor(android.R.color.transparent));

        // Worked example: the first 《 is at index 23, so the user agreement spans [23,29), the
        // privacy policy [30,36) and the third-party document [37,53), brackets included. A
        // missing title would give indexOf -1, and setSpan rejects a negative start.
        int start2Str = text.indexOf("《用户协议》");
        int end2Str = text.indexOf("《用户协议》") + 6;
        int start3Str = text.indexOf("《隐私政策》");
        int end3Str = text.indexOf("《隐私政策》") + 6;
        int start4Str = text.indexOf("《第三方SDK收集使用信息说明》");
        int end4Str = text.indexOf("《第三方SDK收集使用信息说明》") + 16;

        spannableBuilder.setSpan(colorSpan, start2Str, end2Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), start3Str, end3Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new ForegroundColorSpan(colorSpan.getForegroundColor()), start4Str, end4Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SdkSession.getInstance().getUserDoc();
                // TextUtils.isEmpty covers both null and empty, so an unconfigured URL only shows
                // a toast and the dialog stays up.
                if (!TextUtils.isEmpty(url)) {
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    // Hidden rather than dismissed, so the Runnable handed to openWebView can show
                    // this same dialog instance again.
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
        ClickableSpan span4 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = SdkSession.getInstance().getCollectDoc();
                if (!TextUtils.isEmpty(url)) {
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                } else {
                    Toast.makeText(activity, "还未配置该文件", Toast.LENGTH_SHORT).show();
                }
            }
        };
        // 一定要在调用setText()方法之前setSpan()才能有效果
        spannableBuilder.setSpan(span2, start2Str, end2Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 实现文字跳转webView，重点
        spannableBuilder.setSpan(span3, start3Str, end3Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 实现文字跳转webView,重点
        spannableBuilder.setSpan(span4, start4Str, end4Str, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 实现文字跳转webView，重点
        content.setMovementMethod(LinkMovementMethod.getInstance()); // 如果不设置该方法，点击将不会跟setSpan()里面的OnClick事件

        content.setText(spannableBuilder);
    }
}
