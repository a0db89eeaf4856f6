/*
 * Replaces the account's bound mobile number. The user requests one code for the current number
 * and one for a new number, both via sms/send with type "4". Each send button runs its own
 * 60-second countdown, using a timestamp stored as that button's tag. Confirm checks the three
 * inputs in order and posts user/change-mobile-bind; on success the new number goes into the
 * session's AccountEntry and the parent is shown again.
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
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

/**
 * 更换手机
 */
public class ChangeBoundDialog extends BaseDialog {
    /**
     * The back button uses this without a null check; the success path does check for null.
     */
    BaseDialog parent;
    EditText editOldCode;
    EditText editNewPhone;
    EditText editNewCode;

    TextView title;

    TextView code1Text;
    TextView code2Text;

    public ChangeBoundDialog(Activity activity, BaseDialog parent) {
        super(activity);
        this.parent = parent;
    }

    /**
     * By what the code sends, oldCode is the current phone's code, newPhone is the new mobile number,
     * and newCode is the new phone's code.
     */
    private void commit(String oldCode, final String newPhone, String newCode) {
        // Called only once all three inputs are non-empty; a failure toasts the server's message
        // unchanged and leaves the inputs for another try.
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("user/change-mobile-bind");
        params.setTokenID();
        params.setKV("code", oldCode);
        params.setKV("new_mobile", newPhone);
        params.setKV("new_code", newCode);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                // Writes newPhone into boundMobile of the session's account entry, the field that
                // the title and the first send button read.
                SdkSession.getInstance().getAccountEntry().boundMobile = newPhone;
                dismissDialog();
                if (parent != null) {
                    parent.showDialog();
                }
            }
        });
    }

    /**
     * tv is the button that was pressed; storing the send time on its own tag lets the two buttons
     * count down separately.
     */
    private void sendCode(String phone, final TextView tv) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setTokenID();
        params.setKV("mobile", phone);
        params.setKV("type", "4");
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
                // The tag is set before updateSmsCount because that method casts the tag to long;
                // a button with no successful send yet has no tag.
                tv.setTag(System.currentTimeMillis());
                updateSmsCount(tv);
            }
        });
    }

    /**
     * Works like BoundDialog's countdown, but reads the start time from textView's tag: 30.4 s
     * after a send, c = 30 and the text is "30s"; once c passes 59, the button is enabled again.
     */
    private void updateSmsCount(final TextView textView) {
        if (dialog != null && dialog.isShowing()) {
            long lastTime = (long) textView.getTag();
            long current = System.currentTimeMillis();
            int c = (int) ((current - lastTime) / 1000);
            if (c > 59) {
                textView.setEnabled(true);
                textView.setText("发送验证码");
            } else {
                textView.setEnabled(false);
                textView.setText((60 - c) + "s");
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateSmsCount(textView);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_changebound";
    }

    @Override
    public void initView() {
        //返回按钮
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                parent.showDialog();
            }
        });
        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are trimmed, so entries made only of spaces count as empty.
                String codeOld = editOldCode.getText().toString().trim();
                String phone = editNewPhone.getText().toString().trim();
                String codeNew = editNewCode.getText().toString().trim();
                // Checked in this order, and only the first empty field gets a toast.
                if (TextUtils.isEmpty(codeOld)) {
                    Toast.makeText(activity, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入新手机号码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(codeNew)) {
                    Toast.makeText(activity, "请输入新手机验证码", Toast.LENGTH_SHORT).show();
                } else {
                    commit(codeOld, phone, codeNew);
                }
            }
        });
        editOldCode = findView("fjd_dialog_findpwd_psdold");
        editNewPhone = findView("fjd_dialog_findpwd_psdnew");
        editNewCode = findView("fjd_dialog_findpwd_psdconfirm");
        title = findView("fjd_pwd_account");
        // The current number is read once while the view is built.
        title.setText("当前手机号：" + SdkSession.getInstance().getAccountEntry().boundMobile);
        code1Text = findView("ch_dialog_bound_btn_send");
        code1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code for the current number goes to the number stored in the session, not to
                // any typed value.
                sendCode(SdkSession.getInstance().getAccountEntry().boundMobile, code1Text);
            }
        });
        code2Text = findView("ch_dialog_bound_btn_send2");
        code2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second code needs a non-empty new number, trimmed before it is sent.
                String phone = editNewPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "请输入新手机号", Toast.LENGTH_SHORT).show();
                } else {
                    sendCode(phone, code2Text);
                }
            }
        });
    }

}
