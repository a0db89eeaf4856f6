/*
 * Keeps an HTML package from the APK assets unpacked in a local folder. The constructor takes the
 * package name from the asset directory and stores the target folder in SdkSession.
 * needCopyHtmlZip looks at the first entry in the save folder: it deletes an entry with another
 * name and checks a matching one against its version manifest. copyAssetHtml then unzips the asset
 * into the save folder. It returns ERROR_NO_SPACE when the disk is full and 0 otherwise.
 */
package com.mellevia.sdk.local;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.mellevia.sdk.api.FjdException;
import com.mellevia.sdk.utils.FileUtil;
import com.mellevia.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class HtmlHandle {

    private static final String TAG = HtmlHandle.class.getSimpleName();
    private static final String ASSET_DIR = "CWSDK/Html";

    public static final int ERROR_NO_SPACE = 1; // 没空间

    private static final String VERSION_FILE = "version.txt";
    private String savePath;
    private String zipFileName;
    private Context context;

    public HtmlHandle(Context context) {
        this.context = context;
        savePath = FileUtil.getHtmlSavePath(context);
        // If the asset directory is missing or empty, this throws FjdException, so construction
        // fails.
        zipFileName = getHtmlZipName();
        SdkSession.getInstance().saveHtmlDir(savePath + zipFileName + File.separator);
    }

    /**
     * 返回值0 成功  1空间不足
     *
     * @return
     */
    public int copyAssetHtml() {
        try {
            LogUtil.debugLog(TAG, "copyAssetHtml unZip");
            FileUtil.unZip(context, ASSET_DIR + File.separator + zipFileName, savePath);
            LogUtil.debugLog(TAG, "copyAssetHtml unZip end");
        } catch (IOException e) {
            LogUtil.errorLog(TAG, "copyAssetHtml:" + e.getMessage());
            Log.e("ch", "chcopyHtml " + e.getMessage());
            // Only an ENOSPC message returns 1; every other I/O error falls through and returns 0,
            // the same as success.
            if (e.getMessage().contains("ENOSPC")) {
                return ERROR_NO_SPACE;
            }
        }
        return 0;
    }

    /**
     * 是否需要复制zip包到指定目录
     *
     * @return
     */
    public boolean needCopyHtmlZip() {
        boolean needCopy = true;
        File file = new File(savePath);
        if (file.exists()) {
            String[] files = file.list();
            // Only the first entry is checked; an empty or missing save folder keeps needCopy
            // true.
            if (files != null && files.length != 0 && files.length > 0) {
                String savedName = files[0];
                // A matching name is kept only if its manifest check passes. Any other name is
                // deleted, and needCopy stays true.
                if (savedName.compareTo(zipFileName) == 0) { // 已经存了zip包
                    needCopy = checkDirNeedUpdate(savePath + zipFileName);
                } else { // 删除过时的文件夹
                    FileUtil.deleteFile(new File(savePath + savedName));
                }
            }
        }
        return needCopy;
    }

    /**
     * Reads version.txt as comma-separated names. Each file must exist and be non-empty, and each
     * directory must pass the same check through its own version.txt. For "index.html,js",
     * index.html must have data and js/version.txt must list valid entries.
     */
    private boolean compareVersion(String path) {
        File file = new File(path, VERSION_FILE);
        if (!file.exists()) return false;
        String[] version = readVersion(file.getAbsolutePath());
        if (version == null) return false;
        for (String fn : version) {
            File f = new File(path, fn);
            if (f.isDirectory()) {
                if (!compareVersion(f.getAbsolutePath())) return false;
            } else {
                if (!f.exists() || f.length() == 0) return false;
            }
        }
        return true;
    }


    /**
     * 检测文件版本,小体积文件
     *
     * @param path 文件夹路径
     * @return 需要更新返回true
     */
    public boolean checkDirNeedUpdate(String path) {
        File file = new File(path);
        String[] files = file.list();
        // An empty or unreadable folder always needs an update.
        if (files == null || files.length == 0) return true;
        boolean needUpdate = true;
        if (compareVersion(path)) {
            needUpdate = false;
        }
        return needUpdate;
    }

    private String getHtmlZipName() {
        String name = null;
        try {
            AssetManager assets = context.getAssets();
            String[] files = assets.list(ASSET_DIR);
            // Uses the first asset entry's name, so the asset directory is expected to hold just
            // the package.
            name = new File(files[0]).getName();
        } catch (Exception e) {
            LogUtil.errorLog(TAG, "getHtmlZipName:" + e.getMessage());
            throw new FjdException("assets目录下是否放置" + ASSET_DIR + "下的文件");
        }
        return name;
    }

    private String[] readVersion(String path) {
        String cont = FileUtil.readTxtFile(path);
        if (!TextUtils.isEmpty(cont)) {
            // Names are not trimmed, so "a, b" looks for a file named " b".
            String[] vers = cont.split(",");
            if (vers != null && vers.length > 0) {
                return vers;
            }
        }
        return null;
    }
}
