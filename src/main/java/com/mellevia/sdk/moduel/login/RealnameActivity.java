/*
 * Shows a real-name verification screen for the logged-in account and submits the entered name and
 * ID number to the passport service. The static listener is how a caller learns the outcome:
 * success is reported after the session is marked verified, and leaving through the back control
 * reports failure. The session supplies the displayed account name and the uid and token sent with
 * the request.
 */
package com.mellevia.sdk.moduel.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.ZaixianKefuDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class RealnameActivity extends BaseActivity {

   private TextView accountTxt;//账号
   private EditText editName;//真实姓名
   private EditText editNumber;//身份证号码
   /**
    * Static and never cleared here, so it must be set before the screen opens and stays shared
    * with any later instance.
    */
   public static CertificationListener listener;

    /**
     * 提交实名认证
     * @param realName
     * @param idCard
     */
    private void commit(String realName, String idCard){
        // The loading dialog is stopped in both callbacks, so every reply dismisses it.
        LoadingDialog.start(this);
        Params params = new Params();
        params.setPassportUrl("user/realname");
        params.setKV("uid",SdkSession.getInstance().getCurrentUserId());
        params.setKV("token",SdkSession.getInstance().getToken());
        params.setKV("idcard", idCard);
        params.setKV("realname",realName);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                LoadingDialog.stop();
                CWToast.show(RealnameActivity.this,errorMsg);
            }

            @Override
            public void success(JSONObject jsonObject) {
                LoadingDialog.stop();
                // Auth is set to 1 before is_adult is read, so a reply without is_adult still
                // counts as verified and just leaves the adult flag unchanged.
                SdkSession.getInstance().setAuth("1");
                try {
                    SdkSession.getInstance().setAdult(jsonObject.getString("is_adult"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The caller hears of success only after the session already holds the new auth
                // and adult values.
                if (null != listener) {
                    listener.success();
                }

                Toast.makeText(RealnameActivity.this,"实名认证成功",Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void initView() {
        getView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Backing out reports failure through faild before closing the screen.
                if(null != listener) {
                    listener.faild();//失败
                }
                finish();
            }
        });


        accountTxt = getView("fjd_dialog_certification_account");
        String name = SdkSession.getInstance().getUserName();

        LogUtil.debugLog(name);
        accountTxt.setText(name);

        editName = getView("fjd_dialog_certification_realname");
        editNumber = getView("fjd_dialog_certification_idnum");


        getView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editName.getText().toString().trim();
                String idCard = editNumber.getText().toString().trim();
                // Only emptiness after trimming is checked; the name is tested first, so an empty
                // name shows its prompt even when the ID is empty too.
                if(TextUtils.isEmpty(name)) {
                    Toast.makeText(RealnameActivity.this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(idCard)) {
                    Toast.makeText(RealnameActivity.this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
                } else {
                    commit(name, idCard);
                }
            }
        });

        //在线客服
        getView("fjd_dialog_login_kefu").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The support dialog opens only when ClickUtil.isOnceClick() returns true.
                if(ClickUtil.isOnceClick()) {
                    new ZaixianKefuDialog(RealnameActivity.this).showDialog();
                }
            }
        });



    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window features requested after
        // content is added; initView comes last because its lookups need the inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_realname"));
        initView();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
