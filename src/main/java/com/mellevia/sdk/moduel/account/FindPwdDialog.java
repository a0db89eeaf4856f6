/*
 * Final step of password recovery: the user types a new password twice, and it is posted with the
 * phone number and SMS code gathered by the earlier dialogs. Two eye icons switch each field
 * between masked and plain text. On success, the password saved locally for the current session
 * user is replaced, the dialog closes and done runs. Back closes the dialog and runs parent
 * instead. done must be set before a success arrives, because it is called without a null check.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.local.UserDBHelper;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class FindPwdDialog extends BaseDialog {


    EditText editNewPwd,editConfirmPwd;
    String phone,code;
    /**
     * Back action supplied by the caller; it runs after this dialog is dismissed.
     */
    Runnable parent;
    /** Leaves the whole find-password chain, back to the screen it started from. */
    Runnable done;

    /**
     * Both start false, matching fields that begin masked; each click flips only its own flag,
     * icon and field.
     */
    private boolean ispwdShow,isConfirmShow;
    ImageView pwdShow,pwdConfirmShow;

    public FindPwdDialog(Activity activity, Runnable parent,String phone,String code) {
        super(activity);

        this.parent =parent;

        this.phone =phone;
        this.code =code;
    }

    /**
     * phone and code arrive from the constructor unchanged. This is the first time code reaches
     * the server, so a wrong code shows up only as the server's error text in the failed toast.
     */
    private void commit(final String newPwd){

        LoadingDialog.start(activity);

        Params params = new Params();
        // The fjd.h5.url system property can replace the base address; the default is used only
        // when that property is unset. This request uses setUrl instead of the setPassportUrl used
        // by the other requests.
        params.setUrl(System.getProperty("fjd.h5.url", "https://api.passport.example/h5/") + "sms/resetpwd");
        params.setKV("mobile",phone);
        params.setKV("code",code);
        params.setKV("passwd",newPwd);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String errorMsg) {

                LoadingDialog.stop();
                Toast.makeText(activity,errorMsg,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(Map<String, String> result) {

                LoadingDialog.stop();
                Toast.makeText(activity,"操作成功",Toast.LENGTH_SHORT).show();

                // The local record is looked up by the session's user name, not by phone; if no
                // record exists for that name, nothing is written locally.
                String userName = SdkSession.getInstance().getUserName();
                LoginUserInfo userInfo= UserDBHelper.getUser(activity,userName);

                if(userInfo!=null){
                    userInfo.passwd =newPwd;
                    UserDBHelper.updateUser(activity,userInfo);
                }

                // In the chain built by FindPwdCodeDialog, done then dismisses that dialog and its
                // parent as well.
                dismissDialog();
                done.run();

            }
        });

    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_findpwd";
    }

    @Override
    public void initView() {

        TextView phonev= findView("fjd_dialog_certification_account");
        // Shows the value returned by SocialHelper.getMosaicPhone rather than the raw phone held
        // in the field.
        phonev.setText("您绑定的手机号码为："+ SocialHelper.getMosaicPhone(phone));


        editNewPwd = findView("fjd_dialog_findpwd_newpsd");
        editConfirmPwd = findView("fjd_dialog_findpwd_confirmPwd");


        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                parent.run();
            }
        });

        pwdShow = findView("fjd_dialog_findpwd_newpsd_show");
        pwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: on the first tap, ispwdShow goes from false to true, the icon becomes
                // fjd_icon_hidepwd2 and the text is shown plain; a second tap restores the mask
                // and fjd_icon_showpwd2.
                if(!ispwdShow){
                    ispwdShow=true;
                    pwdShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_hidepwd2"));
                    editNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    ispwdShow=false;
                    pwdShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_showpwd2"));
                    editNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }


            }
        });


        pwdConfirmShow = findView("fjd_dialog_findpwd_confirmPwd_show");
        pwdConfirmShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isConfirmShow){
                    isConfirmShow=true;
                    pwdConfirmShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_hidepwd2"));
                    editConfirmPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    isConfirmShow=false;
                    pwdConfirmShow.setImageResource(ViewUtil.getDrawableRs(activity,"fjd_icon_showpwd2"));
                    editConfirmPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });

        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty new password, empty confirmation, then an exact
                // equals. The text is not trimmed, so "abc" and "abc " count as different.
                String pwdNew= editNewPwd.getText().toString();
                String pwdConfirm= editConfirmPwd.getText().toString();
                if(TextUtils.isEmpty(pwdNew)){
                    Toast.makeText(activity,"请输入新密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(pwdConfirm)){
                    Toast.makeText(activity,"请再次输入新密码",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!pwdNew.equals(pwdConfirm)){
                    Toast.makeText(activity,"两次密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }


                commit(pwdNew);
            }
        });

    }
}
