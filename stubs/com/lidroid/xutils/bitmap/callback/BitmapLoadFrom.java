/*
 * Stand-in for xUtils 2 (com.lidroid.xutils) - not the real library; only the members this
 * project calls.
 * Where a bitmap came from; this stand-in keeps no cache, so it is always URI.
 */
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    URI
}
