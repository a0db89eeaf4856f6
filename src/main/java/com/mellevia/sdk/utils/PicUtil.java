/*
 * Loads images through the xUtils BitmapUtils with a cache folder under the SDK cache directory,
 * and saves a view as a PNG to the gallery. For display and download, each call builds its own
 * BitmapUtils from getUtils. downloadPic renders into an off-screen ImageView and reports the
 * scaled size through the listener. cropPic writes the view's drawing cache to a file and inserts
 * it into MediaStore. It then turns the returned content URI back into a file path through
 * checkIsSameUserCrop and getRealPathFromUri.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.mellevia.sdk.http.IRequestListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PicUtil {
    /**
     * Both caches are 10 * 1024 * 1024 = 10485760 bytes; the constructor takes the memory size
     * before the disk size.
     */
    private static final int DIST_CACHE_SIZE = 10 * 1024 * 1024;
    private static final int MEMORY_CACHE_SIZE = 10 * 1024 * 1024;

    private static final String CROP_PIC_FILE = "CW_Crop_";
    private static final String CROP_PIC_FORMAT = ".png";

    /**
     * The placeholder is set only for ids above 0, so downloadPic, which passes 0, gets no loading
     * or failure image.
     */
    public static BitmapUtils getUtils(Context context, int defaultimage) {
        String path = FileUtil.getCWSdkCacheDirectory(context) + "ad/";
        BitmapUtils utils = new BitmapUtils(context, path, MEMORY_CACHE_SIZE, DIST_CACHE_SIZE);
        if (defaultimage > 0) {
            utils.configDefaultLoadFailedImage(defaultimage);
            utils.configDefaultLoadingImage(defaultimage);
        }

        return utils;
    }

    public static void displayImg(Context context, View view, String path, int defaultimage) {
        BitmapUtils utils = getUtils(context, defaultimage);
        utils.display(view, path);
    }

    /**
     * Loads the image and reports its size (width, height), scaled by the screen density.
     */
    public static void downloadPic(final Context context, String imgUrl, final IRequestListener<List<String>> listener) {
        BitmapUtils utils = getUtils(context, 0);
        // Connect and read timeouts are each 3000 ms, on this instance only.
        utils.configDefaultConnectTimeout(3000);
        utils.configDefaultReadTimeout(3000);
        // The ImageView is never attached to a layout; it only gives display a target so the
        // callback runs.
        ImageView imageView = new ImageView(context);
        utils.display(imageView, imgUrl, new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                // A null or zero-width bitmap calls neither success nor failed, so the listener
                // hears nothing.
                if (listener != null && bitmap != null && bitmap.getWidth() > 0) {
                    DisplayMetrics dm = context.getResources().getDisplayMetrics();
                    // The scaled size is cut to an int, so at 2.75 a 100x50 bitmap is reported as
                    // "275" and "137".
                    float density = dm.density;
                    List<String> sizes = new ArrayList<String>();
                    sizes.add((int) (bitmap.getWidth() * density) + "");
                    sizes.add((int) (bitmap.getHeight() * density) + "");
                    listener.success(sizes);
                }
            }

            @Override
            public void onLoadFailed(View view, String s, Drawable drawable) {
                if (listener != null) {
                    // Failure always comes with code 0 and a null payload.
                    listener.failed(0, null);
                }
            }
        });
    }

    public static String cropPic(final Context context, final View view, String userUid) {
        String rootPath = FileUtil.getCropPicSavePath(context);
        // For userUid "42" the file is "CW_Crop_42.png" in the crop save folder.
        String fileName = CROP_PIC_FILE + userUid + CROP_PIC_FORMAT;
        File file = new File(rootPath, fileName);
        String pic = null;
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            // Whatever is at the file path at this point is deleted, so the stream below opens a
            // new file.
            if (file.exists()) {
                file.delete();
            } else {
                file.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(file);
            // The drawing cache is on only for this capture; PNG is lossless, so Android ignores
            // the quality value 90.
            view.setDrawingCacheEnabled(true);
            view.getDrawingCache().compress(Bitmap.CompressFormat.PNG, 90, out);
            view.setDrawingCacheEnabled(false);
            out.flush();
            out.close();
            // insertImage returns a content URI string or null, with the file name as title and
            // userUid as description.
            pic = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, userUid);
            pic = checkIsSameUserCrop(context, pic);
            // Only when a path resolves is the media scan sent and the private copy deleted;
            // otherwise the file stays on disk.
            if (!TextUtils.isEmpty(pic)) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(pic))));
                file.delete();
            }
        } catch (Exception ex) {
            // On an exception the method returns whatever pic held by then: null, or the
            // unresolved URI if the failure came after the insert.
            ex.printStackTrace();
        }

        return pic;
    }

    /**
     * Returns the DATA column for the URI, or null for an empty URI, an empty row set or an empty
     * path.
     */
    public static String checkIsSameUserCrop(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String[] cropData = getRealPathFromUri(context, Uri.parse(path));
        if (cropData == null) {
            return null;
        }

        String filePath = cropData[0];

        // Only a non-empty stored path is checked; the title column is never compared.
        boolean isSameUser = !TextUtils.isEmpty(filePath);
        if (!isSameUser) {
            filePath = null;
        }

        return filePath;
    }

    /**
     * Returns the file path and title stored in the media store for the given uri, or null.
     */
    public static String[] getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // If query returns null, the call here throws, and the catch below logs it and returns
            // null.
            if (!cursor.moveToFirst()) {
                return null;
            }

            String[] data = new String[2];
            // Indices follow proj: 0 is DATA (the file path), 1 is TITLE.
            data[0] = cursor.getString(0);
            data[1] = cursor.getString(1);

            return data;

        } catch (Exception ex) {
            // Appending "" makes a null message log as "null".
            LogUtil.errorLog(ex.getMessage() + "");
            ex.printStackTrace();

            return null;

        } finally {
            // The cursor is closed on every return path, including the early null return.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
