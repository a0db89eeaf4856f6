/*
 * Runs a switch-account reload as a background job: doSwitch initializes the session, then builds
 * a loader, attaches the callback and executes it. The loader shows a loading dialog before its
 * work, calls the inherited refresh steps in the background, then hides the dialog and notifies
 * the caller.
 */
package com.mellevia.sdk.moduel.init;

import android.app.Activity;

import com.mellevia.sdk.api.SwitchAccountCallBack;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.widget.LoadingDialog;

public class SwitchAccountMgr extends LocalDataLoader {
    private SwitchAccountCallBack callBack;

    private SwitchAccountMgr(Activity act) {
        super(act);
    }

    public static void doSwitch(Activity act, SwitchAccountCallBack callBack) {
        SdkSession.init(act);
        SwitchAccountMgr mgr = new SwitchAccountMgr(act);
        // The callback must be set before execute so that onPostExecute can find it.
        mgr.setCallBack(callBack);
        mgr.execute();
    }

    @Override
    public Object doInBackground() {
        // The steps run in this fixed order, and the method always returns null, so onPostExecute
        // receives null.
        getUserList();
        loadDataFromResource();
        saveMac();
        getDeviceNo();
        handleHtml();
        return null;
    }

    @Override
    public void onPostExecute(Object object) {
        super.onPostExecute(object);
        // Stops the dialog started in onPreExecute; a null callback is skipped.
        LoadingDialog.stop();
        if (callBack != null) {
            callBack.finish();
        }
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.start(getActivity());
    }

    public void setCallBack(SwitchAccountCallBack callBack) {
        this.callBack = callBack;
    }
}
