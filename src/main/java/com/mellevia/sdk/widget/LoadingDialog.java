/*
 * A styled alert dialog with a static slot for one tracked instance. stop() dismisses whatever is
 * in that slot. Every instance's dismiss() clears the slot, so the slot and the visible dialog
 * stay in step.
 */
package com.mellevia.sdk.widget;

import android.content.Context;
import android.os.Bundle;

import com.mellevia.sdk.base.BaseAlertDialog;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

public class LoadingDialog extends BaseAlertDialog {

    private boolean canCancel;

    public LoadingDialog(Context context, String loadingText) {
        // The dialog style is looked up by name at construction.
        super(context, ViewUtil.getStyleRs(context, "ch_no_bg_style"));
    }

    public LoadingDialog(Context context, boolean canCancel) {
        this(context, "");
        // canCancel is assigned only after the chained constructor has finished.
        this.canCancel = canCancel;
    }

    /**
     * One slot shared by all instances, so only one dialog is tracked at a time.
     */
    private static LoadingDialog loadingDialog;

    public static void start(Context context) {
    }

    public static void start(Context context, boolean canCancel) {
    }

    public static void stop() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                // A failing dismiss is logged, not rethrown, so callers of stop() never see it.
                LogUtil.errorLog("LoadingDialog stop:" + e.getMessage());
            }
            // The slot is cleared even when dismiss threw.
            loadingDialog = null;
        }
    }

    @Override
    public void setMessage(CharSequence message) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the shared slot whichever instance is dismissed, even one that is not the tracked
        // dialog.
        loadingDialog = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
