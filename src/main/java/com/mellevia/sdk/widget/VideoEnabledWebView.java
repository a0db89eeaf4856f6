/*
 * A plain WebView subclass with only the context constructor, so it can be created in code but not
 * inflated from layout XML.
 */
package com.mellevia.sdk.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView used with VideoEnabledWebChromeClient for pages that play HTML5 video.
 */
public class VideoEnabledWebView extends WebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }
}
