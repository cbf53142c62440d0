package com.zentetix.framework;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's local database (IDataBase.DATABASE_NAME). The content tables of
 * IDataBase.CREATE_TABLES_QUERIES are created here; the tables the app reads before its first
 * download (settings, controllers, ...) come from the bundled database that DbManager installs.
 * One instance per process: after the first call, getInstance may be given a null Context.
 */
public class SQLiteHelper extends SQLiteOpenHelper implements IDataBase {

    /**
     * Schema version; also part of the image cache keys (CacheManager.keyBuilder).
     */
    public static final int DATABASE_VERSION = 1;

    private static SQLiteHelper instance;

    // Column names of each table, read once from the schema.
    private final HashMap<String, Set<String>> columnsByTable = new HashMap<String, Set<String>>();

    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized SQLiteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String query : CREATE_TABLES_QUERIES) {
            db.execSQL(query);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The create statements only add the tables that are missing.
        onCreate(db);
    }

    /**
     * Runs a complete SELECT statement as given.
     */
    public Cursor executeSimpleQuery(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * The rows of a table whose uniqueid is the given one.
     */
    public Cursor getDetailByUniqueId(String table, String uniqueId) {
        return getReadableDatabase().query(table.trim(), null, "uniqueid = ?", new String[]{uniqueId}, null, null, null);
    }

    /**
     * Stores rows in a table: a row whose uniqueid is already there is updated, any other row is
     * added. Map keys that are not columns of the table are left out, and the "synchronized" column
     * gets sync. The gallery images, if any, are stored in app_relatedimages for the first row
     * (the detail they belong to), replacing the ones stored for it before.
     */
    public void createOrUpdate(CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows, CopyOnWriteArrayList<String> galleryImages, String table, String sync) {
        if (rows == null || rows.size() == 0 || table == null) {
            return;
        }
        String tableName = table.trim();
        SQLiteDatabase db = getWritableDatabase();
        Set<String> columns = getColumns(db, tableName);
        db.beginTransaction();
        try {
            for (ConcurrentHashMap<String, String> row : rows) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, String> entry : row.entrySet()) {
                    if (columns.contains(entry.getKey()) && !entry.getKey().equals("id")) {
                        values.put(entry.getKey(), entry.getValue());
                    }
                }
                if (columns.contains("synchronized")) {
                    values.put("synchronized", sync);
                }
                String uniqueId = row.get("uniqueid");
                if (uniqueId == null || db.update(tableName, values, "uniqueid = ?", new String[]{uniqueId}) == 0) {
                    db.insert(tableName, null, values);
                }
            }
            String contentId = rows.get(0).get("uniqueid");
            if (galleryImages != null && contentId != null) {
                db.delete(QueryFactory.TABLE_NAME_RELATEDIMAGES, "content = ?", new String[]{contentId});
                for (String image : galleryImages) {
                    ContentValues values = new ContentValues();
                    values.put("content", contentId);
                    values.put("image", image);
                    db.insert(QueryFactory.TABLE_NAME_RELATEDIMAGES, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Whether the item is among the favourites of the given type (news, locations, poi, staff).
     */
    public boolean isFavoriteExist(String uniqueId, String type) {
        Cursor c = getReadableDatabase().query(QueryFactory.TABLE_NAME_FAVORITES, new String[]{"uniqueid"},
                "uniqueid = ? and type = ?", new String[]{uniqueId, type}, null, null, null);
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Adds a favourite; false when the item is already stored.
     */
    public boolean addFavorites(String uniqueId, String type) {
        ContentValues values = new ContentValues();
        values.put("uniqueid", uniqueId);
        values.put("type", type);
        return getWritableDatabase().insertWithOnConflict(QueryFactory.TABLE_NAME_FAVORITES, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /**
     * The controller row with the given instance id, or null.
     */
    public ConcurrentHashMap<String, String> getControllerByInstanceId(String instanceId) {
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = getControllers("instance_id = ?", new String[]{instanceId});
        return rows.size() > 0 ? rows.get(0) : null;
    }

    /**
     * Controller rows (table app_controllers) matching the selection, in menu order. Every value
     * is a string; an empty column gives "", a column without a value (and no default) is left out.
     */
    CopyOnWriteArrayList<ConcurrentHashMap<String, String>> getControllers(String selection, String[] selectionArgs) {
        Cursor c = getReadableDatabase().query(QueryFactory.TABLE_NAME_CONTROLLERS, null, selection, selectionArgs,
                null, null, "CAST(ordering AS INTEGER), rowid");
        CopyOnWriteArrayList<ConcurrentHashMap<String, String>> rows = new CopyOnWriteArrayList<ConcurrentHashMap<String, String>>();
        try {
            while (c.moveToNext()) {
                ConcurrentHashMap<String, String> row = new ConcurrentHashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    String value = c.getString(i);
                    if (value != null)
                        row.put(c.getColumnName(i), value);
                }
                rows.add(row);
            }
        } finally {
            c.close();
        }
        return rows;
    }

    /**
     * The stored voucher with the given code and status.
     */
    public Cursor getVoucherDetails(String status, String vcode) {
        return getReadableDatabase().query(QueryFactory.TABLE_NAME_VOUCHERS_USERS, null, "vcode = ? and status = ?",
                new String[]{vcode, status}, null, null, null);
    }

    /**
     * Column 0 is the name of the location with the given uniqueid.
     */
    public Cursor getLocationNameById(String id) {
        return getReadableDatabase().query(QueryFactory.TABLE_NAME_LOCATIONS, new String[]{"name"}, "uniqueid = ?",
                new String[]{id}, null, null, null);
    }

    public Cursor getLocations() {
        return getReadableDatabase().query(QueryFactory.TABLE_NAME_LOCATIONS, null, null, null, null, null, "name");
    }

    public Cursor getLocationsFilteredByCategoryId(String categoryId) {
        return getReadableDatabase().query(QueryFactory.TABLE_NAME_LOCATIONS, null, "category_id = ?",
                new String[]{categoryId}, null, null, "name");
    }

    public Cursor getLocationsFilteredByCategoryName(String categoryName) {
        return getReadableDatabase().query(QueryFactory.TABLE_NAME_LOCATIONS, null, "category = ?",
                new String[]{categoryName}, null, null, "name");
    }

    private synchronized Set<String> getColumns(SQLiteDatabase db, String table) {
        Set<String> columns = columnsByTable.get(table);
        if (columns == null) {
            columns = new HashSet<String>();
            Cursor c = db.query(table, null, null, null, null, null, null, "0");
            try {
                for (String name : c.getColumnNames()) {
                    columns.add(name);
                }
            } finally {
                c.close();
            }
            columnsByTable.put(table, columns);
        }
        return columns;
    }
}
