/*
 * Name-based resource lookup through Resources.getIdentifier in the app's own package, plus a
 * generic findViewById wrapper and dp-to-pixel conversion. The typed helpers differ only in the
 * resource type they pass to getRs.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.view.View;

/**
 * Resolves resources by name at runtime, so the SDK code does not depend on the app's R class.
 * Unknown names give 0.
 */
public class ViewUtil {

    private static int getRs(Context context, String name, String type) {
        // The package is the host app's, so the SDK resources must be merged into the app to be
        // found.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutRs(Context context, String name) {
        return getRs(context, name, "layout");
    }

    public static int getIdRs(Context context, String name) {
        return getRs(context, name, "id");
    }

    public static int getDrawableRs(Context context, String name) {
        return getRs(context, name, "drawable");
    }

    public static int getStyleRs(Context context, String name) {
        return getRs(context, name, "style");
    }

    public static int getAnimRs(Context context, String name) {
        return getRs(context, name, "anim");
    }

    /**
     * Returns the colour value itself (ARGB), not the resource id.
     */
    public static int getColorRs(Context context, String name) {
        // An unknown name gives id 0, and getColor then throws Resources.NotFoundException instead
        // of returning 0.
        return context.getResources().getColor(getRs(context, name, "color"));
    }

    public static <T extends View> T getView(View parent, int id) {
        // The return type is inferred from the caller's variable, so a wrong view type fails with
        // ClassCastException at the assignment.
        return parent.findViewById(id);
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 10 dp at density 2.625 gives 26.25 +
        // 0.5 = 26.75, so 26 px.
        return (int) (dp * density + 0.5f);
    }
}
