/*
 * Wraps a non-cancelable AlertDialog whose content view is inflated from a layout looked up by
 * name. The first showDialog call builds the dialog, inflates the layout and calls initView, and
 * later calls just show it again. findView resolves ids by name inside that inflated view, so it
 * only works after showDialog has run.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;

import com.mellevia.sdk.utils.ViewUtil;

public abstract class BaseDialog {
    protected Activity activity;
    protected AlertDialog dialog;
    private View view;

    public BaseDialog(Activity context) {
        this.activity = context;
    }

    public abstract String getLayoutId();

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss(); // 对话框消失
            // Clearing the reference makes the next showDialog rebuild the dialog, inflate the
            // layout again and run initView again.
            dialog = null;
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(String id) {
        return ViewUtil.getView(view, ViewUtil.getIdRs(activity, id));
    }

    public abstract void initView();

    public void hideDialog() {
        dialog.hide();// 对话框隐藏
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
            dialog.setCancelable(false); // 设置用户不能取消此对话框
            dialog.setCanceledOnTouchOutside(false);
            dialog.show(); // 调用此方法让对话框显示
            Window dialogWindow = dialog.getWindow();
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            // Inflated after show(), once the dialog's window exists, and then set as that
            // window's whole content.
            view = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, getLayoutId()), null);
            dialogWindow.setContentView(view);
            initView();
        } else {
            dialog.show();
        }
    }

}
