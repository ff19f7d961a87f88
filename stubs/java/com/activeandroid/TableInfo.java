// Stand-in for ActiveAndroid's table mapping: reads @Table/@Column by reflection and creates the table on first use.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TableInfo {
    private static final Map<Class<?>, TableInfo> BY_TYPE = new HashMap<Class<?>, TableInfo>();
    private static final Map<String, TableInfo> BY_NAME = new HashMap<String, TableInfo>();

    private final Class<? extends Model> type;
    private final String tableName;
    private final String idName;
    /** Column name to field, superclass fields first. */
    private final LinkedHashMap<String, Field> fields = new LinkedHashMap<String, Field>();

    private TableInfo(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();
        idName = table != null ? table.id() : "Id";
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                fields.put(column.name().length() > 0 ? column.name() : f.getName(), f);
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = BY_TYPE.get(type);
        if (info == null) {
            info = new TableInfo(type);
            BY_TYPE.put(type, info);
            BY_NAME.put(info.tableName, info);
        }
        return info;
    }

    /** The mapping of a table whose model class was used before, or null. */
    public static synchronized TableInfo byName(String tableName) {
        return BY_NAME.get(tableName);
    }

    public String getTableName() {
        return tableName;
    }

    public String getIdName() {
        return idName;
    }

    public Class<? extends Model> getType() {
        return type;
    }

    /** The open database, with this table in it. */
    public SQLiteDatabase database() {
        return ActiveAndroid.getDatabase(this);
    }

    void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(idName).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        Map<String, Column.ConflictAction> groupActions = new HashMap<String, Column.ConflictAction>();
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            Column column = e.getValue().getAnnotation(Column.class);
            sql.append(", ").append(e.getKey()).append(' ').append(sqlType(e.getValue().getType()));
            String[] names = column.uniqueGroups();
            for (int i = 0; i < names.length; i++) {
                if (!groups.containsKey(names[i])) {
                    groups.put(names[i], new ArrayList<String>());
                }
                groups.get(names[i]).add(e.getKey());
                Column.ConflictAction[] actions = column.onUniqueConflicts();
                if (i < actions.length) {
                    groupActions.put(names[i], actions[i]);
                }
            }
        }
        for (Map.Entry<String, List<String>> g : groups.entrySet()) {
            Column.ConflictAction action = groupActions.get(g.getKey());
            sql.append(", UNIQUE (").append(android.text.TextUtils.join(", ", g.getValue()))
                    .append(") ON CONFLICT ").append(action != null ? action : Column.ConflictAction.FAIL);
        }
        db.execSQL(sql.append(')').toString());
    }

    private static String sqlType(Class<?> t) {
        // In this stub every type other than String or an enum becomes INTEGER. ActiveAndroid maps
        // Float and Double to REAL and byte[] to BLOB.
        return t == String.class || t.isEnum() ? "TEXT" : "INTEGER";
    }

    ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : fields.entrySet()) {
                put(values, e.getKey(), e.getValue().get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Boolean) {
            values.put(column, (Boolean) v ? 1 : 0);
        } else if (v instanceof Number) {
            // This stub stores every Number as a long, so 2.5 is stored as 2; ActiveAndroid keeps
            // Float and Double values as doubles.
            values.put(column, ((Number) v).longValue());
        } else if (v instanceof Enum) {
            values.put(column, ((Enum<?>) v).name());
        } else {
            values.put(column, v.toString());
        }
    }

    /** Sets the fields whose columns the cursor holds; the others keep their values. */
    void fill(Model model, Cursor c) {
        try {
            for (Map.Entry<String, Field> e : fields.entrySet()) {
                int i = c.getColumnIndex(e.getKey());
                if (i < 0) {
                    continue;
                }
                Field f = e.getValue();
                Object v = read(c, i, f.getType());
                if (v != null || !f.getType().isPrimitive()) {
                    f.set(model, v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object read(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return null;
        }
        if (t == String.class) {
            return c.getString(i);
        } else if (t == int.class || t == Integer.class) {
            return c.getInt(i);
        } else if (t == long.class || t == Long.class) {
            return c.getLong(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return c.getInt(i) != 0;
        } else if (t.isEnum()) {
            return Enum.valueOf((Class) t, c.getString(i));
        }
        // For any other field type (a double, or a Model reference), this stub returns the
        // column's text. ActiveAndroid reads doubles and loads the referenced model.
        return c.getString(i);
    }

    /** A new model of this table's class, filled from the cursor's current row. */
    @SuppressWarnings("unchecked")
    public <T extends Model> T fromCursor(Cursor c) {
        try {
            Constructor<? extends Model> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = (T) ctor.newInstance();
            model.loadFromCursor(c);
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
    }
}
