/*
 * Package helpers: reading this app's version name, reading an APK file's version code, launching
 * the system installer for an APK, and reading a float version from an XML zip entry.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.mellevia.sdk.moduel.init.SourceInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUtil {

    // 获取当前应用的版本
    public static String getCurrentVersionName(Context context) {
        // Returned unchanged when the package lookup throws.
        String versionName = "1.0";
        try {
            PackageInfo pinfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (pinfo != null) {
                versionName = pinfo.versionName;

            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * 获取指定apk文件的版本号码
     *
     * @param context 上下文
     * @param apkPath apk路径
     * @return 版本号码
     */
    public static int getVersionCode(Context context, String apkPath) {
        PackageInfo pkgInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        // A file that cannot be parsed as a package gives 0 instead of a version.
        if (pkgInfo == null) {
            return 0;
        }
        return pkgInfo.versionCode;
    }

    public static void installApk(Context context, String filePath) {
        // From Android 7 a file URI may not leave the app: the installer gets a content URI from
        // the manifest's FileProvider, with the right to read it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath))
                : Uri.fromFile(new File(filePath));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer; the read grant lets it open
        // the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private static float readZipEntry(ZipFile zipfile, ZipEntry zipEntry) {
        InputStream inputStream = null;
        // Stays 0 when reading fails or the parser returns null, since the IOException is
        // swallowed.
        float version = 0f;

        try {
            // 获取ZipEntry对应的输入流
            inputStream = zipfile.getInputStream(zipEntry);
            // 用输入流读取ZipEntry流
            SourceInfo sourceInfo = XmlUtil.sourceInfodataParser(inputStream);

            if(sourceInfo != null){
               version = sourceInfo.version;
            }
        } catch (IOException ioe) {
        } finally {
            // The stream is closed in finally on success or failure, and close errors are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return version;
    }

}
