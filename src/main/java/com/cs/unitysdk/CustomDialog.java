/*
 * Builds a dialog entirely in code: a bold title, a scrolling body of HTML text and a bottom bar
 * of two equal buttons. The constructor lays out the empty views; setTitle, loadData and
 * setOnDialogButtonClickListener fill them, and setHeightByRate sizes the window. Since agree
 * leaves it open, it ends when the caller dismisses it or disagree is pressed.
 */
package com.cs.unitysdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Permission explanation dialog with an agree and a disagree button. It must extend Dialog
 * directly: SdkManager.canCloseDialog reads the mShowing field of the direct superclass.
 */
public class CustomDialog extends Dialog {

    /**
     * Fields so setTitle, loadData and the listener setter can fill these views after
     * construction.
     */
    private TextView titleView;
    private TextView contentView;
    private LinearLayout buttonBar;

    public CustomDialog(Activity activity) {
        super(activity);
        // Closing only through the buttons, so every dialog ends with a grant result.
        setCancelable(false);

        // 16 dp in pixels: at density 2.0 the padding is 32 px, and the cast drops any fraction.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        // The dialog theme draws no title bar, so the title is a view of its own.
        titleView = new TextView(activity);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(activity);
        contentView = new TextView(activity);
        scrollView.addView(contentView);
        // The text scrolls inside whatever height is left above the buttons.
        root.addView(scrollView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(buttonBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // super stores the window title; this text view is what actually shows it.
        titleView.setText(title);
    }

    /**
     * Shows the explanation text; HTML tags are rendered.
     */
    public void loadData(String content) {
        // Each call replaces the previous text rather than appending.
        contentView.setText(Html.fromHtml(content));
    }

    /**
     * Sets the window height to rate times the screen height.
     */
    public void setHeightByRate(float rate) {
        int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example: rate 0.6 on a 2000 px screen gives 1200 px, fraction dropped; the width stays
        // as the theme sets it.
        lp.height = (int) (screenHeight * rate);
        getWindow().setAttributes(lp);
    }

    /**
     * Agree only reports the click; the caller decides when the dialog closes. Disagree reports
     * the click and then dismisses.
     */
    public void setOnDialogButtonClickListener(final OnDialogButtonClickListener listener,
                                               String agreeText, String disagreeText) {
        Button disagree = new Button(getContext());
        disagree.setText(disagreeText);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDisagreeButtonClick();
                // The listener runs before dismiss, so it still sees the dialog showing.
                dismiss();
            }
        });

        Button agree = new Button(getContext());
        agree.setText(agreeText);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAgreeButtonClick();
            }
        });

        // Width 0 with weight 1 each splits the bar into equal halves, disagree on the left and
        // agree on the right.
        buttonBar.addView(disagree, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttonBar.addView(agree, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public interface OnDialogButtonClickListener {
        void onAgreeButtonClick();

        void onDisagreeButtonClick();
    }
}
