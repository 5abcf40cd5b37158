// Stand-in for the ActiveAndroid ORM (not served by Maven Central): models saved in Android's SQLite,
// one table a model class (@Table, else the class's name), one column a @Column field, and an "Id" key.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        if (database != null) {
            database.close();
        }
        tables.clear();
        database = context.openOrCreateDatabase("Application.db", Context.MODE_PRIVATE, null);
    }

    /** The database, with the model's table created on first use. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        // Tables are made one model at a time on first use. ActiveAndroid creates them all on
        // open.
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + Model.tableName(type) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (java.lang.reflect.Field field : Model.columns(type)) {
                Class<?> t = field.getType();
                boolean integer = t == boolean.class || t == int.class || t == long.class || t == Boolean.class || t == Integer.class || t == Long.class;
                sql.append(", ").append(Model.columnName(field)).append(integer ? " INTEGER" : t == double.class || t == float.class ? " REAL" : " TEXT");
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    public static void beginTransaction() {
        database.beginTransaction();
    }

    public static void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public static void endTransaction() {
        database.endTransaction();
    }

    public static boolean inTransaction() {
        return database.inTransaction();
    }
}
