/*
 * Offers page script only the inherited storage get and set, re-declared here so each carries the
 * JavascriptInterface annotation the WebView bridge needs.
 */
package com.mellevia.sdk.moduel.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class GetPwsList extends BaseH5 {
	public GetPwsList(Activity ac, WebView web) {
		super(ac, web);
	}

	@Override
	@JavascriptInterface
	public String getStorage(String key) {
		return super.getStorage(key);
	}

	@Override
	@JavascriptInterface
	public void setStorage(String value) {
		super.setStorage(value);
	}
}
