/*
 * Shows one gift's title and summary, asks the server for its code through "gift/get", and lets
 * the user copy that code. initView fills the text from the GiftModel, wires the copy and back
 * buttons, and then calls getGift. The success callback stores the code in a field that the copy
 * button reads later. Going back dismisses this dialog and runs the caller's Runnable instead of
 * showing a parent directly.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;

import java.util.Map;

public class GiftInfoDialog extends BaseDialog {

    private GiftModel mGiftModel;
    private TextView titleTxt,contentTxt,codeTxt;
    private Button copyButton;
    /**
     * Only a successful gift/get response sets this field. The copy button uses whatever value it
     * holds at the moment of the tap.
     */
    private String code;
    /**
     * Runs after this dialog is dismissed by back. GiftDialog passes one that fetches its list
     * again and shows itself.
     */
    Runnable showParent;


    public GiftInfoDialog(Activity context, Runnable showParent, GiftModel gm) {
        super(context);
        this.showParent = showParent;
        mGiftModel = gm;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_gift_info";
    }

    @Override
    public void initView() {

        titleTxt = findView("ch_dialog_pwd_title");
        titleTxt.setText(mGiftModel.getTitle());

        contentTxt = findView("ch_dialog_gift_content");
        contentTxt.setText(mGiftModel.getSummary());

        codeTxt = findView("ch_dialog_gift_code");
        copyButton = findView("fjd_dialog_gift_ok");
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager myClipboard;
                myClipboard=(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip= ClipData.newPlainText("text",code);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(activity,"复制成功",Toast.LENGTH_SHORT).show();
            }
        });
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showParent.run();
            }
        });
        // The request starts once all views are bound, because the success callback writes into
        // codeTxt.
        getGift();
    }

    private void getGift(){
        Params params = new Params();
        params.setPassportUrl("gift/get");
        params.setTokenID();
        // The gift's id from the model tells the server which gift is meant.
        params.setKV("gift_id",mGiftModel.getId());
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int errCode, String msg) {
                // A failure only shows the message. The code field and its label keep their
                // previous contents.
                Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(Map<String, String> response) {
                // The code is kept in the field as well as shown, so the copy button can put it on
                // the clipboard.
                code = response.get("code");
                codeTxt.setText("兑换码："+code);
            }
        });
    }
}
