/*
 * Holds four optional share values and, in share(), turns them into an ACTION_VIEW intent aimed at
 * the TapTap package. Before starting it, it checks that the app is installed and that the app has
 * an activity for the link. Each call gets its own UUID session id, so a share's start and its
 * single outcome can be matched in ShareTracker. Instances cannot be changed, and only code in
 * this package, TapTapShareBuilder, creates them.
 */
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.taptap.sdk.share.internal.ShareTracker;
import com.taptap.sdk.share.utils.TapShareServiceManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One share, made by TapTapShareBuilder.build(). share() opens the TapTap app on the share page
 * and reports start, then success or fail, through ShareTracker under a fresh session id.
 */
public class TapTapShare {

    /** The share was handed to TapTap. */
    public static final int SUCCESS = 0;
    /** TapTap is not installed. */
    public static final int ERROR_NOT_INSTALL = -1;
    /** TapTap is installed but nothing there takes the share. */
    public static final int ERROR_NOT_SUPPORT = -2;

    private static final String TAPTAP_PACKAGE = "com.taptap";
    private static final String FUNC_NAME = "share";

    private final String title;
    private final String contents;
    private final String hashtagIds;
    private final String groupLabelId;

    TapTapShare(String title, String contents, String hashtagIds, String groupLabelId) {
        this.title = title;
        this.contents = contents;
        this.hashtagIds = hashtagIds;
        this.groupLabelId = groupLabelId;
    }

    /**
     * Returns SUCCESS (0), ERROR_NOT_INSTALL (-1) or ERROR_NOT_SUPPORT (-2).
     * The share data goes as query parameters of the share URL, with the app id.
     */
    public int share(Activity activity) {
        String sessionId = UUID.randomUUID().toString();
        // LinkedHashMap keeps insertion order, so the query always lists title, contents,
        // hashtag_ids and group_label_id in that order after app_id. The tracker receives the same
        // map.
        Map<String, String> params = new LinkedHashMap<String, String>();
        put(params, "title", title);
        put(params, "contents", contents);
        put(params, "hashtag_ids", hashtagIds);
        put(params, "group_label_id", groupLabelId);
        // Tracked before any check, so every failure below follows a start with the same session
        // id.
        ShareTracker.trackStart(FUNC_NAME, sessionId, params);

        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(TAPTAP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ShareTracker.trackFail(FUNC_NAME, sessionId, params, ERROR_NOT_INSTALL, "TapTap is not installed");
            return ERROR_NOT_INSTALL;
        }

        // For example, with only the title "hi" set, ?app_id=<id>&title=hi is appended to the
        // service URL; appendQueryParameter encodes the values.
        Uri.Builder uri = Uri.parse(TapShareServiceManager.getUrl()).buildUpon();
        uri.appendQueryParameter("app_id", TapShareServiceManager.getAppId());
        for (Map.Entry<String, String> entry : params.entrySet()) {
            uri.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        // Limiting the intent to the package stops the link from opening in any other app, such as
        // a browser.
        intent.setPackage(TAPTAP_PACKAGE);

        if (intent.resolveActivity(pm) == null) {
            ShareTracker.trackFail(FUNC_NAME, sessionId, params, ERROR_NOT_SUPPORT, "no TapTap activity takes the share");
            return ERROR_NOT_SUPPORT;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ShareTracker.trackFail(FUNC_NAME, sessionId, params, ERROR_NOT_SUPPORT, e.getMessage());
            return ERROR_NOT_SUPPORT;
        }
        ShareTracker.trackSuccess(FUNC_NAME, sessionId, params);
        return SUCCESS;
    }

    /**
     * Null values are dropped, so unset fields appear neither in the link nor in tracking. An
     * empty string is still sent.
     */
    private static void put(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }
}
