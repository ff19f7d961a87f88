// Stand-in for ActiveAndroid's query.Join: an inner JOIN of another model's table.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public final class Join {
    private final From from;
    private final TableInfo table;
    private String alias;
    private String on;

    Join(From from, Class<? extends Model> type) {
        this.from = from;
        this.table = TableInfo.of(type);
    }

    public Join as(String alias) {
        this.alias = alias;
        return this;
    }

    /**
     * This stub joins only ON a clause; ActiveAndroid's Join also offers using(...).
     */
    public From on(String on) {
        this.on = on;
        return from;
    }

    TableInfo getTable() {
        return table;
    }

    String toSql() {
        return " JOIN " + table.getTableName() + (alias != null ? " AS " + alias : "") + (on != null ? " ON " + on : "");
    }
}
