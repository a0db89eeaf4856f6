/*
 * Shows a dialog with three contact rows, a QQ number, a QQ group number and a WeChat account,
 * each filled from the session's AccountEntry when that field is non-empty. Tapping the QQ or
 * group row first tries a SocialHelper call, and copies the row's text to the clipboard with a
 * toast only when that call returns false or is skipped. The WeChat row always copies and then
 * calls SocialHelper.getWechatApi. The text views and the group key are assigned at the end of
 * initView, and the click handlers read them only when tapped, so those fields are set by then.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;

public class KfDialog extends BaseDialog {

    private TextView tvQQ;
    private TextView tvQQClub;
    private TextView tvWx;
    /**
     * Group key taken from AccountEntry.qqClubKey; stays null when there is no session entry or
     * the entry has none.
     */
    private String key;

    public KfDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutId() {
        return "ch_dialog_kf";
    }

    @Override
    public void initView() {
        findView("ch_dialog_kf_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });
        findView("ch_dialog_kf_item_qq").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String qq = tvQQ.getText().toString();
                // The number is copied only when callQQ reports false; a true result copies
                // nothing and shows no toast.
                if (!SocialHelper.callQQ(activity, qq)) {
                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("text", qq));
                    Toast.makeText(activity, "已复制QQ号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findView("ch_dialog_kf_item_qq_club").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or null key skips callQQClub entirely and goes straight to copying the
                // displayed group number.
                if (TextUtils.isEmpty(key) || !SocialHelper.callQQClub(activity, key)) {
                    String qqClub = tvQQClub.getText().toString();

                    ClipboardManager cm = (ClipboardManager) activity
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText("text", qqClub));
                    Toast.makeText(activity, "已复制QQ群号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findView("ch_dialog_kf_item_wx").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wx = tvWx.getText().toString();

                ClipboardManager cm = (ClipboardManager) activity
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("text", wx));
                Toast.makeText(activity, "已复制微信公众号", Toast.LENGTH_SHORT).show();
                // Called after the copy and toast, with no check of their outcome.
                SocialHelper.getWechatApi(activity);
            }
        });

        tvQQ = findView("ch_dialog_kf_qq");
        tvQQClub = findView("ch_dialog_kf_qq_club");
        tvWx = findView("ch_dialog_kf_wx");
        // With no session entry, or an empty field, each text view keeps the text from the layout,
        // and that layout text is what the handlers copy.
        AccountEntry entry = SdkSession.getInstance().getAccountEntry();
        if (entry != null) {
            if (!TextUtils.isEmpty(entry.qq)) {
                tvQQ.setText(entry.qq);
            }
            if (!TextUtils.isEmpty(entry.wx)) {
                tvWx.setText(entry.wx);
            }
            if (!TextUtils.isEmpty(entry.qqClub)) {
                tvQQClub.setText(entry.qqClub);
            }
            key = entry.qqClubKey;
        }
    }
}
