/*
 * Keeps an in-memory list of camera device records and mirrors it into a SQLite table through
 * SqlHelper, with each device's did value kept separately in the "did" SharedPreferences file
 * keyed by device name. loadStoreAll fills the list once. It first migrates any rows from an older
 * database, then rebuilds the list from the current table. The create, save, update and remove
 * methods change the list and the table, and each builds a SqlHelper on demand from mContext.
 * setContext must therefore run before any of them, and again after close. Lookups scan the list
 * linearly by device name or UID, and genListData turns the list into data for an expandable list
 * view.
 */
package common.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import common.db.SqlHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used as a process-wide singleton through getInstance, so every caller shares one device list,
 * one cached SqlHelper and one loaded flag.
 */
public class EyeDeviceManager {

    private static final String TAG = EyeDeviceManager.class.getSimpleName();
    /**
     * Live list handed out by findAllAtList. Its order is the order of insertion or database
     * iteration, and genListData shows devices in that order.
     */
    private LinkedList<EyeDeviceInfo> mDevices = null;
    private SqlHelper mHelper = null;
    private Context mContext;
    /**
     * Set by loadStoreAll so the table is read only once. close, removeAll and failures during
     * loading clear it so the next load reads again.
     */
    private boolean mLoaded = false;

    /**
     * When true, findByUID and findDeviceByUID compare only the part of a stored UID before its
     * first '|'. It is a mutable static, so changing it affects every later lookup.
     */
    public static boolean XSJDDNS = false;
    public static final boolean TEST_DB = false;

    /**
     * Created lazily with no locking, so the first call should come from one thread.
     */
    private static EyeDeviceManager mInstance = null;

    /**
     * Cached handle to the "did" preferences, taken from whatever mContext holds on first use and
     * kept after close.
     */
    private SharedPreferences prefs = null;

    /**
     * Returns the same instance on every call once one exists, even after close, which only resets
     * the instance's state.
     */
    public static EyeDeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new EyeDeviceManager();
        }
        return mInstance;
    }

    public EyeDeviceManager() {
        mDevices = new LinkedList<EyeDeviceInfo>();
    }

    private DeviceManagerCallBack mListener;

    /**
     * Only one listener is held; a second call replaces the first.
     */
    public void setListener(DeviceManagerCallBack listener) {
        mListener = listener;
    }

    /**
     * Forwards the refresh request to the listener and does nothing when none is set.
     */
    public void updataDeviceList() {
        if (mListener != null) {
            mListener.updataDeviceList();
        }
    }

    /**
     * A null argument is ignored, so a context already set stays in place.
     */
    public void setContext(Context context) {
        if (context != null)
            mContext = context;
    }

    /**
     * Returns the internal list itself, not a copy, so callers that modify it change the manager's
     * state directly.
     */
    public LinkedList<EyeDeviceInfo> findAllAtList() {
        return mDevices;
    }

    public boolean isEmpty() {
        return mDevices.isEmpty();
    }

    public int size() {
        return mDevices.size();
    }

    // Builds the where clause for a device name, escaping embedded double quotes
    private static String whereDeviceName(String record) {
        // Example: record a"b gives deviceName="a""b". A null record becomes the text "null"
        // through String.valueOf.
        return String.format("deviceName=\"%s\"", String.valueOf(record).replace("\"", "\"\""));
    }

    /**
     * Returns the existing entry when the name is already present, so repeated calls never add
     * duplicates. A new entry gets status -1 and exists only in memory until saveStore writes it.
     * If the constructor throws, the method returns null.
     */
    public EyeDeviceInfo createDeviceInfo(String record) {

        EyeDeviceInfo info = getDeviceInfo(record);
        if (info == null) {

            try {
                info = new EyeDeviceInfo(record);
                info.setStatus(-1);
                mDevices.add(info);
            } catch (Exception e) {

                info = null;
            }
        }
        return info;
    }

    /**
     * Case-insensitive match. With XSJDDNS set, a stored UID "AbC|7" matches the argument "abc";
     * with it cleared, only "AbC|7" itself in any case matches.
     */
    public boolean findByUID(String uid) {

        for (int i = 0; i < mDevices.size(); i++) {
            String dUid = mDevices.get(i).getUID();
            if (XSJDDNS) {
                int indextemp = dUid.indexOf("|");
                if (indextemp != -1) {
                    dUid = dUid.substring(0, indextemp);
                }
            }
            if (dUid.equalsIgnoreCase(uid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same matching as findByUID but returns the first matching entry, or null when none match.
     */
    public EyeDeviceInfo findDeviceByUID(String uid) {

        for (int i = 0; i < mDevices.size(); i++) {
            String dUid = mDevices.get(i).getUID();
            if (XSJDDNS) {
                int indextemp = dUid.indexOf("|");
                if (indextemp != -1) {
                    dUid = dUid.substring(0, indextemp);
                }
            }
            if (dUid.equalsIgnoreCase(uid)) {
                return mDevices.get(i);
            }
        }
        return null;
    }

    /**
     * Closes and drops the helper and clears the loaded flag, so the next loadStoreAll reads the
     * table again. The context is cleared too, so setContext is needed before any method that
     * builds a new SqlHelper or reads the did preferences.
     */
    public void close() {
        if (mHelper != null) {
            mHelper.close();
        }
        mHelper = null;
        mLoaded = false;
        mContext = null;
    }

    /**
     * Only acts when the name is found in memory. It then removes the entry and deletes the table
     * row with that name; the did preference for the name is left in place.
     */
    public void removeDeviceInfo(String record) {

        EyeDeviceInfo info = getDeviceInfo(record);
        if (info != null) {
            mDevices.remove(info);
            if (mHelper == null) {
                mHelper = new SqlHelper(mContext);
            }
            mHelper.delete(whereDeviceName(record));
        }

    }

    /**
     * Deletes the table row of every in-memory device by name, then closes the helper and empties
     * the list. Any exception is only printed, so a failure part way can leave the list and the
     * table out of step.
     */
    public void removeAll(int mode) {

        if (mHelper == null) {
            mHelper = new SqlHelper(mContext);
        }
        try {
            int devSize = mDevices.size();
            Log.d(TAG, "removeAll start deveve size " + devSize);
            for (int i = 0; i < devSize; i++) {
                EyeDeviceInfo info = mDevices.get(i);
                String deviceNmae = info.getDeviceName();
                Log.i(TAG, "removeAll " + deviceNmae);
                if (info != null) {
                    Log.i(TAG, "removeAll db " + deviceNmae);
                    mHelper.delete(whereDeviceName(deviceNmae));

                }
            }
            mHelper.close();
            mHelper = null;

            mDevices.clear();
            mLoaded = false;
            Log.d(TAG, "removeAll in last deveve size " + mDevices.size());
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Exact, case-sensitive name match. Null or empty names return null without scanning.
     */
    public EyeDeviceInfo getDeviceInfo(String recordName) {

        if (recordName == null || recordName.length() == 0) {
            return null;
        }
        int count = mDevices.size();
        for (int i = 0; i < count; i++) {
            EyeDeviceInfo info = mDevices.get(i);
            if (info.getDeviceName().equals(recordName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Unlike findDeviceByUID, this compares the full UID exactly and case-sensitively, and ignores
     * XSJDDNS.
     */
    public EyeDeviceInfo getDeviceInfoByGid(String Gid) {

        if (Gid == null || Gid.length() == 0) {
            return null;
        }
        int count = mDevices.size();
        for (int i = 0; i < count; i++) {
            EyeDeviceInfo info = mDevices.get(i);
            if (info.getUID().equals(Gid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Keeps at most the named record with alarms on among devices that share deviceInfo. Each
     * other device with the same deviceInfo and alarmOpen 1 is switched to 0 and saved through
     * saveStore. The result is false on every path, so callers see the effect only through the
     * alarm flags.
     */
    public boolean isSameAlarm(String record, String deviceInfo) {

        if (record == null || record.length() == 0) {
            return false;
        }
        if (deviceInfo == null || deviceInfo.length() == 0) {
            return false;
        }
        int count = mDevices.size();
        for (int i = 0; i < count; i++) {
            EyeDeviceInfo info = mDevices.get(i);
            if (info.getDeviceInfo().equals(deviceInfo)) {
                if (info.getAlarmOpen() == 1) {
                    if (!info.getDeviceName().equals(record)) {
                        info.setAlarmOpen(0);
                        EyeDeviceManager deviceMgr = EyeDeviceManager.getInstance();
                        deviceMgr.saveStore(info.getDeviceName());
                        Log.e(TAG, info.getDeviceName() + "close alarm");
                    }
                }
            }

        }
        return false;
    }

    /**
     * Copies the named device's fields into the given preferences under fixed keys and commits
     * synchronously. It returns false, writing nothing, when the name is not in the list.
     */
    public static boolean setToSettings(SharedPreferences settings, String record) {
        EyeDeviceInfo info = getInstance().getDeviceInfo(record);
        if (info == null) {
            return false;
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("deviceName", record);
        editor.putString("userName", info.getUser());
        editor.putString("passWord", info.getPassword());
        editor.putString("deviceIP", info.getHost());
        editor.putInt("devicePort", info.getPort());
        editor.putInt("chanTotal", info.getChanTotal());
        editor.putInt("alarmOpen", info.getAlarmOpen());
        editor.putInt("alarmCount", info.getAlarmCount());
        editor.putInt("veri", info.getVeri());
        editor.putInt("version", info.getVersion());
        editor.putString("uid", info.getUID());
        editor.putString("serverIndex", info.getServer());
        editor.commit();

        return true;
    }

    /**
     * Reads back only user, password, host, port, UID and server. Missing keys yield "" or 0,
     * which then overwrite the fields of info.
     */
    public static void getFromSettings(SharedPreferences settings, EyeDeviceInfo info) {

        String user = settings.getString("userName", "");
        String pass = settings.getString("passWord", "");
        String host = settings.getString("deviceIP", "");
        int portNum = settings.getInt("devicePort", 0);
        String UID = settings.getString("uid", "");
        String server = settings.getString("serverIndex", "");

        info.setUser(user);
        info.setPassword(pass);
        info.setHost(host);
        info.setPort(portNum);
        info.setUID(UID);
        info.setServer(server);
    }

    /**
     * Returns true when some other device, neither record nor lastRecord, already uses the same
     * host and port and has an empty UID. Passing the device's previous name as lastRecord keeps
     * it from clashing with itself during a rename.
     */
    public boolean isSameDevice(String lastRecord, String record, String host, int port) {

        if (record == null || record.length() == 0) {
            return false;
        }
        int count = mDevices.size();
        for (int i = 0; i < count; i++) {
            EyeDeviceInfo info = mDevices.get(i);
            if (info != null) {
                if (info.getHost().equals(host) && info.getPort() == port) {
                    if (!info.getDeviceName().equals(record) && !info.getDeviceName().equals(lastRecord)) {
                        if (info.getUID().equals("")) {
                            return true;
                        }
                    }

                }
            }

        }
        return false;
    }

    public boolean isLoaded() {
        return mLoaded;
    }


    /**
     * Migrates rows from the old database into the current store, then deletes the old database.
     * Columns are read by position: column 9 is read and discarded and column 11 is not read.
     */
    private void shiftDataBase() {
        mDevices.clear();
        SqlHelper oldSqlHelper = new SqlHelper();
        SQLiteDatabase oldDB = oldSqlHelper.openOldDatabase();
        if (oldDB != null) {
            String record, host, user, password, deviceInfo, UID;
            int port, chanTotal, alarmOpen, alarmCount, version, indexs;
            Log.e("", "shift database");
            mLoaded = false;
            // Column 13 of the old table indexes this array from 1, and 0 means no server. For
            // example, index 2 selects the second entry.
            String GSERVER_IP[] = new String[]{
                    "S31.goolink.org",
                    "a07.goolink.org"
            };
            String tableName = "EyeDevice";
            Cursor cursor = oldDB.query(tableName, null, null, null, null, null, null, null);
            // An old table with no rows is simply deleted, with nothing migrated.
            if (cursor.moveToFirst() == false) {
                cursor.close();
                if (oldDB.isOpen()) {
                    oldDB.close();
                }
                oldSqlHelper.removeOldDatabase(mContext);
                return;
            }
            do {
                record = cursor.getString(0);
                host = cursor.getString(1);
                port = cursor.getInt(2);
                user = cursor.getString(3);
                password = cursor.getString(4);
                chanTotal = cursor.getInt(5);
                alarmOpen = cursor.getInt(6);
                alarmCount = cursor.getInt(7);
                deviceInfo = cursor.getString(8);
                // Clearing mLoaded when a migration runs means the next loadStoreAll call reads
                // the store again.
                cursor.getInt(9);
                version = cursor.getInt(10);
                UID = cursor.getString(12);
                indexs = cursor.getInt(13);
                try {
                    EyeDeviceInfo info = new EyeDeviceInfo(record);
                    info.setUser(user);
                    info.setPassword(password);
                    info.setHost(host);
                    info.setPort(port);
                    // The cast keeps only the low byte, so a stored count of 200 becomes -56.
                    info.setChanTotal((byte) chanTotal);
                    info.setAlarmOpen(alarmOpen);
                    info.setAlarmCount(alarmCount);
                    info.setDeviceInfo(deviceInfo);
                    info.setVersion(version);
                    info.setUID(UID);
                    info.setServerIndex(indexs);
                    if (indexs == 0) {
                        info.setServer("");
                    } else {
                        // An index outside 1..2 throws here. The catch below then deletes the old
                        // database, so rows already migrated stay but the rest are dropped.
                        info.setServer(GSERVER_IP[indexs - 1]);
                    }
                    // The entry must be in the list before saveStore, because saveStore finds the
                    // record by name in mDevices before writing it.
                    mDevices.add(info);
                    saveStore(record);
                    Log.e(TAG, "from old db = " + info.toString());

                } catch (Exception e) {
                    if (oldDB.isOpen()) {
                        oldDB.close();
                    }
                    oldSqlHelper.removeOldDatabase(mContext);
                    return;
                }
            } while (cursor.moveToNext());

            cursor.close();
            if (oldDB.isOpen()) {
                oldDB.close();
            }
            oldSqlHelper.removeOldDatabase(mContext);

        } else {
            Log.e("", "not shift daatabase");
        }

    }

    /**
     * Does nothing when already loaded. Otherwise it migrates any old database, then rebuilds the
     * list from the current table through SqlHelper.iterate, one callback per row.
     */
    public void loadStoreAll() {

        if (mLoaded) {
            return;
        }
        // Set before any work, so a call made during loading returns at once.
        mLoaded = true;
        shiftDataBase();
        // The migration leaves its rows in the list, and saveStore has already written them to the
        // table. Clearing here keeps them from appearing twice once the table is read.
        mDevices.clear();
        SqlHelper.IterateCallBack callBack = new SqlHelper.IterateCallBack() {

            @Override
            public void onIterate(Cursor cursor) {
                String    record  = cursor.getString(0);
                String    host = cursor.getString(1);
                int       port = cursor.getInt(2);
                String    user = cursor.getString(3);
                String    password = cursor.getString(4);
                byte         chanTotal = (byte) cursor.getInt(5);
                int       alarmOpen = cursor.getInt(6);
                int       alarmCount = cursor.getInt(7);
                String deviceInfo = cursor.getString(8);
                cursor.getInt(9);
                int version = cursor.getInt(10);
                String uid = cursor.getString(12);
                String serverIndex = "";
                // Column 13 is read as text in a try block; if reading it throws, the server stays
                // "".
                try {
                    serverIndex = cursor.getString(13);
                } catch (Exception e) {
                    Log.d(TAG, "server is null");
                }
                // The did comes from the "did" preferences keyed by device name and defaults to
                // "". With no context it stays null and setDid is skipped.
                String did = null;
                if (mContext != null) {
                    SharedPreferences preferences = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
                    if (preferences != null) {
                        did = preferences.getString(record, "");
                    }
                }
                EyeDeviceInfo info;
                try {
                    info = new EyeDeviceInfo(record);
                    info.setUser(user);
                    info.setPassword(password);
                    info.setHost(host);
                    info.setPort(port);
                    info.setStatus(-1);
                    info.setChanTotal(chanTotal);
                    info.setAlarmOpen(alarmOpen);
                    info.setAlarmCount(alarmCount);
                    info.setDeviceInfo(deviceInfo);
                    info.setVersion(version);
                    info.setUID(uid);
                    info.setServer(serverIndex);

                    if (null != did) {
                        info.setDid(did);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The return only leaves this row's callback. Clearing mLoaded makes a later
                    // loadStoreAll read the whole table again.
                    mLoaded = false;
                    return;
                }

                mDevices.add(info);
            }

        };

        // A failure creating the helper or iterating leaves the list partly filled and mLoaded
        // false.
        try {
            if (mHelper == null) {
                mHelper = new SqlHelper(mContext);
            }
            mHelper.iterate(callBack);

        } catch (Exception e) {
            e.printStackTrace();
            mLoaded = false;
        }
    }


    /**
     * Finds the device by exact UID and writes all of its current fields, including its possibly
     * new name, over the row named oldRecord. When no such row exists, nothing is inserted, but
     * the did is still stored under the device's current name.
     */
    public boolean updateStore(String oldRecord, String Gid) {


        EyeDeviceInfo info = getDeviceInfoByGid(Gid);

        if (info == null) {
            return false;
        }
        try {
            if (mHelper == null) {
                mHelper = new SqlHelper(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The update's where clause still names oldRecord, so a renamed device's row takes its new
        // name here.
        if (mHelper.query(oldRecord))
            mHelper.update(whereDeviceName(oldRecord),
                    info.getDeviceName(),
                    info.getUser(),
                    info.getPassword(),
                    info.getHost(),
                    info.getPort(),
                    info.getChanTotal(),
                    info.getAlarmOpen(),
                    info.getAlarmCount(),
                    info.getDeviceInfo(),
                    info.getVeri(),
                    info.getVersion(),
                    info.getUID(),
                    info.getServer());
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
        }

        prefs.edit().putString(info.getDeviceName(), info.getDid()).commit();
        return true;
    }

    /**
     * Writes resultInfo to the table as an upsert: the row named oldrecord is overwritten if
     * present, otherwise a new row is inserted. It does not touch the in-memory list.
     */
    public boolean updateStoreForDeviceName(String oldrecord, EyeDeviceInfo resultInfo) {

        if (resultInfo == null) {
            return false;
        }
        try {
            if (mHelper == null) {
                mHelper = new SqlHelper(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (mHelper.query(oldrecord))
            mHelper.update(whereDeviceName(oldrecord),
                    resultInfo.getDeviceName(),
                    resultInfo.getUser(),
                    resultInfo.getPassword(),
                    resultInfo.getHost(),
                    resultInfo.getPort(),
                    resultInfo.getChanTotal(),
                    resultInfo.getAlarmOpen(),
                    resultInfo.getAlarmCount(),
                    resultInfo.getDeviceInfo(),
                    resultInfo.getVeri(),
                    resultInfo.getVersion(),
                    resultInfo.getUID(),
                    resultInfo.getServer());
        else
            mHelper.insert(resultInfo.getDeviceName(),
                    resultInfo.getUser(),
                    resultInfo.getPassword(),
                    resultInfo.getHost(),
                    resultInfo.getPort(),
                    resultInfo.getChanTotal(),
                    resultInfo.getAlarmOpen(),
                    resultInfo.getAlarmCount(),
                    resultInfo.getDeviceInfo(),
                    resultInfo.getVeri(),
                    resultInfo.getVersion(),
                    resultInfo.getUID(),
                    resultInfo.getServer());
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
        }
        // Here the did is keyed by resultInfo's name, which is the key loadStoreAll reads.
        prefs.edit().putString(resultInfo.getDeviceName(), resultInfo.getDid()).commit();
        return true;
    }

    /**
     * Upserts the named device's in-memory fields into the table. It returns false when the name
     * is not in the list or the helper cannot be created.
     */
    public boolean saveStore(String record) {

        EyeDeviceInfo info = getDeviceInfo(record);
        if (info == null) {
            return false;
        }
        try {
            if (mHelper == null) {
                mHelper = new SqlHelper(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // query decides between update and insert, so saving the same name twice never creates a
        // second row.
        if (mHelper.query(record))
            mHelper.update(whereDeviceName(record),
                    info.getDeviceName(),
                    info.getUser(),
                    info.getPassword(),
                    info.getHost(),
                    info.getPort(),
                    info.getChanTotal(),
                    info.getAlarmOpen(),
                    info.getAlarmCount(),
                    info.getDeviceInfo(),
                    info.getVeri(),
                    info.getVersion(),
                    info.getUID(),
                    info.getServer());
        else
            mHelper.insert(record,
                    info.getUser(),
                    info.getPassword(),
                    info.getHost(),
                    info.getPort(),
                    info.getChanTotal(),
                    info.getAlarmOpen(),
                    info.getAlarmCount(),
                    info.getDeviceInfo(),
                    info.getVeri(),
                    info.getVersion(),
                    info.getUID(),
                    info.getServer());
        if (prefs == null) {
            prefs = mContext.getSharedPreferences("did", Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the did is on disk before the method returns true.
        prefs.edit().putString(record, info.getDid()).commit();
        return true;
    }

    // Fills group/child lists for an expandable list: one group per device, one child per channel
    public void genListData(List<Map<String, String>> groupData, List<List<Map<String, String>>> childData,
                            List<String> name, List<Integer> chan, Context context, boolean showChannel) {
        String record, host;
        int channelCount;
        // Each device appends one entry to all four lists, so index i of name, chan, groupData and
        // childData refers to the same device.
        for (EyeDeviceInfo info : mDevices) {
            record = info.getDeviceName();
            host = info.getHost();
            channelCount = info.getChanTotal();
            name.add(record);
            chan.add(channelCount);

            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            // The group label joins the name and host, for example "Cam1[host]".
            curGroupMap.put("g_text", record + "[" + host + "]");

            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            // With showChannel false, an empty child list is still added below, which keeps
            // childData aligned with groupData.
            if (showChannel) {
                for (int j = 0; j < channelCount; j++) {
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    children.add(curChildMap);
                    String str = "";
                    // Child labels are numbered from 1: with a context they read "test1", "test2"
                    // and so on, and without one just "1", "2".
                    if (context != null) {
                        str = "test";
                    }
                    curChildMap.put("c_text1", str + (j + 1));
                }
            }
            childData.add(children);
        }
    }

    /**
     * Implemented by the screen that shows the device list; updataDeviceList on the manager calls
     * it.
     */
    public interface DeviceManagerCallBack {
        public void updataDeviceList();
    }
}
