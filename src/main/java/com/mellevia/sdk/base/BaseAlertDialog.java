/*
 * Common parent for SDK alert dialogs; it only forwards context and theme to AlertDialog.
 */
package com.mellevia.sdk.base;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Base of the SDK's AlertDialog subclasses.
 */
public class BaseAlertDialog extends AlertDialog {

    public BaseAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
