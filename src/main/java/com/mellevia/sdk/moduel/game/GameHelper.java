/*
 * Wraps the enter-game and level-report requests and turns server results into the caller's
 * callbacks. With showRetry set, enterGame shows a loading dialog and, on failure, a retry prompt.
 * The prompt's retry button calls enterGame again, so this repeats until success or cancel.
 */
package com.mellevia.sdk.moduel.game;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.api.EnterGameCallBack;
import com.mellevia.sdk.api.ExitCallBack;
import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.api.UpdateRoleCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.widget.CWAlertDialog;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.GDTAction;

public class GameHelper {

    public static void enterGame(final Activity activity, final EnterGameCallBack callback, final boolean showRetry) {
        if (showRetry) {
            LoadingDialog.start(activity);
        }
        GameRequestApi.enterGame(activity, new IRequestListener<String>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                // Without showRetry a failure is silent: neither callback method is called and no
                // dialog is shown.
                if (showRetry) {
                    LoadingDialog.stop();
                    retry(activity, callback, errorCode, errorMsg);
                }
            }

            @Override
            public void success(String s) {
                if (showRetry) {
                    LoadingDialog.stop();
                }
                // Bit 0x20 of the channel id decides whether the GDT enter-game event is logged.
                // For example, 0x25 & 0x20 = 0x20 logs it, while 0x05 & 0x20 = 0 does not.
                if ((SdkSession.getInstance().getChannelInfo().getChannelID() & 0x20) == 0x20) {
                    GDTAction.logAction("ENTER_GAME");
                }
                if (null != callback)
                    callback.success();
            }
        });

    }

    private static void retry(final Activity activity, final EnterGameCallBack callback, int errorCode, String errorMsg) {
        // The error code is not shown; only errorMsg reaches the dialog text.
        final CWAlertDialog dialog = new CWAlertDialog(activity);
        dialog.show();
        dialog.setTitle("提示");
        dialog.setContent("获取数据失败:" + errorMsg);
        dialog.setOkButton("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                enterGame(activity, callback, true);
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel defers to the SDK's back handling. The dialog is dismissed and
                // callback.exit is fired only if that handling calls exit.
                FjdSdk.handleBackAction(activity, new ExitCallBack() {
                    @Override
                    public void exit() {
                        dialog.dismiss();
                        if (null != callback)
                            callback.exit();
                    }
                });
            }
        });
    }

    public static void updateLevel(final UpdateRoleCallBack callback) {
        GameRequestApi.levelUp(new IRequestListener<String>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                // Only the message is forwarded; the error code is dropped.
                if (null != callback)
                    callback.failed(errorMsg);
            }

            @Override
            public void success(String s) {
                if (null != callback)
                    callback.success();
            }
        });
    }
}
