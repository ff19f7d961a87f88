// Stand-in for ActiveAndroid's Model: a row of the table its @Table/@Column annotations describe.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class Model {
    private Long mId;

    public Model() {
    }

    /** The row id, null until saved or loaded. Kept out of JSON, where "id" belongs to the models' own keys. */
    @JsonIgnore
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row, or updates it when it has an id. An insert that meets a unique group declared
     * ON CONFLICT REPLACE replaces the row holding the same values.
     */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = info.database();
        android.content.ContentValues values = info.toValues(this);
        if (mId != null && db.update(info.getTableName(), values, info.getIdName() + " = ?",
                new String[]{mId.toString()}) > 0) {
            ActiveAndroid.notifyChange(getClass());
            return mId;
        }
        if (mId != null) {
            values.put(info.getIdName(), mId);
        }
        long id = db.insert(info.getTableName(), info.getIdName(), values);
        mId = id == -1 ? null : id;
        ActiveAndroid.notifyChange(getClass());
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        info.database().delete(info.getTableName(), info.getIdName() + " = ?", new String[]{mId.toString()});
        ActiveAndroid.notifyChange(getClass());
    }

    /** Sets the id and the fields whose columns the cursor holds. */
    public final void loadFromCursor(Cursor cursor) {
        TableInfo info = TableInfo.of(getClass());
        int i = cursor.getColumnIndex(info.getIdName());
        if (i >= 0 && !cursor.isNull(i)) {
            mId = cursor.getLong(i);
        }
        info.fill(this, cursor);
    }
}
