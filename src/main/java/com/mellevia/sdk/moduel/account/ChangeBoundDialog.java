/*
 * Lets a signed-in user move their bound mobile number to a new one inside a dialog. initView
 * wires four buttons: one requests a code for the current number, one requests a code for the
 * typed new number, one goes back to the parent dialog, and one submits both codes with the new
 * number. Each request shows LoadingDialog until HttpClient answers. A sent code starts a
 * 60-second countdown on its own button. A successful rebind writes the result of
 * SocialHelper.getMosaicPhone into the session's AccountEntry and passes it to the optional
 * BoundListener.
 */
package com.mellevia.sdk.moduel.account;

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
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

/**
 * . 更换绑定手机
 */

public class ChangeBoundDialog extends BaseDialog {

    EditText editOldCode,editNewPhone,editNewCode;
    TextView newCode,oldCode;

    String oldPhone;
    BoundListener listener;
    /**
     * Dialog shown again by the back button; it is called there without a null check, so it must
     * be set.
     */
    BaseDialog parent;

    public ChangeBoundDialog(Activity activity,BaseDialog parent) {
        super(activity);
        this.parent =parent;

        // Read once here; initView shows its boundMobile, so the session must already hold an
        // account entry when this dialog is constructed.
        entry = SdkSession.getInstance().getAccountEntry();
    }



    AccountEntry entry;

    /**
     * Sends the code from the old number (oac), the code from the new number (nac) and the new
     * number (bm) in one request to user/reBindMobile. The caller checks only that each is
     * non-empty; nothing here compares or validates them.
     */
    private void commit(String codeOld, final String newPhone, String codeNew){
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("user/reBindMobile");
        params.setTokenID();
        params.setKV("oac",codeOld);
        params.setKV("nac",codeNew);
        params.setKV("bm",newPhone);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                Toast.makeText(activity,"更换失败:"+errorMsg,Toast.LENGTH_SHORT).show();


            }

            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                Toast.makeText(activity,"更换成功",Toast.LENGTH_SHORT).show();
                // Only the converted form from getMosaicPhone is stored in the session and passed
                // to the listener, never the raw typed number.
                String phone= SocialHelper.getMosaicPhone(newPhone);

                // Fetched again rather than taken from the entry field, so changes made to the
                // session since construction are kept; the updated object goes back through
                // setAccountEntry.
                AccountEntry entry = SdkSession.getInstance().getAccountEntry();
                entry.boundMobile = phone;
                SdkSession.getInstance().setAccountEntry(entry);

                // listener is optional; with none set, the session is still updated.
                if(listener!=null){
                    listener.boundPhone(phone);
                }
            }
        });
    }

    private void sendNewCode(String newPhone){
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("user/newMobileCode");
        params.setTokenID();
        params.setKV("bm",newPhone);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                Toast.makeText(activity,"发送失败:"+errorMsg,Toast.LENGTH_SHORT).show();


            }

            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                Toast.makeText(activity,"发送成功",Toast.LENGTH_SHORT).show();
                // The countdown starts when the server reports success, not when the button is
                // tapped, so a failed send leaves the button enabled for another try.
                updateSmsCount(newCode,System.currentTimeMillis());
            }
        });
    }

    /**
     * No number is sent with this request; it carries only what setTokenID adds, unlike
     * sendNewCode, which also adds bm.
     */
    private void sendOldCode(){
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPassportUrl("user/oldMobileCode");
        params.setTokenID();
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                Toast.makeText(activity,"发送失败:"+errorMsg,Toast.LENGTH_SHORT).show();


            }

            @Override
            public void success(Map<String, String> result) {
                LoadingDialog.stop();
                Toast.makeText(activity,"发送成功",Toast.LENGTH_SHORT).show();
                updateSmsCount(oldCode,System.currentTimeMillis());
            }
        });
    }

    /**
     * Redraws a send button once a second until 60 seconds have passed since sendTime. Example:
     * 15.4 s after sending, sub is 15, so the button is disabled and shows "45s". At 60.0 s, sub
     * is 60, which is over 59, so the button is enabled again with its send label. The loop stops
     * as soon as dialog is null or not showing, so a dismissed dialog ends the reposting.
     */
    private void updateSmsCount(final TextView textview, long sendTime) {
        if (dialog == null||!dialog.isShowing()){
            return;
        }
        // Integer division truncates, so the first draw right after sending shows "60s".
        int sub = (int) ((System.currentTimeMillis() - sendTime) / 1000);
        if(sub>59){
            textview.setEnabled(true);
            textview.setText("发送验证码");
        }else {
            textview.setEnabled(false);
            textview.setText((60-sub)+"s");
            textview.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount(textview, sendTime);

                }
            },1000);
        }


    }

    @Override
    public String getLayoutId() {
        return "cw_dialog_bound_change";
    }

    @Override
    public void initView() {
        TextView textView = findView("ch_dialog_bound_change_show_phone");
        textView.setText("原绑定号码："+entry.boundMobile);
        editOldCode = findView("ch_dialog_bound_edit_old_code");
        editNewPhone = findView("ch_dialog_bound_edit_new_phone");
        editNewCode = findView("ch_dialog_bound_edit_new_code");

        oldCode= findView("ch_dialog_bound_btn_send_old");
        newCode = findView("ch_dialog_bound_btn_send_new");


        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                parent.showDialog();

            }
        });

        oldCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOldCode();
            }
        });


        newCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editNewPhone.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(activity,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                sendNewCode(phone);
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codeOld = editOldCode.getText().toString();
                String phone = editNewPhone.getText().toString();
                String codeNew = editNewCode.getText().toString();

                // Fields are checked in screen order, and the first empty one stops the submit
                // with a toast; both code fields use the same message.
                if(TextUtils.isEmpty(codeOld)){
                    Toast.makeText(activity,"请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(activity,"请输入手机号",Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(codeNew)){
                    Toast.makeText(activity,"请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }


                commit(codeOld,phone,codeNew);
            }
        });

    }

    public void setListener(BoundListener listener) {
        this.listener = listener;
    }
}
