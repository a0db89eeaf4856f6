/*
 * Shows a phone-number login dialog that prefills a number from saved accounts, checks it, and
 * sends an SMS code through SendSmsTask before passing control to PhoneCodeDialog2 with the same
 * LoginCallBack. The session's saved users are filtered down to entries whose user names pass the
 * phone-number check. That filtered list feeds both the prefill and the dropdown PopupWindow under
 * the input row, whose adapter and item clicks index into it. The TapTap button stays visible only
 * when the manifest meta-data supplies an ID. That ID is split on a comma into SDK init values,
 * and the token pair from TapTap login is exchanged through LoginRequestApi. A switch button
 * replaces this dialog with LoginAccountDialog, and the close button reports a cancelled login
 * through callbackFailed.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentTipDialog;
import com.mellevia.sdk.moduel.phone.PhoneCodeDialog2;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ApkUtil;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.VerifyFormatUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.util.ArrayList;
import java.util.List;

public class LoginPhoneDialog extends BaseLoginDialog implements View.OnClickListener {

    private static final String SPECIAL_PWD = "###pwd###";
    private EditText editUser;
    private ImageView imgOperate;
    private LinearLayout imgClose;
    private Button btnLogin;
    private TextView userProtal;
    private TextView privateProtal;
    private View rlAnchor;
    private PopupWindow popupWindow;
    /**
     * Saved accounts narrowed in initDialog to phone-number user names; the popup adapter, the
     * delete listener and item clicks all read positions from this same list, so they must stay in
     * step.
     */
    private List<LoginUserInfo> listUsers;
    private UserListAdapter myBaseAdapter;
    private ListView lv_group;
    private CheckBox cbx;
    /**
     * Password of the saved account last placed in editUser; it is updated on prefill, on item
     * click and after a deletion, but not when the user types.
     */
    private String lastLoginPasswd;
    private boolean isPwdShowing = false;
    private ImageView taptapLayout;
    private ImageView switchLogin;

    private String phoneNum;
    /**
     * Raw FJD_TapTap_ID meta-data value; null or empty hides the TapTap button, and tapLogin
     * otherwise expects two comma-separated parts.
     */
    private String tapTapId;

    public LoginPhoneDialog(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_phone"));
    }

    public LoginPhoneDialog(Activity activity, String phoneNum, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_login_phone"));
        this.phoneNum = phoneNum;
    }

    @Override
    protected void initDialog() {
        // If the manifest has no meta-data at all, bundle is null and containsKey throws; the
        // catch leaves tapTapId null, and TextUtils.isEmpty(null) is true, so the TapTap button is
        // hidden below.
        try {
            Context context = activity.getApplication();
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            // 从AndroidManifest.xml里提取配置信息
            tapTapId = bundle.containsKey("FJD_TapTap_ID") ? bundle.getString("FJD_TapTap_ID", "") : "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        rlAnchor = getView("ch_dialog_login_anchor");
        editUser = getView("fjd_dialog_login_phone_edit");
        imgOperate = getView("fjd_dialog_login_phone_pull");
        btnLogin = getView("fjd_dialog_phonelogin_ok");
        imgClose = getView("fjd_dialog_login_close");
        imgClose.setOnClickListener(this);
        switchLogin = getView("fjd_dialog_phonelogin_swith");
        switchLogin.setOnClickListener(this);
        cbx = getView("ch_dialog_login_cbx");
        userProtal = getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(this);
        privateProtal = getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(this);
        imgOperate.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        taptapLayout = getView("fjd_dialog_login_taptap");
        taptapLayout.setOnClickListener(this);
        if (TextUtils.isEmpty(tapTapId)) {
            taptapLayout.setVisibility(View.GONE);
        }

        listUsers = session.getUserList();

        // Entries whose user name fails VerifyFormatUtil.isPhoneNum are dropped, so an account
        // saved under a plain user name never appears in this dialog's prefill or dropdown.
        if (listUsers != null && listUsers.size() > 0) {
            List<LoginUserInfo> temp = new ArrayList<>();

            for (LoginUserInfo user : listUsers) {
                if (VerifyFormatUtil.isPhoneNum(user.userName)) {
                    temp.add(user);
                }
            }

            listUsers = temp;
        }

        // The first filtered entry becomes the prefill, so the order returned by
        // session.getUserList decides which account is shown; with no entries the dropdown arrow
        // is removed from the layout.
        if (listUsers != null && listUsers.size() != 0) {
            editUser.setText(listUsers.get(0).userName);
            lastLoginPasswd = listUsers.get(0).passwd;
            imgOperate.setVisibility(View.VISIBLE);
        }else {
            imgOperate.setVisibility(View.GONE);
        }

        // A number passed to the constructor overrides the saved-account prefill, while
        // lastLoginPasswd still holds the first saved entry's password.
        if (!TextUtils.isEmpty(phoneNum)){
            editUser.setText(phoneNum);
        }
    }

    /**
     * Leaves the cursor out of the field when it already holds a number and puts focus there when
     * it is empty.
     */
    private void handleFocus() {
        if (!editUser.getText().toString().isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }

    /**
     * Dispatches by view identity; every branch except the dropdown arrow and the close button
     * first passes ClickUtil.isOnceClick, so a rapid repeated tap is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == imgOperate) {
            operate();
        } else if (v == imgClose) {
            callbackFailed("取消登录");
            this.dismiss();
        } else if (v == switchLogin) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // Dismisses before opening LoginAccountDialog so only one login dialog is on screen,
            // and hands over the same callback so the caller still gets the result.
            dismiss();
            new LoginAccountDialog(activity, callback).show();
        } else if (v == btnLogin) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            login();
        } else if (v == userProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            String docUrl = SdkSession.getInstance().getUserDoc();
            if (TextUtils.isEmpty(docUrl)) {
                Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is hidden rather than dismissed while the agreement page is open, so
                // typed input and the checkbox state survive; the Runnable given to
                // ProxyWebActivity shows it again.
                ProxyWebActivity.openWebView(activity, docUrl, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            }

        } else if (v == privateProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            String docUrl = SdkSession.getInstance().getPrivateDoc();
            if (TextUtils.isEmpty(docUrl)) {
                Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
            } else {
                ProxyWebActivity.openWebView(activity, docUrl, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            }
        } else if (v == taptapLayout) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            tapLogin(tapTapId);
        }
    }

    private void operate() {
        showPopUp();
    }

    private int getDrawableId(String name) {
        return ViewUtil.getDrawableRs(activity, name);
    }

    /**
     * Consent is required first: when the box is unchecked, AgreenmentTipDialog is shown and its
     * Runnable ticks the box and calls login again, so the number checks run only after agreement.
     */
    private void login() {
        if (!cbx.isChecked()) {
            new AgreenmentTipDialog(activity, new Runnable() {
                @Override
                public void run() {
                    cbx.setChecked(true);
                    login();
                }
            }).showDialog();
            return;
        }

        // Input is trimmed, so a number typed with surrounding spaces still passes, and spaces
        // alone count as empty.
        String user = editUser.getText().toString().trim();

        if (TextUtils.isEmpty(user)) {
            CWToast.show(activity, "请输入手机号码");
            return;
        }
        if (VerifyFormatUtil.isPhoneNum(user)) {
            sendMsg(user);
        } else {
            CWToast.show(activity, "请输入正确的手机号码");
        }
    }

    /**
     * Connectivity is checked before any request. On a successful send this dialog is dismissed
     * and PhoneCodeDialog2 takes over with the same number and callback; a failed send leaves this
     * dialog open.
     */
    private void sendMsg(final String phoneNum) {
        if (!NetworkUtils.isNetworkConnected(activity)){
            CWToast.show(activity,"请检查您当前的网络");
            return;
        }

        // The same value TYPE_REGISTER is passed to both SendSmsTask and PhoneCodeDialog2. This dialog is
        // dismissed before the code dialog opens.
        new SendSmsTask(activity, phoneNum, SendSmsTask.TYPE_REGISTER, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                dismiss();
                new PhoneCodeDialog2(activity, phoneNum, SendSmsTask.TYPE_REGISTER, callback).show();
            }

            @Override
            public void failed(int code, String errorMsg) {

            }
        }).execute();
    }

    /**
     * Builds a new adapter and PopupWindow on each open and switches the arrow to its up image;
     * the dismiss listener set below switches it back to the down image.
     */
    private void showPopUp() {

        imgOperate
                .setImageResource(ViewUtil.getDrawableRs(activity, "fjd_dialog_arrow_up2"));

        View contentView = LayoutInflater.from(activity).inflate(
                ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_list"), null);
        lv_group = contentView.findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));
        myBaseAdapter = new UserListAdapter(activity, listUsers,
                new UserListAdapter.DeleteListener() {
                    @Override
                    public void delete(String name, boolean isEmpty) {

                        String cur = editUser.getText().toString();
                        if (!TextUtils.isEmpty(cur) && cur.equals(name)) {
                            editUser.setText("");
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                        if (isEmpty) {
                            imgOperate.setVisibility(View.INVISIBLE);
                        } else {
                            if (listUsers != null && listUsers.size() > 0) {
                                String userName = listUsers.get(0).userName;
                                lastLoginPasswd = listUsers.get(0).passwd;
                                editUser.setText(userName);
                                if(!TextUtils.isEmpty(lastLoginPasswd)){

                                }
                            }
                        }
                    }
                });

        String cur = editUser.getText().toString().trim();
        // Marks the entry equal to the current trimmed input so the list shows which saved account
        // is in the field.
        myBaseAdapter.setSelected(cur);
        lv_group.setAdapter(myBaseAdapter);

        // 创建一个PopuWidow对象
        popupWindow = new PopupWindow(contentView,
                rlAnchor.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);

        // 使其聚集 要想监听菜单里控件的事件就必须要调用此方法
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        // 设置透明背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(
                Color.argb(0, 0, 0, 0)));

        popupWindow.showAsDropDown(rlAnchor);

        popupWindow.update();

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate
                        .setImageResource(ViewUtil.getDrawableRs(activity, "fjd_dialog_arrow_down2"));
            }
        });

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is used directly as an index into listUsers, which relies on the
                // adapter having been built over this same list.
                String userName = listUsers.get(position).userName;
                editUser.setText(userName);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }

    /**
     * Sends the phone number and password to LoginRequestApi.phoneRegister behind a loading
     * dialog. The number captured here is what callbackSuccess reports, together with the
     * session's user id and token.
     */
    private void doPhoneLogin(final String phone,String pwd) {
        LoadingDialog.start(activity);

        LoginRequestApi.phoneRegister(phone, pwd, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LoadingDialog.stop();
                // doSuccess runs before the result is inspected, so the dialog closes and the
                // callback fires whatever non-error result comes back.
                doSuccess();
                LogUtil.debugLog("phoneLoginResult" + result);
                // Only a result of "1" with bit 0x20 set in the channel ID reports a Mobile
                // registration through ActionUtils. For example, channel ID 33 (0x21) has the bit
                // and reports, while 31 (0x1F) does not.
                if (!TextUtils.isEmpty(result)){
                    if ("1".equals(result)){
                        int channelId = SdkSession.getInstance().getChannelInfo().getChannelID();
                        if ((channelId & 0x20) == 32){
                            ActionUtils.onRegister("Mobile",true);
                        }
                    }
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity,"进入游戏失败："+errorMsg);
            }


            private void doSuccess(){
                dismiss();
                callbackSuccess(phone,session.getCurrentUserId(),session.getToken());
            }
        });
    }


    public interface FindAccountCallback{
        void findAccount(String userName);
    }
    /**
     * Static slot shared across instances; dismiss clears it so a closed dialog leaves no callback
     * behind.
     */
    public static FindAccountCallback findAccountCallback;

    @Override
    public void dismiss() {
        super.dismiss();
        findAccountCallback = null;
    }

    /**
     * clientId must contain a comma, or a toast is shown and nothing else happens. The parts
     * before and after the comma become the first two TapTapSdkOptions arguments, with the app
     * version name. A cached TapTap account skips the login UI and goes straight to doTapLogin
     * with its token's kid and mac key. Otherwise the basic_info and public_profile scopes are
     * requested, and only onSuccess continues; cancel and failure are only logged.
     */
    private void tapLogin(final String clientId) {
        String version = ApkUtil.getCurrentVersionName(activity);
        Log.d("taptap", "TapTap start Login" + version+".."+clientId+"..");
        if(!clientId.contains(",")){
            Toast.makeText(activity,"tap参数有误",Toast.LENGTH_SHORT).show();
            return;
        }
        String[] arr = clientId.split(",");
        TapTapSdkOptions options = new TapTapSdkOptions(arr[0],arr[1], 0,"default", version, false);
        TapTapSdk.init(activity, options);
        if (TapTapLogin.getCurrentTapAccount() != null) {
            Log.d("taptap", "TapTap already Login");
            doTapLogin(TapTapLogin.getCurrentTapAccount().getAccessToken().getKid(), TapTapLogin.getCurrentTapAccount().getAccessToken().getMacKey());
        } else {
            TapTapLogin.loginWithScopes(activity, new String[]{"basic_info", "public_profile"}, new TapTapCallback<TapTapAccount>() {
                @Override
                public void onCancel() {
                    Log.d("taptap", "TapTap authorization cancelled");
                }

                @Override
                public void onFail(TapTapException e) {
                    Log.d("taptap", "TapTap authorization failed. cause: "+e.getMessage());
                }

                @Override
                public void onSuccess(TapTapAccount tapTapAccount) {
                    doTapLogin(tapTapAccount.getAccessToken().getKid(), tapTapAccount.getAccessToken().getMacKey());
                }
            });
        }
    }

    /**
     * Exchanges the TapTap kid and mac key through LoginRequestApi.loginTapTap behind a loading
     * dialog. Success reports the session's stored user name, because no name is typed on this
     * path. Failure shows a toast and also calls callbackFailed with the server message, leaving
     * the dialog open.
     */
    private void doTapLogin(final String kid,String macKey) {
        LoadingDialog.start(activity);

        LoginRequestApi.loginTapTap(kid, macKey, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                LogUtil.debugLog("logResult" + result);
                LoadingDialog.stop();
                doSuccess();

                if (!TextUtils.isEmpty(result)){
                    if ("1".equals(result)){
                    }
                }
            }

            @Override
            public void failed(int code, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(activity,"进入游戏失败："+errorMsg);
                callbackFailed(errorMsg);
            }


            private void doSuccess(){
                dismiss();
                callbackSuccess(session.getUserName(),session.getCurrentUserId(),session.getToken());
            }
        });
    }
}
