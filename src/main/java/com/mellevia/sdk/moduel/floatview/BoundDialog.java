/*
 * Binds a mobile number to the logged-in account in two server calls: sms/send with type "2" to
 * request a code, then user/mobile-bind with the number and the code. Each call starts
 * LoadingDialog and stops it in both callbacks. A successful send stores the time in MsgCountDown
 * and starts a once-a-second countdown on the send button. A successful bind writes the number
 * into the session's AccountEntry, marks the session as bound, tells the optional listener and
 * returns to the parent. parent may be null, in which case closing only dismisses this dialog.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class BoundDialog extends BaseDialog {

    BaseDialog parent;
    TextView sendCode;
    EditText editPhone;
    EditText editCode;
    /**
     * This listener is optional. The back button calls it with an empty string, a successful bind
     * with the phone.
     */
    BoundListener listener;

    public BoundDialog(Activity activity, BaseDialog parent) {
        super(activity);
        this.parent = parent;

    }

    /**
     * Called only after initView has checked that both phone and code are non-empty; on failure
     * the dialog stays open with its inputs so the user can try again.
     */
    private void commit(final String phone, String code) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("user/mobile-bind");
        params.setTokenID();
        params.setKV("mobile", phone);
        params.setKV("code", code);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                Toast.makeText(activity, "绑定失败:" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                // The entry is fetched, changed and set back, and the bound flag is set, before
                // the listener runs, so a listener that re-reads SdkSession, as AccountDialog's
                // does, sees the new state.
                AccountEntry accountEntry = SdkSession.getInstance().getAccountEntry();
                accountEntry.boundMobile = phone;
                SdkSession.getInstance().setAccountEntry(accountEntry);
                SdkSession.getInstance().setIsBoundPhone("1");
                if (listener != null) {
                    listener.boundPhone(phone);
                }
                // Dismissed before the parent is shown, so the two dialogs are not both visible.
                dismissDialog();
                if (parent != null) {
                    parent.showDialog();
                }
            }
        });
    }

    /**
     * Same endpoint as ChangeBoundDialog's code request, but with type "2" instead of "4".
     */
    private void sendCode(String phone) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setTokenID();
        params.setKV("mobile", phone);
        params.setKV("type", "2");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送失败:" + error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                // The send time goes into MsgCountDown rather than a field, and updateSmsCount
                // reads it back through getLastTime.
                MsgCountDown.setCurrentTime();
                updateSmsCount();
            }
        });
    }

    /**
     * Re-posts itself on the send button every 1000 ms until 60 whole seconds have passed since
     * the last successful send, then re-enables the button.
     */
    private void updateSmsCount() {
        // Once the dialog is closed, nothing is re-posted, which ends the loop.
        if (dialog != null && dialog.isShowing()) {
            long lastTime = MsgCountDown.getLastTime();
            long current = System.currentTimeMillis();
            // Integer division drops the fraction: a send 12.7 s ago gives c = 12 and the text
            // "48s"; at 60.0 s, c = 60 > 59, so the button is enabled again.
            int c = (int) ((current - lastTime) / 1000);
            if (c > 59) {
                sendCode.setEnabled(true);
                sendCode.setText("发送验证码");
            } else {
                sendCode.setEnabled(false);
                sendCode.setText((60 - c) + "s");
                sendCode.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSmsCount();
                    }
                }, 1000);
            }
        }
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_bound";
    }

    @Override
    public void initView() {
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // Order on back: dismiss this dialog, show the parent if any, then report "" so
                // the listener can tell a cancel from a bind.
                dismissDialog();
                if (parent != null) {
                    parent.showDialog();
                }
                if (listener != null) {
                    listener.boundPhone("");
                }
            }
        });
        sendCode = findView("ch_dialog_bound_btn_send");
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                // Only emptiness is checked before the request; the number is sent as typed.
                String phone = editPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    sendCode(phone);
                }
            }
        });
        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!ClickUtil.isOnceClick()){//防止快速点击
                  return;
                }
                String phone = editPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    String code = editCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    } else {
                        // Both fields must be non-empty; the first empty one gets a toast and no
                        // request is sent.
                        commit(phone, code);
                    }

                }
            }
        });
        // Assigned after the handlers are set; the handlers read these fields only when clicked,
        // so the order works.
        editPhone = findView("ch_dialog_bound_edit_phone");
        editCode = findView("ch_dialog_bound_edit_code");
    }

    /**
     * The listener is read when a button is clicked, so it can be set any time before then;
     * AccountDialog sets it before showDialog.
     */
    public void setListener(BoundListener listener) {
        this.listener = listener;
    }
}
