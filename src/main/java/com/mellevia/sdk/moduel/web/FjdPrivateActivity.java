/*
 * Gates the game's start behind an agreement step: onCreate sets a title-less layout and calls
 * initView, which checks a stored agreement flag. If the flag is unset, it fetches document texts,
 * stores them in the session and shows an agreement dialog whose callback calls goToMain. If it is
 * set, goToMain runs at once, starting the activity named in the manifest meta-data and closing
 * this screen.
 */
package com.mellevia.sdk.moduel.web;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.mellevia.sdk.base.BaseActivity;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;
import com.mellevia.sdk.moduel.init.InitRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.ViewUtil;

import org.json.JSONObject;

public class FjdPrivateActivity extends BaseActivity {
    private final static int REQUEST_READ_PHONE_STATE = 1;

    private FjdPrivateActivity context;

    private void initView() {

        // Only an unset agreement flag triggers the fetch and dialog; a set flag skips straight to
        // the game activity.
        if (!DataStorage.readIsAgreeStartApp(context)) {
            SdkSession.isContextNull(context);
            InitRequestApi.getDocInfo(new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject object) {

                    // Each key is copied only if present, so missing keys leave earlier session
                    // values as they were; a getString exception skips the remaining keys but is
                    // caught, so the dialog below still appears.
                    try {
                        if (object.has("private")) {
                            SdkSession.getInstance().setPrivateDoc(object.getString("private"));
                        }
                        if (object.has("user")) {
                            SdkSession.getInstance().setUserDoc(object.getString("user"));
                        }
                        if (object.has("collect")) {
                            SdkSession.getInstance().setCollectDoc(object.getString("collect"));
                        }
                        if (object.has("child")) {
                            SdkSession.getInstance().setChildDoc(object.getString("child"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    new AgreenmentDialog(context, new Runnable() {
                        @Override
                        public void run() {
                            goToMain();
                        }
                    }).showDialog();
                }

                @Override
                public void failed(int code, String error) {
                    // The same dialog and callback as on success, so a failed request still leads
                    // to goToMain, only without freshly fetched texts.
                    new AgreenmentDialog(context, new Runnable() {
                        @Override
                        public void run() {
                            goToMain();
                        }
                    }).showDialog();
                }
            });

        } else {
            goToMain();
        }
    }

    public void goToMain() {
        String pkg = getPackageName();
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(pkg,
                            PackageManager.GET_META_DATA);
            // GET_META_DATA is required for metaData to be filled; the value is the class name
            // given under "game_activity" in the app's manifest.
            String value = appInfo.metaData.getString("game_activity");
            Intent intent = new Intent(FjdPrivateActivity.this, Class.forName(value));
            startActivity(intent); // 跳转到新的Activity
            // Finishing removes this screen, so going back from the game does not return here.
            finish();
        } catch (Exception e) {
            // A missing entry, unknown class or lookup failure is only logged, and this activity
            // stays open.
            LogUtil.errorLog("sdkSession", "loadDataFromResource:" + e.getMessage() + "," + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it precedes the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        // The layout is found by resource name at runtime rather than through a generated R
        // constant.
        setContentView(ViewUtil.getLayoutRs(this, "fjd_activity_agreenment"));

        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
