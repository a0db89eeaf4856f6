/*
 * Shows a customer-contact dialog whose QQ number, official-account name and links all come from
 * the shared SdkSession singleton. initView fills the texts, labels the official-account button,
 * decides whether that button's first-time badge shows, and wires the back, QQ copy,
 * official-account and online-service buttons. The official-account button picks one of three
 * actions from which session values are set, and its label is chosen from the same values so the
 * two match. The parent passed to a constructor is what the back button reopens.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.BaseLoginDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

public class ZaixianKefuDialog extends BaseDialog {
    /**
     * Parent reopened on back; set only by the BaseDialog constructor, otherwise null.
     */
    BaseDialog showParent;
    /**
     * Login dialog reopened on back; set only by the BaseLoginDialog constructor. Each constructor
     * sets at most one parent, and the one-argument constructor sets neither, so back then reopens
     * nothing.
     */
    BaseLoginDialog loginParent;

    public ZaixianKefuDialog(Activity activity) {
        super(activity);
    }

    public ZaixianKefuDialog(Activity activity, BaseDialog parent) {
        super(activity);
        showParent = parent;
    }

    public ZaixianKefuDialog(Activity activity, BaseLoginDialog parent) {
        super(activity);
        loginParent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_kefu_contact";
    }


    private Button gzhCopy, firstTime;

    @Override
    public void initView() {
        TextView qq = findView("fjd_kefu_qq");
        TextView gzh = findView("fjd_kefu_gzh");

        gzhCopy = findView("fjd_kefu_gzh_copy");

        // The label is copy only when neither QR code nor mini-program URL is set, which is
        // exactly the case where the click handler falls through to copying the account name.
        gzhCopy.setText(TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && TextUtils.isEmpty(SdkSession.getInstance().getXcxUrl()) ? "复制" : "获取");

        firstTime = findView("fjd_kefu_firstTime");
        // The badge needs all three: a QR code, dot slot 4 still unseen, and a logged-in user.
        // Slot 4 is cleared by the first official-account click.
        boolean showFirstTime = !TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(4) && !TextUtils.isEmpty(SdkSession.getInstance().getCurrentUserId());
        firstTime.setVisibility(showFirstTime ? View.VISIBLE : View.GONE);

        qq.setText(SdkSession.getInstance().getQq());
        gzh.setText(SdkSession.getInstance().getGzh());
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (null != showParent)
                    showParent.showDialog();
                if (null != loginParent)
                    loginParent.show();
            }
        });

        findView("fjd_kefu_qq_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("text", SdkSession.getInstance().getQq());
                cm.setPrimaryClip(mClipData);
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
            }
        });

        gzhCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mini-program URL wins over the QR code: with both set, the URL is opened
                // with ACTION_VIEW and no QR dialog appears.
                if (!TextUtils.isEmpty(SdkSession.getInstance().getXcxUrl())) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(SdkSession.getInstance().getXcxUrl()));
                    intent.setAction(Intent.ACTION_VIEW);
                    activity.startActivity(intent);
                } else if (!TextUtils.isEmpty(SdkSession.getInstance().getQrcode())) {
                    // This dialog is hidden rather than dismissed, and is handed to the QR dialog
                    // as its parent.
                    hideDialog();
                    new GongZhonghaoDialog(activity, ZaixianKefuDialog.this).showDialog();
                } else {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("text", SdkSession.getInstance().getGzh());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show();
                }
                // This runs after whichever branch was taken, so the first click, even a plain
                // copy, clears the badge and records slot 4 as seen.
                if (firstTime.getVisibility() == View.VISIBLE) {
                    firstTime.setVisibility(View.GONE);
                    SdkSession.getInstance().setDotFirstShow(4);
                }
            }
        });




        //在线客服
        findView("fjd_kefu_zaixian_copy").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = SdkSession.getInstance().getLink();
                // Only links starting with http, which also admits https, open in the in-app web
                // view; an empty link or any other link shows the not-assigned toast.
                if (!TextUtils.isEmpty(link) && link.startsWith("http")) {
                    ProxyWebActivity.openWebView(activity, link);
                } else {
                    Toast.makeText(activity, "暂未分配客服", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
