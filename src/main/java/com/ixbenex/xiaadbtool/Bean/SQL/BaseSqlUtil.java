/*
 * Maps plain bean classes onto SQLite tables by reflection. The constructor reads the bean's
 * fields once to build a CREATE TABLE statement. db() opens the shared helper lazily and runs that
 * statement whenever this instance first meets a database handle. The public methods then delete
 * rows, insert a whole list in one transaction, or read every row back into new bean instances
 * ordered by id. The helper and its context are static and shared by every subclass, while each
 * instance tracks only its own last-seen handle.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixbenex.xiaadbtool.AD.MyApp;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One table per bean class in the app's one database; each non-static field is a column of the
 * same name, "id" the row id. Rows are written as INSERT OR REPLACE, so a table with a unique key
 * keeps one row per key.
 */
public class BaseSqlUtil<T> {
    /**
     * One helper for every table; it is created and replaced only inside the class-level lock in
     * db().
     */
    private static SQLiteOpenHelper sHelper;
    private static Context sContext;
    private final Class<T> mClz;
    private final String mTable;
    private final String mKey;
    private final String mCreateSql;
    private final List<Field> mFields = new ArrayList<>();
    /**
     * The handle on which mCreateSql last ran; a different handle makes db() run it again before
     * use.
     */
    private SQLiteDatabase mDb;

    protected BaseSqlUtil(Class<T> clz, String key, boolean uniqueKey) {
        mClz = clz;
        mTable = clz.getSimpleName();
        mKey = key;
        List<String> cols = new ArrayList<>();
        // getDeclaredFields gives only this class's own fields, not inherited ones. Static and
        // synthetic fields are skipped, so they never become columns.
        for (Field f : clz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
            f.setAccessible(true);
            mFields.add(f);
            String n = f.getName();
            // The field named id becomes the auto-increment key, String fields become TEXT, and
            // every other type becomes INTEGER. For ApkBean, systemApp gives "systemApp" INTEGER
            // and appName gives "appName" TEXT.
            cols.add("\"" + n + "\" " + (n.equals("id") ? "INTEGER PRIMARY KEY AUTOINCREMENT" : f.getType() == String.class ? "TEXT" : "INTEGER"));
        }
        // With UNIQUE, an insert whose key matches an existing row replaces it under
        // CONFLICT_REPLACE. That old row is deleted and a new one added, so it gets a fresh id.
        if (uniqueKey) cols.add("UNIQUE(\"" + key + "\")");
        // The table name is the bean's simple class name, unquoted, so two bean classes with the
        // same simple name would share one table.
        mCreateSql = "CREATE TABLE IF NOT EXISTS " + mTable + " (" + String.join(", ", cols) + ")";
    }

    // The database follows the application context, so a new application opens its own file.
    private synchronized SQLiteDatabase db() {
        synchronized (BaseSqlUtil.class) {
            if (sHelper == null || sContext != MyApp.getContext()) {
                sContext = MyApp.getContext();
                // Version 1 with empty callbacks: the helper only opens the file, and each util
                // creates its own table in db().
                sHelper = new SQLiteOpenHelper(sContext, "xiaadbtool.db", null, 1) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
        // While the helper returns the same open handle, the check below skips the create
        // statement after its first run.
        SQLiteDatabase db = sHelper.getWritableDatabase();
        if (db != mDb) {
            db.execSQL(mCreateSql);
            mDb = db;
        }
        return db;
    }

    public void delAll() {
        db().delete(mTable, null, null);
    }

    /**
     * The argument is matched against whatever key column the subclass named, for example ip for
     * connections and appPath for apps.
     */
    public void delByID(String path) {
        db().delete(mTable, "\"" + mKey + "\"=?", new String[]{path});
    }

    public void addList(List<T> list) {
        SQLiteDatabase db = db();
        // One transaction for the whole list: if any row fails before setTransactionSuccessful,
        // endTransaction rolls back every row of this call.
        db.beginTransaction();
        try {
            for (T bean : list) {
                ContentValues values = new ContentValues();
                for (Field f : mFields) {
                    Object o = f.get(bean);
                    // Conversions: null becomes NULL, so a null id gets a new row id; Boolean
                    // becomes 1 or 0; any Number becomes a long; anything else is stored as its
                    // toString().
                    if (o == null) values.putNull(f.getName());
                    else if (o instanceof Boolean) values.put(f.getName(), (Boolean) o ? 1 : 0);
                    else if (o instanceof Number) values.put(f.getName(), ((Number) o).longValue());
                    else values.put(f.getName(), o.toString());
                }
                // REPLACE only matters where the table has a UNIQUE key or an id is given;
                // otherwise each bean adds a new row.
                db.insertWithOnConflict(mTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            // Rethrown unchecked; the finally block still ends the transaction without marking it
            // successful.
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    public List<T> searchAll() {
        List<T> list = new ArrayList<>();
        // Ordered by id, so rows come back in the order they were inserted, and a replaced row
        // sorts after older ones.
        try (Cursor c = db().query(mTable, null, null, null, null, null, "id")) {
            while (c.moveToNext()) {
                // Gson makes the instance, as it does for the JSON replies; the columns fill it.
                T bean = new Gson().fromJson("{}", mClz);
                for (Field f : mFields) {
                    int i = c.getColumnIndex(f.getName());
                    // A NULL column leaves the field at the value the new instance already holds.
                    if (c.isNull(i)) continue;
                    Class<?> t = f.getType();
                    if (t == String.class) f.set(bean, c.getString(i));
                    else if (t == boolean.class) f.setBoolean(bean, c.getInt(i) != 0);
                    else if (t == int.class) f.setInt(bean, c.getInt(i));
                    else f.set(bean, c.getLong(i));
                }
                list.add(bean);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
