/*
 * Confirmation prompt for hiding the floating ball: cancel only dismisses it, while confirm runs
 * the Runnable from the caller and then dismisses it.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.mellevia.sdk.base.BaseDialog;

/**
 * 消失悬浮球的提示框
 */

public class FloatHideDialog extends BaseDialog {
    Button cancel;
    Button confirm;
    /**
     * Action supplied by the caller; run only on confirm, before the dismiss.
     */
    Runnable run;
    private Context mContext;

    public FloatHideDialog(Activity activity, Runnable run) {
        super(activity);
        mContext = activity;
        this.run = run;

    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_hide";
    }

    @Override
    public void initView() {
        cancel = findView("ch_dialog_bound_btn_cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm = findView("ch_dialog_bound_btn_ok");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs first, so it still happens before the prompt closes.
                run.run();
                dialog.dismiss();
            }
        });
    }
}
