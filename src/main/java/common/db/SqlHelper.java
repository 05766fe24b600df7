/*
 * Keeps device records in one SQLite table through SQLiteOpenHelper and reaches a database file
 * left by older versions. Writes go through values(), which fills the thirteen stored fields by
 * column name. Reads hand the raw Cursor to a callback, so callers index columns by position in
 * the create order. insert, update, delete, query and iterate are synchronized on the helper, and
 * where clauses arrive as finished strings with no bound arguments.
 */
package common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

import common.file.FileValues;

/**
 * The local device table. Rows are read by column position, in the old EyeDevice table's layout:
 * 0 deviceName, 1 host, 2 port, 3 user, 4 password, 5 chanTotal, 6 alarmOpen, 7 alarmCount,
 * 8 deviceInfo, 9 veri, 10 version, 11 reserve (unused), 12 uid, 13 server.
 */
public class SqlHelper extends SQLiteOpenHelper {

    /**
     * Raising DB_VERSION runs onUpgrade, which leaves the existing table as it is.
     */
    private static final String DB_NAME = "eyedevice.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "EyeDevice";

    /**
     * The cursor sits on the current row and is closed once iterate returns, so a callback must
     * copy whatever it keeps.
     */
    public interface IterateCallBack {
        void onIterate(Cursor cursor);
    }

    public SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Only for reaching the old database through openOldDatabase.
     */
    public SqlHelper() {
        this(null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions readers use, so any new column must go last; IF
        // NOT EXISTS keeps an existing table and its rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (deviceName TEXT, host TEXT, port INTEGER,"
                + " user TEXT, password TEXT, chanTotal INTEGER, alarmOpen INTEGER, alarmCount INTEGER,"
                + " deviceInfo TEXT, veri INTEGER, version INTEGER, reserve INTEGER DEFAULT 0, uid TEXT,"
                + " server TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The database file older versions kept under FileValues.OLD_DB_PATH, or null when there is
     * none (or FileValues is not initialised).
     */
    public SQLiteDatabase openOldDatabase() {
        // A null path means FileValues was not initialised; unlike removeOldDatabase, this method
        // does not initialise it.
        if (FileValues.OLD_DB_PATH == null || !new File(FileValues.OLD_DB_PATH).exists()) {
            return null;
        }
        try {
            // Opened directly rather than through this helper, so the caller owns and closes the
            // returned database; any open error yields null, the same as a missing file.
            return SQLiteDatabase.openDatabase(FileValues.OLD_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            return null;
        }
    }

    public void removeOldDatabase(Context context) {
        if (FileValues.OLD_DB_PATH == null) {
            // Initialising here lets the path be found even when nothing else has set it; if it is
            // still null afterwards, nothing is deleted.
            FileValues.initFileValues(context);
        }
        if (FileValues.OLD_DB_PATH != null) {
            // deleteDatabase also removes the journal and other side files, and returns false when
            // there was nothing to delete.
            SQLiteDatabase.deleteDatabase(new File(FileValues.OLD_DB_PATH));
        }
    }

    /**
     * reserve is never put, so inserts take its default 0 and updates leave it unchanged.
     */
    private static ContentValues values(String deviceName, String user, String password, String host, int port,
                                        int chanTotal, int alarmOpen, int alarmCount, String deviceInfo, int veri,
                                        int version, String uid, String server) {
        ContentValues cv = new ContentValues();
        cv.put("deviceName", deviceName);
        cv.put("host", host);
        cv.put("port", port);
        cv.put("user", user);
        cv.put("password", password);
        cv.put("chanTotal", chanTotal);
        cv.put("alarmOpen", alarmOpen);
        cv.put("alarmCount", alarmCount);
        cv.put("deviceInfo", deviceInfo);
        cv.put("veri", veri);
        cv.put("version", version);
        cv.put("uid", uid);
        cv.put("server", server);
        return cv;
    }

    public synchronized long insert(String deviceName, String user, String password, String host, int port,
                                    int chanTotal, int alarmOpen, int alarmCount, String deviceInfo, int veri,
                                    int version, String uid, String server) {
        // Returns the new row id, or -1 when SQLite rejects the row, since insert reports errors
        // instead of throwing.
        return getWritableDatabase().insert(TABLE, null, values(deviceName, user, password, host, port,
                chanTotal, alarmOpen, alarmCount, deviceInfo, veri, version, uid, server));
    }

    /**
     * where is a ready where clause (see EyeDeviceManager); the new values go in as parameters.
     */
    public synchronized int update(String where, String deviceName, String user, String password, String host,
                                   int port, int chanTotal, int alarmOpen, int alarmCount, String deviceInfo,
                                   int veri, int version, String uid, String server) {
        // Every matched row has all thirteen fields overwritten, so callers pass the full record,
        // not only the changed fields; the return is the number of rows changed.
        return getWritableDatabase().update(TABLE, values(deviceName, user, password, host, port,
                chanTotal, alarmOpen, alarmCount, deviceInfo, veri, version, uid, server), where, null);
    }

    public synchronized int delete(String where) {
        // A null where removes every row; the return is the number of rows removed.
        return getWritableDatabase().delete(TABLE, where, null);
    }

    /** True when a row with this device name exists. */
    public synchronized boolean query(String deviceName) {
        // String.valueOf turns a null name into the text "null", which is then matched like any
        // other name.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"deviceName"}, "deviceName=?",
                new String[]{String.valueOf(deviceName)}, null, null, null);
        try {
            // moveToFirst is true when at least one row matched, so duplicate names still give
            // true.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Calls back once per row, in the order the rows were stored. */
    public synchronized void iterate(IterateCallBack callBack) {
        // A null column list selects every column, so the cursor's positions follow the create
        // order.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                callBack.onIterate(cursor);
            }
        } finally {
            // Closed in finally, so an exception from a callback still releases the cursor.
            cursor.close();
        }
    }
}
