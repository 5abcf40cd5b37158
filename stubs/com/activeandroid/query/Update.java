// Stand-in for ActiveAndroid's Update (see ActiveAndroid).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Update {
    private final Class<? extends Model> type;
    private String set;
    private final List<String> clauses = new ArrayList<>();
    private final List<Object> arguments = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        this.type = type;
    }

    public Update set(String set) {
        this.set = set;
        return this;
    }

    public Update where(String clause, Object... args) {
        clauses.add("(" + clause + ")");
        for (Object arg : args) {
            arguments.add(arg);
        }
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase(type).execSQL("UPDATE " + Model.tableName(type) + " SET " + set + From.where(clauses), arguments.toArray());
    }
}
