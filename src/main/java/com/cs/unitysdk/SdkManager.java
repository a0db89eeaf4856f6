/*
 * Hosts the Unity player activity and bridges it to Android. It keeps the window immersive and
 * lets content extend into display cutouts. It forwards resume and back-key events to Unity as
 * JSON, and runs a permission flow for Unity. RequestPermission either asks the system directly or
 * first shows an explanation dialog, which is kept in the dialog field. Results go through
 * GrantResult, which sends a JSON callback via CallUnity and can close that dialog.
 */
package com.cs.unitysdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager extends UnityPlayerActivity {
    /**
     * Static handle read by IsXiaoLuInstalled, by the explanation dialog built in
     * RequestPermission, and by utility.IsDisplayCutout, which returns false while it is null.
     */
    public static Activity activity;

    public static String TAG = "unity";

    public SdkManager() {
        this.mRequestCode = 110;
    }

    /**
     * Tag placed on every requestPermissions call; onRequestPermissionsResult reports nothing for
     * results that carry any other code.
     */
    private final int mRequestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("cs", "hide system ui");
        hideSystemUI();
        // The cutout mode exists only from API 28; older versions get just the immersive flags. A
        // failure while setting it is logged and start-up continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            //android 9.0 support display cut.
            Log.d("cs", "28 try set fullscreen!");
            try {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            } catch (Exception e) {
                Log.d("cs", "not support layoutInDisplayCutoutMode!");
            }
        }

        GA.UmengPreInit(getApplication());

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive flags can be lost while another window, such as the permission dialog, has
            // focus, so they are re-applied each time focus returns.
            hideSystemUI();
            Log.d("cs", "hideSystemUI");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject json = new JSONObject();
            json.put("callbackType", "sdkOnResume");
            CallUnity(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {

        // Only the back key is reported to Unity; the event still goes to super afterwards, so
        // default back handling is not suppressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                JSONObject json = new JSONObject();
                json.put("callbackType", "callKeyUpBack");
                CallUnity(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    public boolean onSdkBackPressed() {
        return false;
    }


    /**
     * Sends the JSON to the OnAndroidCallBack method of Unity's GameWorld object through
     * reflection on the static UnityPlayer.UnitySendMessage, so the receiver argument is ignored.
     * A null json sends an empty string. Any failure, such as the class not being on the
     * classpath, is logged and returns false instead of throwing.
     */
    public boolean CallUnity(JSONObject json) {
        try {
            Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
            Method method;
            method = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
            if (null == json) {
                method.invoke(unityPlayer, "GameWorld", "OnAndroidCallBack", "");
            } else {
                method.invoke(unityPlayer, "GameWorld", "OnAndroidCallBack", json.toString());
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * @return Whether the package com.xiaolu is installed
     */
    public static boolean IsXiaoLuInstalled() {
        boolean isInstalled = false;
        try {
            // Uses the static activity; NameNotFoundException means not installed and leaves the
            // result false.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("com.xiaolu", 0);
            if (packageInfo != null) {
                isInstalled = true;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isInstalled;
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // IMMERSIVE_STICKY lets a swipe show the bars briefly without clearing these flags; the
        // LAYOUT_* flags lay content out as if the bars were absent, so it does not shift when
        // they appear.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // hide nav bar

        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Expects JSON such as
     * {"permission":"android.permission.CAMERA","content":"text","isShowDes":true,"isRequest":true}.
     * A missing or mistyped key throws JSONException, which is only logged, so Unity gets no grant
     * result for that call.
     */
    public void RequestPermission(String inData) {
        try {
            JSONObject json = new JSONObject(inData);
            final String permission = json.getString("permission");
            final String content = json.getString("content");
            final boolean isShowDes = json.getBoolean("isShowDes");
            final boolean isRequest = json.getBoolean("isRequest");
            Log.d("测试", "申请权限" + permission);


            // Any earlier dialog is closed first; the new one is created on the UI thread and
            // replaces the dialog field there.
            if (isShowDes) {
                CloseDialog();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = new CustomDialog(activity);
                        dialog.setTitle("使用权限说明");
                        dialog.loadData(content);
                        dialog.setHeightByRate(0.4f);

                        dialog.setOnDialogButtonClickListener(new CustomDialog.OnDialogButtonClickListener() {
                            @Override
                            public void onAgreeButtonClick() {
                                // Clearing mShowing makes later dismiss() calls do nothing. The
                                // dialog stays up until the result reaches GrantResult, which
                                // closes it through CloseDialog.
                                canCloseDialog(dialog, false);
                                if (isRequest) {
                                    ActivityCompat.requestPermissions(activity, new String[]{permission}, mRequestCode);
                                } else {
                                    // No system request is made here: the result is reported at
                                    // once.
                                    GrantResult(permission, true, true);
                                }
                            }

                            @Override
                            public void onDisagreeButtonClick() {
                                // Refusal is reported with isCloseDialog false, so CloseDialog is
                                // not called on this path.
                                GrantResult(permission, false, false);

                            }
                        }, "同意", "拒绝");
                        dialog.show();
                    }
                });
            } else {
                // With no explanation, isRequest false reports isGrant true at once without asking
                // the system, and there is no dialog to close.
                if (isRequest) {
                    ActivityCompat.requestPermissions(activity, new String[]{permission}, mRequestCode);
                } else {
                    GrantResult(permission, true, false);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean IsGrant(String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Unity receives, for example,
     * {"permissionStr":"android.permission.CAMERA","isGrant":true,"callbackType":"sdk_grant_result"}.
     * CallUnity does not throw, so the dialog is still closed when isCloseDialog is true even if
     * sending fails.
     */
    public void GrantResult(String permissionStr, boolean isGrant, boolean isCloseDialog) {
        Log.d("测试", "权限授权结果" + permissionStr + isGrant);
        try {
            JSONObject json = new JSONObject();
            json.put("permissionStr", permissionStr);
            json.put("isGrant", isGrant);
            json.put("callbackType", "sdk_grant_result");
            CallUnity(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isCloseDialog) {
            CloseDialog();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mRequestCode == requestCode) {
            // isGrant stays true only if no entry is denied. Only the first name is reported,
            // because RequestPermission always asks for exactly one permission. An interrupted
            // request gives empty arrays: it is reported as refused, with no name.
            boolean isGrant = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isGrant = false;
                }
            }
            GrantResult(permissions.length > 0 ? permissions[0] : "", isGrant, true);
        }
    }

    /**
     * Written on the UI thread by RequestPermission and read by CloseDialog; it is not reset after
     * dismissal, so it keeps the last dialog.
     */
    private CustomDialog dialog;

    public void CloseDialog() {
        Log.d("测试", "关闭对话1");
        //强制关闭dialog
        try {
            // mShowing is set back to true first, undoing the agree button's change, so that
            // dismiss() proceeds. Before any dialog exists the field is null; both calls then
            // fail, and the errors are only logged.
            canCloseDialog(dialog, true);
            dialog.dismiss();
            Log.d("测试", "关闭对话2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //修改成员变量mShowing的值
    private void canCloseDialog(DialogInterface dialog, boolean showing) {
        try {
            // Looks only at the direct superclass of the dialog's runtime class; if that class
            // does not declare mShowing, NoSuchFieldException is caught and the flag stays as it
            // was.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, showing);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
