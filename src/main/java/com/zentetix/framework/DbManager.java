package com.zentetix.framework;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Installs the bundled database: the asset BUNDLED_DB holds the SQL of the tables the app reads
 * before its first download (settings, controllers, ...). Run at every start-up.
 */
public class DbManager {

    static final String BUNDLED_DB = "db.sql";

    private static DbManager instance;
    private final Context context;

    private DbManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DbManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbManager(context);
        }
        return instance;
    }

    /**
     * Opens (and if needed creates) the local database, and runs the bundled SQL when the
     * database does not hold its tables yet.
     */
    public synchronized void checkDBFiles() {
        SQLiteDatabase db = SQLiteHelper.getInstance(context).getWritableDatabase();
        if (hasTable(db, QueryFactory.TABLE_NAME_SETTINGS)) {
            return;
        }
        try {
            String[] statements = readBundledSql().split(";");
            db.beginTransaction();
            try {
                for (String statement : statements) {
                    if (statement.trim().length() > 0) {
                        db.execSQL(statement);
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{table});
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    // The asset without its comment lines.
    private String readBundledSql() throws IOException {
        StringBuilder sql = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(BUNDLED_DB), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
        } finally {
            reader.close();
        }
        return sql.toString();
    }
}
