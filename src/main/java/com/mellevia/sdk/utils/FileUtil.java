/*
 * File and package helpers. They unpack the bundled html zip into internal storage, delete and
 * read files, name cache directories, pull page names and query values out of urls, read manifest
 * meta-data, and keep a per-app device number in a small file. Directory paths are built under the
 * app's own files and cache directories and end with a separator, so callers append names
 * directly. Read failures come back as null and write failures are only logged; unZip is the one
 * exception and passes IOException to its caller.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.mellevia.sdk.moduel.account.ChannelInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtil {

    /**
     * Log tag for the errors that readTxtFile and saveDeviceFilePath record.
     */
    private static final String TAG = FileUtil.class.getSimpleName();

    /** Manifest meta-data that switches payment to FjdPayDialog2. */
    private static final String META_IS_SPRING = "FJD_IS_SPRING";

    /**
     * Where the bundled html package is unpacked. Holds nothing else, because HtmlHandle treats its
     * first entry as the package.
     */
    public static String getHtmlSavePath(Context context) {
        // Gives, for example, <filesDir>/html/, with the trailing separator.
        return context.getFilesDir().getAbsolutePath() + File.separator + "html" + File.separator;
    }

    /**
     * Unpacks a zip from the assets into destDir, keeping the entry paths.
     */
    public static void unZip(Context context, String assetPath, String destDir) throws IOException {
        // The asset stream belongs to the ZipInputStream and is closed with it in the finally.
        ZipInputStream zis = new ZipInputStream(context.getAssets().open(assetPath));
        try {
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Entry names are used as relative paths under destDir, so a/b.html lands in
                // destDir/a/b.html.
                File file = new File(destDir, entry.getName());
                if (entry.isDirectory()) {
                    // mkdirs reports failure by returning false rather than throwing. A failure
                    // shows up later, when a file inside cannot be opened.
                    file.mkdirs();
                    continue;
                }
                // Creates parent folders for entries whose directory entry is absent or comes
                // later in the archive.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // each file gets exactly its own bytes.
                    for (int n; (n = zis.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    // Closed per entry, so file handles do not pile up while a large archive is
                    // unpacked.
                    out.close();
                }
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file or a missing path, so the recursion stops there and
        // only delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Children go first because File.delete fails on a non-empty directory. The boolean result
        // is not checked.
        file.delete();
    }

    /**
     * The lines of a UTF-8 text file joined without line breaks, or null if it cannot be read.
     */
    public static String readTxtFile(String path) {
        File file = new File(path);
        // A missing file gives null without logging; only read errors are logged.
        if (!file.exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips the line ends, so the lines ab and cd come back as abcd.
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "readTxtFile:" + e.getMessage());
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static String getCWSdkCacheDirectory(Context context) {
        // The system may clear the cache directory when storage is low, so only files that can be
        // made again belong here.
        return context.getCacheDir().getAbsolutePath() + File.separator + "CWSDK" + File.separator;
    }

    public static String getCropPicSavePath(Context context) {
        return getCWSdkCacheDirectory(context) + "crop" + File.separator;
    }

    /**
     * The page name of a url: the last path segment without query, fragment or extension, e.g.
     * "file:///…/ForgetPwd.html?a=1" gives "ForgetPwd".
     */
    public static String getFileName(String url) {
        String name = url;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // A fragment is cut separately for urls that have one without a query.
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole string.
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // The test is dot > 0 rather than >= 0, so a name that starts with a dot, such as .hidden,
        // stays whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        return name;
    }

    /**
     * The account carried by "http://file/findAccountList.html?account=…" (decoded), or null.
     */
    public static String getFindAccountName(String url) {
        // Percent escapes in the value are decoded. A url without the parameter gives null.
        return Uri.parse(url).getQueryParameter("account");
    }

    /**
     * This build bundles no channel file, so the channel is the default one (channel id 0: no
     * reporting bits set).
     */
    public static ChannelInfo getChannelInfo(Context context) {
        return new ChannelInfo();
    }

    /**
     * Boolean manifest meta-data FJD_IS_SPRING; false when absent.
     */
    public static boolean readIsSpring(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A key holding a non-boolean value reads as false, the same as a missing key.
            return appInfo.metaData != null && appInfo.metaData.getBoolean(META_IS_SPRING, false);
        } catch (PackageManager.NameNotFoundException e) {
            // Gives the same answer as a missing key.
            return false;
        }
    }

    /**
     * This build bundles no plan-id file, so there is none: "". InitMgr then falls back to the
     * manifest's FJD_CHANNEL_ID.
     */
    public static String getPlanID(Context context) {
        return "";
    }

    private static File getDeviceFile(Context context, int appId) {
        // One file per app id: appId 1001 uses <filesDir>/device_1001, so several ids on one
        // install keep separate numbers.
        return new File(context.getFilesDir(), "device_" + appId);
    }

    /**
     * The device number saved for this app id, or null if none was saved.
     */
    public static String readDeviceFile(Context context, int appId) {
        // readTxtFile gives null for a missing file. The content has no line breaks, because
        // saveDeviceFilePath writes none.
        return readTxtFile(getDeviceFile(context, appId).getAbsolutePath());
    }

    public static void saveDeviceFilePath(Context context, String deviceNo, int appId) {
        OutputStream out = null;
        try {
            // FileOutputStream truncates, so saving replaces any earlier number for the same app
            // id.
            out = new FileOutputStream(getDeviceFile(context, appId));
            out.write(deviceNo.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The caller is not told about a write failure, and a later readDeviceFile may then
            // find nothing usable.
            LogUtil.errorLog(TAG, "saveDeviceFilePath:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
