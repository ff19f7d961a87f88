// Stand-in for ActiveAndroid's content.ContentProvider: serves the model tables to CursorLoaders at content://<package>/<table>.
package com.activeandroid.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

/** Only queried: nothing inserts, updates or deletes through the resolver. */
public class ContentProvider extends android.content.ContentProvider {

    /** The uri of type's table (its callers give no row id); throws NullPointerException before ActiveAndroid.initialize. */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        return Uri.parse("content://" + ActiveAndroid.getContext().getPackageName() + "/" + TableInfo.of(type).getTableName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A table's rows; the loader hears when ActiveAndroid.notifyChange tells of a change to them. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getPathSegments().get(0);
        Cursor cursor = TableInfo.byName(table).database().query(table, projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
