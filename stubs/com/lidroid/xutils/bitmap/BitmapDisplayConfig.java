/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * Passed to BitmapLoadCallBack.onLoadCompleted; this stand-in has no display options.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
