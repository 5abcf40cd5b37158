// Stand-in for ActiveAndroid's From (see ActiveAndroid): the table and where clauses of a select or delete.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean select;
    private final List<String> clauses = new ArrayList<>();
    private final List<String> arguments = new ArrayList<>();

    From(Class<? extends Model> type, boolean select) {
        this.type = type;
        this.select = select;
    }

    public From where(String clause, Object... args) {
        clauses.add("(" + clause + ")");
        for (Object arg : args) {
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg));
        }
        return this;
    }

    static String where(List<String> clauses) {
        return clauses.isEmpty() ? "" : " WHERE " + android.text.TextUtils.join(" AND ", clauses);
    }

    /** The selected rows as models; a delete returns null, as ActiveAndroid does. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String table = Model.tableName(type);
        if (!select) {
            // No content observer is told of the delete here, unlike ActiveAndroid, which notifies
            // content observers after a delete.
            ActiveAndroid.getDatabase(type).execSQL("DELETE FROM " + table + where(clauses), arguments.toArray());
            return null;
        }
        List<T> models = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase(type).rawQuery("SELECT * FROM " + table + where(clauses), arguments.toArray(new String[0]));
        try {
            while (cursor.moveToNext()) {
                models.add((T) Model.load(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}
