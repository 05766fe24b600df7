/*
 * Maps one bean class onto one SQLite table through reflection. The constructor picks the
 * persisted fields once, and that list drives every step: onCreate turns it into the CREATE TABLE
 * statement, toValues turns a bean into the row written by insert and update, and fromCursor turns
 * each row returned by query back into a new bean. Insert, update, delete and query are
 * synchronized on the helper, so calls from several threads run one at a time; clear and getAll go
 * through them. Failures are logged and returned as -1, 0 or null instead of being thrown.
 */
package make.r2d2.autodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import make.r2d2.annotation.autoincrement;
import make.r2d2.annotation.primary;

/**
 * Keeps objects of one bean class in a SQLite database of their own: the table is named after the
 * class and has one column per non-static field (int/long/boolean as INTEGER, String as TEXT).
 * Values always go in as parameters.
 */
public class AutoSaveDBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AutoSaveDBHelper";

    /**
     * Needs a no-argument constructor of any access level, since fromCursor builds every bean
     * through it.
     */
    private final Class<?> beanClass;
    private final String tableName;
    /**
     * The persisted fields in getDeclaredFields order, which sets the column order; inherited
     * fields are not included because getDeclaredFields returns only this class's own.
     */
    private final List<Field> fields = new ArrayList<Field>();

    public AutoSaveDBHelper(Context context, String dbName, Class<?> beanClass, int version) {
        super(context, dbName, null, version);
        this.beanClass = beanClass;
        this.tableName = beanClass.getSimpleName();
        for (Field field : beanClass.getDeclaredFields()) {
            int mod = field.getModifiers();
            // Static, transient and compiler-made fields get no column. So does any type
            // columnType cannot map, such as double, Integer or byte[]. Such fields keep their
            // constructor value when read back.
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                    || columnType(field.getType()) == null) {
                continue;
            }
            // Made accessible once here so private fields can be read and set by every later get
            // and set call.
            field.setAccessible(true);
            fields.add(field);
        }
    }

    /**
     * A null result is how the constructor learns a field has no column.
     */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // For a bean Cam with a @primary @autoincrement int id and a String name, this builds
        // CREATE TABLE IF NOT EXISTS "Cam" ("id" INTEGER PRIMARY KEY AUTOINCREMENT, "name" TEXT).
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (");
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ")
                    .append(columnType(field.getType()));
            if (field.isAnnotationPresent(primary.class)) {
                sql.append(" PRIMARY KEY");
                // An @autoincrement field without @primary gets a plain column, but toValues still
                // leaves it out and insert still fills it.
                if (field.isAnnotationPresent(autoincrement.class)) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, and every stored row with it, before recreating it
        // from the current fields; no data is carried over.
        db.execSQL("DROP TABLE IF EXISTS \"" + tableName + "\"");
        onCreate(db);
    }

    private ContentValues toValues(Object bean) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (Field field : fields) {
            // Left out so that SQLite assigns the key instead of taking the field's current value,
            // 0 for a new bean.
            if (field.isAnnotationPresent(autoincrement.class)) {
                continue;
            }
            String name = field.getName();
            Object value = field.get(bean);
            // Only String fields can be null here, because the other kept types are primitives and
            // arrive boxed.
            if (value == null) {
                values.putNull(name);
            } else if (value instanceof Boolean) {
                // Stored as 1 or 0, which matches the != 0 test in fromCursor.
                values.put(name, (Boolean) value ? 1 : 0);
            } else if (value instanceof Integer) {
                values.put(name, (Integer) value);
            } else if (value instanceof Long) {
                values.put(name, (Long) value);
            } else {
                values.put(name, value.toString());
            }
        }
        return values;
    }

    private Object fromCursor(Cursor cursor) throws Exception {
        // Throws NoSuchMethodException if there is no no-argument constructor; query then logs it
        // and returns null.
        Constructor<?> constructor = beanClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        Object bean = constructor.newInstance();
        for (Field field : fields) {
            int index = cursor.getColumnIndex(field.getName());
            // A column missing from the result, for example in a raw select naming fewer columns,
            // or one holding NULL leaves the field at its constructor value.
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class) {
                field.setInt(bean, cursor.getInt(index));
            } else if (type == long.class) {
                field.setLong(bean, cursor.getLong(index));
            } else if (type == boolean.class) {
                field.setBoolean(bean, cursor.getInt(index) != 0);
            } else if (type == String.class) {
                field.set(bean, cursor.getString(index));
            }
        }
        return bean;
    }

    /**
     * Returns the new row id, or -1 on failure. An autoincrement field of the bean receives the id.
     */
    public synchronized long insert(Object bean) {
        try {
            // SQLiteDatabase.insert returns -1 on a failed insert rather than throwing, which
            // skips the write-back below.
            long id = getWritableDatabase().insert(tableName, null, toValues(bean));
            if (id != -1) {
                for (Field field : fields) {
                    if (field.isAnnotationPresent(autoincrement.class)) {
                        if (field.getType() == long.class) {
                            field.setLong(bean, id);
                        } else if (field.getType() == int.class) {
                            // For an int key the id is narrowed by the cast.
                            field.setInt(bean, (int) id);
                        }
                    }
                }
            }
            return id;
        } catch (Exception e) {
            Log.e(TAG, "insert " + tableName, e);
            return -1;
        }
    }

    /**
     * Writes every field of bean (except an autoincrement key) into the rows where matches; returns
     * the count of rows changed.
     */
    public synchronized int update(Object bean, String where, String[] whereArgs) {
        try {
            // The ? placeholders in where are bound from whereArgs in order.
            return getWritableDatabase().update(tableName, toValues(bean), where, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "update " + tableName, e);
            return 0;
        }
    }

    /**
     * A null where deletes every row.
     */
    public synchronized int delete(String where, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(tableName, where, whereArgs);
        } catch (Exception e) {
            Log.e(TAG, "delete " + tableName, e);
            return 0;
        }
    }

    public void clear() {
        delete(null, null);
    }

    public ArrayList<?> getAll() {
        return query(null, null);
    }

    /**
     * selection is either a where clause for the bean's table (null for all rows) or a whole
     * statement starting with "select". Returns the rows as beans, or null on failure.
     */
    public synchronized ArrayList<?> query(String selection, String[] selectionArgs) {
        ArrayList<Object> result = new ArrayList<Object>();
        Cursor cursor = null;
        try {
            // The writable handle is used for reads as well; on first use it opens the database,
            // which may run onCreate or onUpgrade.
            SQLiteDatabase db = getWritableDatabase();
            // The test ignores case and leading spaces. So " SELECT * FROM \"Cam\" WHERE id > ?"
            // runs as a raw query, while "id > ?" becomes the WHERE of a query on the bean's
            // table. Rows from a raw select are still mapped onto the bean class by column name.
            if (selection != null && selection.trim().toLowerCase().startsWith("select")) {
                cursor = db.rawQuery(selection, selectionArgs);
            } else {
                cursor = db.query(tableName, null, selection, selectionArgs, null, null, null);
            }
            while (cursor.moveToNext()) {
                result.add(fromCursor(cursor));
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "query " + tableName, e);
            // null marks a failure. An empty table gives an empty list instead, so callers must
            // tell the two apart.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
