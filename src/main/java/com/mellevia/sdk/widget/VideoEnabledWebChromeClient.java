/*
 * Switches the activity's layout between the page and a fullscreen video. onShowCustomView stores
 * the WebView's view and callback and shows the video container. onHideCustomView undoes this, and
 * onBackPressed lets the host leave fullscreen with the back key. isVideoFullscreen is the shared
 * flag that makes the hide steps run only once per show. Each switch is reported through the
 * optional ToggledFullscreenCallback.
 */
package com.mellevia.sdk.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows HTML5 fullscreen video: the page's custom view is moved into activityVideoView while
 * activityNonVideoView is hidden, and moved back when fullscreen ends.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingVideoView;

    /**
     * True only between onShowCustomView and the next hide; videoView and videoViewCallback are
     * non-null over the same span.
     */
    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * webView is the page's view; the client itself only needs the three layout views.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingVideoView, VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingVideoView = loadingVideoView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        isVideoFullscreen = true;
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE keeps the page's layout in place under the video, so nothing reflows when the
        // page comes back.
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    /**
     * Called by the WebView when its fullscreen video ends.
     */
    @Override
    public void onHideCustomView() {
        if (!isVideoFullscreen) {
            return;
        }
        isVideoFullscreen = false;
        activityVideoView.setVisibility(View.INVISIBLE);
        // Removing the view leaves the container empty for the next show.
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingVideoView;
    }

    /**
     * Leaves fullscreen video if it is showing.
     *
     * @return true if it was fullscreen (the back press is used up)
     */
    public boolean onBackPressed() {
        if (!isVideoFullscreen) {
            return false;
        }
        // Read before calling onHideCustomView, because that method clears videoViewCallback.
        CustomViewCallback callback = videoViewCallback;
        onHideCustomView();
        // Tells the WebView that its custom view is gone. It may call onHideCustomView again,
        // which then returns at once.
        if (callback != null) {
            callback.onCustomViewHidden();
        }
        return true;
    }
}
