/*
 * Builds the floating-menu account panel: it shows the session's user name, phone-binding state
 * and real-name state, and wires each row to a child screen. Every click handler first checks
 * ClickUtil.isOnceClick and returns early when it is false. The three agreement rows open
 * ProxyWebActivity with a URL from SdkSession and hide this panel, passing a Runnable that shows
 * it again; an empty URL only gives a toast. Child dialogs for logoff, phone binding, customer
 * service and gifts get this panel as their parent, while certification gets a listener that
 * re-shows it. All account state is read from, and partly written back to, the SdkSession
 * singleton.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;

public class AccountDialog extends BaseDialog {
    /**
     * Kept as a field because the customer-service click handler reads its visibility to decide
     * whether to clear the first-show mark.
     */
    private Button firstTime;//客服中心首次显示提示

    public AccountDialog(Activity context) {
        super(context);
    }

    @Override
    public String getLayoutId() {
        return "fjd_float_main";
    }

    @Override
    public void initView() {
        firstTime = findView("fjd_kefu_firstTime");
        // Visible only when a QR code string is configured and getDotFirstShow(2) returns true;
        // the same key 2 goes to setDotFirstShow when the customer-service row is tapped.
        firstTime.setVisibility(!TextUtils.isEmpty(SdkSession.getInstance().getQrcode()) && SdkSession.getInstance().getDotFirstShow(2) ? View.VISIBLE : View.GONE);
        findView("float_ertongyinsi").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                String url = SdkSession.getInstance().getChildDoc();
                if (!TextUtils.isEmpty(url)) {
                    // The Runnable calls dialog.show(), undoing the hide below once
                    // ProxyWebActivity runs it.
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    // Hidden rather than dismissed, so the Runnable above can show this same
                    // dialog instance again.
                    dialog.hide();
                } else {
                    Toast.makeText(activity, "还未配置儿童隐私协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findView("float_yonghuxieyi").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                String url = SdkSession.getInstance().getUserDoc();
                if (!TextUtils.isEmpty(url)) {
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                } else {
                    Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findView("float_yinsi").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                //隐私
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
                    Toast.makeText(activity, "还未配置隐私协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findView("float_zhuxiao").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // LogoffDialog gets this panel as its second argument, and the panel is hidden
                // after the logoff dialog is shown.
                new LogoffDialog(activity, AccountDialog.this).showDialog();
                dialog.hide();
            }
        });

        findView("fjd_dialog_login_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // The close button dismisses the panel; the agreement and logoff rows only hide
                // it.
                dismissDialog();
            }
        });

        ((TextView) findView("fjd_floatmain_account")).setText(SdkSession.getInstance().getUserName());
        TextView tv = findView("fjd_floatmain_phone");
        // The label is set once from the session here; the click handler below refreshes it
        // through BoundListener.
        if (SdkSession.getInstance().isBoundPhone()) {
            tv.setText("已绑定手机");
        } else {
            tv.setText("绑定手机");
        }
        TextView identify = findView("fjd_floatmain_identify");
        // Computed once while the view is built; the certification success callback recomputes it.
        identify.setText(SdkSession.getInstance().isAuthed() ? "已实名认证" : "未实名认证");
        identify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // Tapping an already authenticated label does nothing.
                if (!SdkSession.getInstance().isAuthed()
                ) {
                    // Hidden before the certification dialog opens; both listener callbacks call
                    // showDialog on this panel, so either result brings it back.
                    hideDialog();
                    CertificationDialog dialog = new CertificationDialog(activity, new CertificationListener() {
                        @Override
                        public void faild() {
                            AccountDialog.this.showDialog();
                        }

                        @Override
                        public void success() {
                            AccountDialog.this.showDialog();
                            // Re-reads isAuthed from the session rather than writing a fixed text,
                            // so the label follows whatever the certification flow stored.
                            identify.setText(SdkSession.getInstance().isAuthed() ? "已实名认证" : "未实名认证");
                        }
                    });
                    dialog.showDialog();
                }
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // Only an unbound account opens BoundDialog; a bound one ignores the tap.
                if (!SdkSession.getInstance().isBoundPhone()) {
                    hideDialog();
                    BoundDialog boundDialog = new BoundDialog(activity, AccountDialog.this);
                    // BoundDialog calls this with "" on back and with the number after a bind;
                    // either way the label is re-read from the session, so a back press leaves the
                    // text the session implies.
                    boundDialog.setListener(new BoundListener() {
                        @Override
                        public void boundPhone(String phone) {
                            tv.setText(SdkSession.getInstance().isBoundPhone() ? "已绑定手机" : "绑定手机");
                        }
                    });
                    boundDialog.showDialog();
                }
            }
        });

        findView("fjd_floatmain_kefuLayout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // The first-show mark is cleared only on the first tap while the hint is visible;
                // later taps skip this block.
                if (firstTime.getVisibility() == View
                        .VISIBLE) {
                    SdkSession.getInstance().setDotFirstShow(2);
                    firstTime.setVisibility(View.GONE);
                }
                hideDialog();
                KefuDialog kefuDialog = new KefuDialog(activity, AccountDialog.this);
                kefuDialog.showDialog();
            }
        });
        findView("fjd_floatmain_settingLayout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                hideDialog();
                // The settings row opens GiftDialog with this panel as its parent.
                new GiftDialog(activity, AccountDialog.this).showDialog();
            }
        });
        findView("fjd_floatmain_swichLayout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // Dismissed rather than hidden, because nothing here shows this panel again after
                // FjdSdk.switchAccount.
                dismissDialog();
                FjdSdk.switchAccount(activity);
            }
        });
    }


}
