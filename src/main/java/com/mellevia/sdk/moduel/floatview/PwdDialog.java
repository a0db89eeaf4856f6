/*
 * Changes the logged-in user's password. The confirm button checks the three trimmed fields and
 * passes the old and new values to commit. commit posts "user/modify-pwd". On success it writes
 * the new password into the local UserDBHelper record for the current user name, dismisses this
 * dialog and shows the parent. Three toggle icons each flip their own boolean flag and switch one
 * field between plain and masked text.
 */
package com.mellevia.sdk.moduel.floatview;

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

public class PwdDialog extends BaseDialog {

    EditText editOldPwd,editNewPwd,editConPwd;
    ImageView pwdOldShow,pwdNewShow,pwdConfirmShow;
    /**
     * Each flag starts false, so the first tap on an icon shows that field's text in plain form
     * and the next tap masks it again.
     */
    private boolean isPwdOldShow,isPwdNewShow,isPwdConfirmShow;
    TextView title;
    /**
     * The back handler calls showDialog on this without a null check, but commit's success path
     * checks for null first.
     */
    BaseDialog parent;
    public PwdDialog(Activity context,BaseDialog parent) {
        super(context);
        this.parent = parent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_pwd";
    }

    @Override
    public void initView() {

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                parent.showDialog();
            }
        });

        // The listener reads the edit fields, which are assigned further down. That works because
        // a click can only arrive after initView has finished.
        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed, so a field holding only spaces counts as empty, and leading
                // or trailing spaces are never sent.
                String oldPwd = editOldPwd.getText().toString().trim();
                String newPwd = editNewPwd.getText().toString().trim();
                String confirmPwd = editConPwd.getText().toString().trim();

                if(TextUtils.isEmpty(oldPwd)){
                    Toast.makeText(activity,"原始密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(TextUtils.isEmpty(newPwd)){
                    Toast.makeText(activity,"新密码不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the new and confirm values are compared. For example, new "abc" and confirm
                // "abc " match after trimming, while new "abc" and an empty confirm fail here.
                if(!newPwd.equals(confirmPwd)){
                    Toast.makeText(activity,"两次新密码不一致",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness and this match are checked locally. Any other rejection comes
                // back as the message in failed.
                commit(oldPwd,newPwd);

            }
        });

        editOldPwd = findView("fjd_dialog_findpwd_psdold");
        editNewPwd = findView("fjd_dialog_findpwd_psdnew");
        editConPwd = findView("fjd_dialog_findpwd_psdconfirm");
        title = findView("fjd_pwd_account");
        // The header shows the user name from SdkSession, the same name commit later uses to find
        // the local record.
        title.setText("当前登录账号："+ SdkSession.getInstance().getUserName());

        pwdOldShow =  findView("fjd_dialog_findpwd_pwdold_show");
        pwdOldShow.setOnClickListener(new View.OnClickListener() {  //旧密码
            @Override
            public void onClick(View view) {
                // With the flag false, a tap sets it true, shows the hide icon and uses
                // HideReturnsTransformationMethod to show the text. A second tap reverses all
                // three steps.
                if(!isPwdOldShow){
                    isPwdOldShow =true;
                    pwdOldShow.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd2"));
                    editOldPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    isPwdOldShow =false;
                    pwdOldShow.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd2"));
                    editOldPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        pwdNewShow =  findView("fjd_dialog_findpwd_psdnew_show");
        pwdNewShow.setOnClickListener(new View.OnClickListener() {  //新密码
            @Override
            public void onClick(View view) {
                if(!isPwdNewShow){
                    isPwdNewShow =true;
                    pwdNewShow.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd2"));
                    editNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    isPwdNewShow =false;
                    pwdNewShow.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd2"));
                    editNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        pwdConfirmShow =  findView("fjd_dialog_findpwd_psdconfirm_show");
        pwdConfirmShow.setOnClickListener(new View.OnClickListener() {  //重复密码
            @Override
            public void onClick(View view) {
                if(!isPwdConfirmShow){
                    isPwdConfirmShow =true;
                    pwdConfirmShow.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd2"));
                    editConPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    isPwdConfirmShow =false;
                    pwdConfirmShow.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd2"));
                    editConPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    /**
     * newPwd is final so the success callback can store it in the local record.
     */
    private void commit(String oldPwd,final String newPwd){
        // The loading dialog started here is stopped on both paths below.
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("user/modify-pwd");
        params.setTokenID();
        params.setKV("passwd_old",oldPwd);
        params.setKV("passwd",newPwd);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int errCode, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(Map<String, String> response) {
                LoadingDialog.stop();
                Toast.makeText(activity,"操作成功",Toast.LENGTH_SHORT).show();
                // The local record is found by the current session's user name. If none exists, no
                // local record is updated.
                LoginUserInfo info = UserDBHelper.getUser(activity, SdkSession.getInstance().getUserName());
                if(info!=null) {
                    // The local copy gets the new password so later reads of this record match the
                    // server.
                    info.passwd = newPwd;
                    UserDBHelper.updateUser(activity, info);
                }
                dismissDialog();
                // The parent is shown again only when one was given. If it is null, the dialog
                // simply closes.
                if(parent!=null)parent.showDialog();
            }
        });
    }
}
