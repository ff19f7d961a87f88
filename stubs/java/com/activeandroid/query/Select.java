// Stand-in for ActiveAndroid's query.Select: the columns of a SELECT (all of the main table when none are given).
package com.activeandroid.query;

import android.text.TextUtils;

import com.activeandroid.Model;

public final class Select {
    private final String[] columns;

    public Select() {
        columns = null;
    }

    public Select(String... columns) {
        this.columns = columns;
    }

    public From from(Class<? extends Model> table) {
        return new From(table, this);
    }

    String toSql(String allColumns) {
        return "SELECT " + (columns == null || columns.length == 0 ? allColumns : TextUtils.join(", ", columns)) + " ";
    }
}
