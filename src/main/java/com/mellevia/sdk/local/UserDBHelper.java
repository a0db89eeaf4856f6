/*
 * Keeps up to ten saved login accounts in a SQLite table: name, password, auto-login token,
 * last-login time and login count. Each public static method builds a fresh helper around the
 * given Context, runs one operation through the inner UserDB, then closes it, so no connection is
 * kept between calls. DatabaseContext wraps the Context so the database file lives at a fixed path
 * on external storage when the app targets API 26 or lower and storage is mounted. Otherwise it
 * falls back to the normal private database path. Errors inside UserDB are caught and logged;
 * reads return null instead of throwing.
 */
package com.mellevia.sdk.local;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * (保存用户登陆信息。)
 * </p>
 */
public class UserDBHelper {

    private UserDB userDb;
    /**
     * Caps both the row limit of getUserList and the eviction threshold in insertUser.
     */
    private static final int MAX_USER_COUNT = 10;//最大用户数

    private static final String DB_FILE_DIR = ".com.cwsdk.db";

    /**
     * Used both as the SQLiteOpenHelper database name and as the file name inside DB_FILE_DIR.
     */
    private static final String DB_FILE_NAME = "us_db.dat";

    //数据库帮助类
    class DatabaseContext extends ContextWrapper {

        /**
         * Per-wrapper lock; since each helper makes its own DatabaseContext, it only serializes
         * calls on the same wrapper.
         */
        private Object lockObj = new Object();

        public DatabaseContext(Context base) {
            super(base);
        }

        @Override
        public File getDatabasePath(String name) {
            synchronized (lockObj) {
                // Checked in order: a target SDK above 26 or unmounted external storage both keep
                // the default private path.
                if (getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O) {
                    return super.getDatabasePath(name);
                } else if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    return super.getDatabasePath(name);
                } else {
                    String dbPath = getDbPath(getApplicationContext());
                    String dirPath = new File(dbPath).getParentFile().getAbsolutePath();
                    // The mkdirs result is not checked. If the folder is missing, createNewFile
                    // throws IOException, isOk stays false, and the private path is used.
                    if (!new File(dirPath).exists()) {
                        new File(dirPath).mkdirs();
                    }

                    File dbFile = new File(dbPath);
                    boolean isOk = false;
                    if (!dbFile.exists()) {
                        try {
                            isOk = dbFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }else{
                        isOk = true;
                    }

                    // Returns the external file only when it already existed or was just created.
                    if (isOk)
                        return dbFile;
                    else
                        return super.getDatabasePath(name);
                }
            }
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory) {
            // Mode, factory and error handler are ignored; opening always goes through
            // getDatabasePath above, so the path choice applies.
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }

        @Override
        public SQLiteDatabase openOrCreateDatabase(String name, int mode,
                                                   SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        }
    }

    //实际操作数据库类
    class UserDB extends SQLiteOpenHelper {

        /**
         * Version 1 with an empty onUpgrade, so raising it would run no schema change.
         */
        private final static int DB_VERSION = 1;//数据库版本号
        private final static String USER_INFO_TABLE = "user_info";
        private final static String USER_NAME = "name";
        private final static String USER_PWD = "pwd";
        private final static String USER_LOGIN_DATE = "date";
        private final static String USER_LOGIN_COUNT = "count";
        private final static String USER_AUTO_TOKEN = "auto_token";

        public UserDB(Context context) {
            super(context, DB_FILE_NAME, null, DB_VERSION);
        }

        /**
         * Maps both null and "" to "", so password and token columns are never written as null.
         */
        private String notNull(String value) {
            return TextUtils.isEmpty(value) ? "" : value;
        }

        @Override
        public void close() {
            try {
                SQLiteDatabase db = getWritableDatabase();
                if (null != db && db.isOpen()) {
                    db.close();
                }
            } catch (Exception e) {
                LogUtil.errorLog("db close:" + e.getMessage());
            }
        }

        public void createDb() {
            // Opening the database creates the file and runs onCreate on first use; the result is
            // only logged.
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (null != db) {
                    LogUtil.debugLog("db create");
                }
            } catch (Exception e) {
                LogUtil.errorLog("db createDb:" + e.getMessage());
            }
        }

        public synchronized void deleteUser(String user) {
            try {
                SQLiteDatabase db = getWritableDatabase();
                // Deletes by exact name; a name with no row changes nothing.
                db.delete(USER_INFO_TABLE, USER_NAME + "=?", new String[]{user});
            } catch (Exception e) {
                LogUtil.errorLog("db deleteUser:" + e.getMessage());
            }
        }

        public LoginUserInfo getUser(String user) {
            // Reads only the first matching row and returns null when none matches or an error
            // occurs. A null name is queried as the text "null", and the date column is not read.
            LoginUserInfo u = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (null != db) {
                    String sql = "select * from " + USER_INFO_TABLE + " where " + USER_NAME + "=?";
                    cursor = db.rawQuery(sql, new String[]{String.valueOf(user)});
                    if (null != cursor && cursor.moveToNext()) {
                        u = new LoginUserInfo();
                        u.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                        u.passwd = cursor.getString(cursor.getColumnIndex(USER_PWD));
                        u.autoToken = cursor.getString(cursor.getColumnIndex(USER_AUTO_TOKEN));
                        u.loginCount = cursor.getInt(cursor.getColumnIndex(USER_LOGIN_COUNT));
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                LogUtil.errorLog("db getUser:" + e.getMessage());
                return null;
            }
            return u;
        }

        public List<LoginUserInfo> getUserList() {
            List<LoginUserInfo> us = null;
            Cursor cursor = null;
            try {
                SQLiteDatabase db = getReadableDatabase();
                if (null != db) {
                    // Newest first by the date text, at most MAX_USER_COUNT rows. Text ordering
                    // matches time order while stored millisecond values have the same number of
                    // digits.
                    String sql = "select * from " + USER_INFO_TABLE + " order by " + USER_LOGIN_DATE + " desc limit " + MAX_USER_COUNT;
                    cursor = db.rawQuery(sql, null);
                    while (null != cursor && cursor.moveToNext()) {
                        LoginUserInfo u = new LoginUserInfo();
                        u.userName = cursor.getString(cursor.getColumnIndex(USER_NAME));
                        u.passwd = cursor.getString(cursor.getColumnIndex(USER_PWD));
                        u.autoToken = cursor.getString(cursor.getColumnIndex(USER_AUTO_TOKEN));
                        u.loginCount = cursor.getInt(cursor.getColumnIndex(USER_LOGIN_COUNT));
                        // The list is created on the first row, so an empty table returns null
                        // rather than an empty list.
                        if (null == us) {
                            us = new ArrayList<LoginUserInfo>();
                        }
                        us.add(u);
                    }
                    if (null != cursor) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                LogUtil.errorLog("db getUserList:" + e.getMessage());
                return null;
            }
            return us;
        }

        public synchronized void insertUser(LoginUserInfo user) {
            // An existing name returns without touching the row, so its password or token are not
            // refreshed here; updateUser does that. A new name is inserted after any eviction.
            try {
                SQLiteDatabase db = getWritableDatabase();
                String userName = user.userName;
                //查询同名用户,有则返回
                String sql = "select * from " + USER_INFO_TABLE + " where " + USER_NAME + " = ?";
                Cursor cursor = db.rawQuery(sql, new String[]{userName});
                // moveToFirst succeeding already means at least one row.
                if (null != cursor && cursor.moveToFirst() && cursor.getCount() > 0) {
                    cursor.close();
                    return;
                }
                if (null != cursor) {
                    cursor.close();
                }
                //查询已存在的记录,达到最大记录则删除最早记录
                cursor = db.rawQuery("select * from " + USER_INFO_TABLE, null);
                // With 10 rows stored, the row with the smallest date is deleted before inserting,
                // so the table stays at 10 after a new name is added.
                if (null != cursor && cursor.moveToFirst() && cursor.getCount() >= MAX_USER_COUNT) {
                    sql = "delete from " + USER_INFO_TABLE + " where " + USER_NAME + " like (select " + USER_NAME + " from " + USER_INFO_TABLE + " order by " + USER_LOGIN_DATE + " asc limit 1)";
                    db.execSQL(sql);
                }
                if (null != cursor) {
                    cursor.close();
                }
                //存储新的记录
                sql = "insert into " + USER_INFO_TABLE + "(" + USER_NAME + "," + USER_PWD + "," + USER_AUTO_TOKEN + "," + USER_LOGIN_DATE + "," + USER_LOGIN_COUNT + ")" +
                        " values (?,?,?,?,?)";
                // Login date is the current time in milliseconds stored as text; the count is
                // taken from the passed object.
                db.execSQL(sql, new Object[]{userName, notNull(user.passwd), notNull(user.autoToken),
                        String.valueOf(System.currentTimeMillis()), String.valueOf(user.loginCount)});
            } catch (Exception e) {
                LogUtil.errorLog("db insertUser:" + e.getMessage());
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The name is the primary key, which is why insertUser checks for an existing name
            // before inserting.
            String sql = "create table " + USER_INFO_TABLE + " (" + USER_NAME + " text primary key,"
                    + USER_PWD + " text," + USER_LOGIN_DATE + " text,"
                    + USER_LOGIN_COUNT + " int," + USER_AUTO_TOKEN + " text)";
            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        public void updateUser(LoginUserInfo user) {
            // Sets the date to now, so the account moves to the front of getUserList. A name with
            // no row is not inserted; the update simply matches nothing.
            try {
                SQLiteDatabase db = getWritableDatabase();
                String sql = "update " + USER_INFO_TABLE + " set " + USER_AUTO_TOKEN + "=?," + USER_LOGIN_DATE + "=?," + USER_PWD + "=?," + USER_LOGIN_COUNT + "=?" + " where " +
                        USER_NAME + "=?";
                db.execSQL(sql, new Object[]{notNull(user.autoToken), String.valueOf(System.currentTimeMillis()),
                        notNull(user.passwd), String.valueOf(user.loginCount), String.valueOf(user.userName)});
            } catch (Exception e) {
                LogUtil.errorLog("db updateUser:" + e.getMessage());
            }
        }
    }

    private UserDBHelper(Context context) {
        // Routing the Context through DatabaseContext is what applies the external-path choice to
        // UserDB.
        DatabaseContext dbc = new DatabaseContext(context);
        userDb = new UserDB(dbc);
    }

    public static void addUser(Context context, LoginUserInfo user) {
        UserDBHelper db = new UserDBHelper(context);
        db.addUser(user);
        db.close();
    }

    private void addUser(LoginUserInfo user) {
        userDb.insertUser(user);
    }

    public static void addUsers(Context context, List<LoginUserInfo> users) {
        // A null list is ignored. One helper serves the whole loop, and each user goes through the
        // same duplicate check and eviction as addUser.
        if (null == users) {
            return;
        }
        UserDBHelper db = new UserDBHelper(context);
        for (LoginUserInfo user : users) {
            db.addUser(user);
        }
        db.close();
    }

    private void close() {
        userDb.close();
    }

    private void createDb() {
        userDb.createDb();
    }

    public static void createDb(Context context) {
        UserDBHelper db = new UserDBHelper(context);
        db.createDb();
        db.close();
    }

    public static void deleteUser(Context context, String user) {
        UserDBHelper db = new UserDBHelper(context);
        db.deleteUser(user);
        db.close();
    }

    private void deleteUser(String user) {
        userDb.deleteUser(user);
    }

    private static String getDbPath(Context context) {
        // The context argument is unused; the path is always under the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + DB_FILE_DIR + File.separator + DB_FILE_NAME;
    }

    public static LoginUserInfo getUser(Context context, String user) {
        UserDBHelper db = new UserDBHelper(context);
        LoginUserInfo u = db.getUser(user);
        db.close();
        return u;
    }

    private LoginUserInfo getUser(String user) {
        return userDb.getUser(user);
    }

    private List<LoginUserInfo> getUserList() {
        return userDb.getUserList();
    }

    public static List<LoginUserInfo> getUserList(Context context) {
        UserDBHelper db = new UserDBHelper(context);
        List<LoginUserInfo> list = db.getUserList();
        db.close();
        return list;
    }

    public static boolean isNewDbExists(Context context) {
        // Checks only the external file, whatever path DatabaseContext would pick for this app.
        String dbPath = getDbPath(context);
        return new File(dbPath).exists();
    }

    public static void updateUser(Context context, LoginUserInfo user) {
        UserDBHelper db = new UserDBHelper(context);
        db.updateUser(user);
        db.close();
    }

    private void updateUser(LoginUserInfo user) {
        userDb.updateUser(user);
    }
}
