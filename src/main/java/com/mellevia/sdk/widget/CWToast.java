/*
 * Shows a short-duration toast. Text longer than 20 characters is put into a layout found by name
 * through ViewUtil and centred on screen. Null, empty or shorter text goes to the platform's
 * standard toast.
 */
package com.mellevia.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.utils.ViewUtil;

public class CWToast {

    /**
     * 替代系统消息，长文本使用自定义布局居中显示
     *
     * @param context   需要展示信息的上下文
     * @param toastInfo 需要展示的信息
     */
    public static void show(Context context, String toastInfo) {
        // The length check runs only after the empty check, so null never reaches length(). A
        // 25-character message takes the custom branch; a 20-character one does not.
        if (!TextUtils.isEmpty(toastInfo) && toastInfo.length() > 20) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layoutId = ViewUtil.getLayoutRs(context, "fjd_custom_toast");
            View view = inflater.inflate(layoutId, null);
            int messageId = ViewUtil.getIdRs(context, "toast_message");
            TextView message = ViewUtil.getView(view, messageId);
            message.setText(toastInfo);
            // The toast is built on the application context, while inflation and resource lookup
            // use the caller's context.
            Toast toast = new Toast(context.getApplicationContext());
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast.makeText(context, toastInfo, Toast.LENGTH_SHORT).show();
        }
    }
}
