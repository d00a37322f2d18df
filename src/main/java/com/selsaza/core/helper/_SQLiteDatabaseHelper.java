/*
 * Stores string values in one SQLite table, keyed by a category and key pair, in a database file
 * opened with the application returned by ZsxApplicationManager. Each public method gets a
 * readable or writable database from the inner open helper, runs one query or write, closes its
 * cursor and the database, and returns. Every write stamps its row with the current time, and the
 * multi-row reads use that stamp to pick a category's most recently written entries, up to a
 * count. Any schema version change drops the table and loses all stored values.
 */
package com.selsaza.core.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.selsaza.core.ZsxApplicationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Describe      类描述: keyValue 数据库存储
 * <p/>
 * 调用方式：
 * new _SQLiteDatabaseHelper().addValue(category,key,value)
 * new _SQLiteDatabaseHelper().removeValue(category,key)
 * new _SQLiteDatabaseHelper().clearValues(category)
 * new _SQLiteDatabaseHelper().getValue(category,key)
 */

@Deprecated
public class _SQLiteDatabaseHelper {

    /**
     * Created once per instance; each database it hands out is closed again before the calling
     * method returns.
     */
    private CustomHelper helper;

    public _SQLiteDatabaseHelper() {
        helper = new CustomHelper();
    }

    /**
     * 获取 String
     */
    public String getValue(String category, String key) {
        // Null is returned both for blank arguments and for a missing row, so callers cannot tell
        // these cases apart.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(key)) {
            return null;
        }
        String value = null;
        SQLiteDatabase database = helper.getReadableDatabase();
        // The composite primary key allows at most one matching row, so a single moveToNext is
        // enough.
        Cursor cursor = database.rawQuery("SELECT * FROM keyValueTable WHERE _category = ? AND _key = ?", new String[]{category, key});
        if (cursor.moveToNext()) {
            value = cursor.getString(cursor.getColumnIndex("_value"));
        }
        cursor.close();
        database.close();
        return value;
    }

    /**
     * 获取 Map
     */
    public Map<String, String> getValues(String category) {
        // Defaults to the 100 most recently written entries of the category.
        return getValues(category, 100);
    }

    /**
     * 获取 Map，根据 count 数量获取前 count 数据
     */
    public Map<String, String> getValues(String category, int count) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        // Rows come newest first by _current_time and the cap is appended as a number, so a count
        // of 5 selects the five latest writes.
        Cursor cursor = database.rawQuery("SELECT * FROM keyValueTable WHERE _category = ?  ORDER BY _current_time DESC  LIMIT " + count, new String[]{category});
        // A HashMap does not keep the newest-first order of the query; that order only decides
        // which keys are included.
        Map<String, String> map = new HashMap<>();
        while (cursor.moveToNext()) {
            map.put(cursor.getString(cursor.getColumnIndex("_key")), cursor.getString(cursor.getColumnIndex("_value")));
        }
        cursor.close();
        database.close();
        return map;
    }

    /**
     * 获取 Key
     */
    public List<String> getValueKeys(String category) {
        return getValueKeys(category, 100);
    }

    /**
     * 获取 Key，根据 count 获取前 count 数据的 key
     */
    public List<String> getValueKeys(String category, int count) {
        if (TextUtils.isEmpty(category)) {
            return null;
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery("SELECT * FROM keyValueTable WHERE _category = ?  ORDER BY _current_time DESC  LIMIT " + count, new String[]{category});
        // Unlike getValues, the list keeps the newest-first order of the rows.
        List<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("_key")));
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * 加入数据
     */
    public long addValue(String category, String key, String value) {
        // A blank value is also rejected, with the same -1 that replace returns on failure.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return -1L;
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("_category", category);
        values.put("_key", key);
        values.put("_value", value);
        values.put("_current_time", System.currentTimeMillis());
        // Replace removes any row with the same category and key before inserting, so adding again
        // refreshes both the value and the timestamp.
        long result = database.replace("keyValueTable", null, values);
        database.close();
        return result;
    }

    /**
     * 批量保存
     */
    public void addValues(String category, Map<String, String> map) {
        if (TextUtils.isEmpty(category) || map == null) {
            return;
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Blank keys are skipped, but values are not checked here as they are in addValue.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_category", category);
            values.put("_key", key);
            values.put("_value", map.get(key));
            // Each row takes its own timestamp, so entries written within one millisecond tie when
            // sorted by recency.
            values.put("_current_time", System.currentTimeMillis());
            database.replace("keyValueTable", null, values);
        }
        database.close();
    }

    /**
     * 清除相关 category
     */
    public void clearValues(String category) {
        SQLiteDatabase database = helper.getWritableDatabase();
        // Deletes every key stored under the category in one statement.
        database.delete("keyValueTable", "_category = ?", new String[]{category});
        database.close();
    }

    /**
     * 删除
     */
    public void removeValue(String category, String key) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.delete("keyValueTable", "_category = ? and _key = ?", new String[]{category, key});
        database.close();
    }

    private class CustomHelper extends SQLiteOpenHelper {
        public CustomHelper() {
            // Schema version 3; opening a file created with a lower version runs onUpgrade.
            super(ZsxApplicationManager.getApplication(), "lib_sqlite_helper.db", null, 3, null);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuffer sb = new StringBuffer();
            sb.append("CREATE TABLE IF NOT EXISTS keyValueTable");
            sb.append("(");
            sb.append("_category TEXT,");
            sb.append("_key TEXT,");
            sb.append("_value TEXT,");
            sb.append("_current_time INTEGER,");
            // This composite key is what turns replace into an insert-or-overwrite per category
            // and key pair.
            sb.append("PRIMARY KEY(_category,_key)");
            sb.append(")");
            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table discards all stored entries on every upgrade.
            db.execSQL("drop table keyValueTable");
            onCreate(db);
        }
    }
}
