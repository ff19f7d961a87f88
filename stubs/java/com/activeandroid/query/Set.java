// Stand-in for ActiveAndroid's query.Set: the SET and WHERE of an UPDATE, values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {
    private final Class<? extends Model> type;
    private final String set;
    private String where;
    private final List<Object> arguments = new ArrayList<Object>();

    Set(Class<? extends Model> type, String set, Object... args) {
        this.type = type;
        this.set = set;
        if (args != null) {
            arguments.addAll(Arrays.asList(args));
        }
    }

    public Set where(String where, Object... args) {
        this.where = this.where == null ? where : "(" + this.where + ") AND (" + where + ")";
        if (args != null) {
            arguments.addAll(Arrays.asList(args));
        }
        return this;
    }

    public String toSql() {
        return "UPDATE " + TableInfo.of(type).getTableName() + " SET " + set + (where != null ? " WHERE " + where : "");
    }

    public void execute() {
        TableInfo.of(type).database().execSQL(toSql(), arguments.toArray());
        ActiveAndroid.notifyChange(type);
    }
}
