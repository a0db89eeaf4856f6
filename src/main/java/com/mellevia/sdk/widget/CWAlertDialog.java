/*
 * Builds the dialog's content in code as a vertical layout: title, message, then a row of buttons
 * aligned to the end. The layout goes to BaseAlertDialog through setView. The four views are kept
 * in fields, so the setters only change their text, listeners and visibility.
 */
package com.mellevia.sdk.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellevia.sdk.base.BaseAlertDialog;
import com.mellevia.sdk.utils.ViewUtil;

/**
 * A title, a message and up to two buttons. The views are built in the constructor, so the
 * setters work before or after show(). A button stays hidden until it is set.
 */
public class CWAlertDialog extends BaseAlertDialog {

    private TextView titleView;
    private TextView contentView;
    private Button okButton;
    private Button cancelButton;

    public CWAlertDialog(Activity activity) {
        super(activity, 0);
        // Closed only through its buttons.
        setCancelable(false);

        // One 16 dp step, converted to pixels by ViewUtil.dp2px, is used both as the outer padding
        // and as the gap above and below the message.
        int padding = ViewUtil.dp2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        titleView = new TextView(activity);
        titleView.setTextSize(18);
        root.addView(titleView);

        contentView = new TextView(activity);
        contentView.setPadding(0, padding, 0, padding);
        root.addView(contentView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // Cancel is added before OK, so with the row's END gravity OK sits at the outer end. GONE,
        // rather than INVISIBLE, keeps an unset button from taking any space.
        cancelButton = new Button(activity);
        cancelButton.setVisibility(View.GONE);
        buttons.addView(cancelButton);
        okButton = new Button(activity);
        okButton.setVisibility(View.GONE);
        buttons.addView(okButton);
        root.addView(buttons);

        setView(root);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * A click runs only the given listener, and nothing in this class dismisses the dialog, so the
     * listener must close it when needed. Calling the setter again replaces the text and the
     * listener.
     */
    public void setOkButton(String text, View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setOnClickListener(listener);
        okButton.setVisibility(View.VISIBLE);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
    }
}
