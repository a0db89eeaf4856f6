/*
 * Base of the JavaScript bridges that local web pages call. createInstance picks a subclass by
 * page name through reflection, and the page then calls the @JavascriptInterface methods, which
 * WebView runs on a background thread. Subclasses answer through handleResult, which moves to the
 * UI thread to call back into the page. Storage calls go straight to Cookie, and the protected
 * helpers give subclasses JSON parsing, failure envelopes and a network-error toast.
 */
package com.mellevia.sdk.moduel.h5;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mellevia.sdk.widget.CWToast;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * JS object for a local page. The page named X gets an instance of com.mellevia.sdk.moduel.h5.X,
 * registered as window.X. Results go back to the page through its global onResult(json).
 */
public class BaseH5 {
	protected Activity activity;
	protected Context context;
	protected WebView webView;

	public BaseH5(Activity ac, WebView web) {
		this.activity = ac;
		this.context = ac;
		this.webView = web;
	}

	/**
	 * Returns null when no class of that name with an (Activity, WebView) constructor exists.
	 */
	public static BaseH5 createInstance(String name, Activity activity, WebView webView) {
		try {
			// The lookup is inside this package, so a page name such as ForgetPwd maps to
			// com.mellevia.sdk.moduel.h5.ForgetPwd. A class that is not a BaseH5 fails the cast,
			// and that ClassCastException is caught here too.
			Class<?> clazz = Class.forName(BaseH5.class.getPackage().getName() + "." + name);
			return (BaseH5) clazz.getConstructor(Activity.class, WebView.class).newInstance(activity, webView);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Only methods carrying this annotation are callable from page script.
	 */
	@JavascriptInterface
	public String getStorage(String key) {
		return Cookie.get(key);
	}

	/**
	 * value is a JSON object; each of its keys is stored with its value as a string.
	 */
	@JavascriptInterface
	public void setStorage(String value) {
		JSONObject obj = getJsonObject(value);
		// Malformed JSON has already been logged by getJsonObject, and then nothing is stored.
		if (obj == null) {
			return;
		}
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns numbers and booleans into text, so {"n":5} stores "5".
			Cookie.set(key, obj.optString(key));
		}
	}

	protected void handleNetworkError() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A toast must be shown from the UI thread, and this may be reached from a bridge
				// or network thread.
				CWToast.show(context, "请检查您当前的网络");
			}
		});
	}

	protected JSONObject getJsonObject(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A missing key gives an empty string, not null.
	 */
	protected String getJSONObjectValue(JSONObject obj, String key) {
		return obj.optString(key);
	}

	protected void finishActivity() {
		activity.finish();
	}

	/**
	 * Calls the page's onResult(json) on the UI thread.
	 */
	protected void handleResult(final String json) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// json is spliced into the script unquoted, so it must already be a JavaScript
				// expression such as the object text from getErrorJson. If the page defines no
				// global onResult, the call fails inside the page and nothing comes back to Java.
				webView.loadUrl("javascript:onResult(" + json + ")");
			}
		});
	}

	/**
	 * Failure in the server envelope shape: {"code":-1,"msg":msg}.
	 */
	protected String getErrorJson(String msg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("code", -1);
			obj.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
