/*
 * Gives SDK screens a lookup of content views by resource id name, resolved at run time through
 * ViewUtil.getIdRs.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.view.View;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * Base of the SDK's activities. It sets no content view; subclasses do.
 */
public class BaseActivity extends Activity {

    /**
     * Finds a view of the content by its id name.
     */
    public <T extends View> T getView(String idName) {
        return findViewById(ViewUtil.getIdRs(this, idName));
    }
}
