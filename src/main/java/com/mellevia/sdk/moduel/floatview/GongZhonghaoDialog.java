/*
 * Shows the QR code image held by SdkSession in a dialog. Closing it dismisses the dialog and
 * shows showParent again, if one was given.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.utils.PicUtil;

public class GongZhonghaoDialog extends BaseDialog {

    BaseDialog showParent;
    public GongZhonghaoDialog(Activity context, BaseDialog showParent) {
        super(context);
        this.showParent = showParent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_gongzhonghao";
    }

    @Override
    public void initView() {
        ImageView view = findView("gongzhonghao");
        // The image source is SdkSession's qrcode value, read each time the view is set up.
        PicUtil.displayImg(activity, view, SdkSession.getInstance().getQrcode(), 0);

        findView("gongzhonghao_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // A null parent is allowed here, and closing then only dismisses this dialog.
                if(showParent!=null){
                    showParent.showDialog();
                }
            }
        });
    }
}
