// Stand-in for ActiveAndroid's query.From: builds a SELECT or DELETE in SQL order whatever the call order, values as parameters.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final TableInfo table;
    /** null for a DELETE. */
    private final Select select;
    private String alias;
    private final List<Join> joins = new ArrayList<Join>();
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<Object>();
    private String groupBy;
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, Select select) {
        this.table = TableInfo.of(type);
        this.select = select;
    }

    public From as(String alias) {
        this.alias = alias;
        return this;
    }

    public Join join(Class<? extends Model> type) {
        Join join = new Join(this, type);
        joins.add(join);
        return join;
    }

    /** Each clause is ANDed to the ones before; its ? take args in order. */
    public From where(String clause, Object... args) {
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append('(').append(clause).append(')');
        if (args != null) {
            for (Object arg : args) {
                arguments.add(arg);
            }
        }
        return this;
    }

    public From groupBy(String groupBy) {
        this.groupBy = groupBy;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    public String toSql() {
        StringBuilder sql = new StringBuilder();
        if (select != null) {
            // With a join and no columns named, this stub selects only the main table's columns
            // (the alias or table name followed by .*), unlike ActiveAndroid, whose Select writes
            // a plain * and so also returns the joined tables' columns.
            sql.append(select.toSql(joins.isEmpty() ? "*" : (alias != null ? alias : table.getTableName()) + ".*"));
        } else {
            sql.append("DELETE ");
        }
        sql.append("FROM ").append(table.getTableName());
        if (alias != null) {
            sql.append(" AS ").append(alias);
        }
        for (Join join : joins) {
            sql.append(join.toSql());
        }
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    /** The arguments as SQLite binds them: booleans as 1/0. */
    public String[] getArguments() {
        String[] args = new String[arguments.size()];
        for (int i = 0; i < args.length; i++) {
            Object arg = arguments.get(i);
            if (arg instanceof Boolean) {
                arg = (Boolean) arg ? 1 : 0;
            }
            args[i] = arg == null ? null : arg.toString();
        }
        return args;
    }

    private SQLiteDatabase database() {
        for (Join join : joins) {
            join.getTable().database();
        }
        return table.database();
    }

    /** The rows of a SELECT as models; a DELETE is run and gives null. */
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = database();
        if (select == null) {
            db.execSQL(toSql(), getArguments());
            ActiveAndroid.notifyChange(table.getType());
            return null;
        }
        List<T> list = new ArrayList<T>();
        Cursor c = db.rawQuery(toSql(), getArguments());
        try {
            while (c.moveToNext()) {
                list.add(table.<T>fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The first row, or null when there is none. */
    public <T extends Model> T executeSingle() {
        // The limit is one only for this call and is put back afterwards, so a later execute on
        // the same From keeps its own limit; ActiveAndroid's executeSingle calls limit(1) and
        // leaves it set.
        String oldLimit = limit;
        limit = "1";
        try {
            List<T> list = execute();
            return list == null || list.isEmpty() ? null : list.get(0);
        } finally {
            limit = oldLimit;
        }
    }

    public int count() {
        return (int) longQuery("SELECT COUNT(*) FROM (" + toSql() + ")");
    }

    public boolean exists() {
        return longQuery("SELECT EXISTS(" + toSql() + ")") != 0;
    }

    private long longQuery(String sql) {
        Cursor c = database().rawQuery(sql, getArguments());
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }
}
