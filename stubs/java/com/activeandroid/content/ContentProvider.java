// Stand-in for ActiveAndroid's content.ContentProvider: serves the model tables to CursorLoaders at content://<package>/<table>.
package com.activeandroid.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

public class ContentProvider extends android.content.ContentProvider {

    /** The uri of type's table (of one row when id is given); throws NullPointerException before ActiveAndroid.initialize. */
    public static Uri createUri(Class<? extends Model> type, Long id) {
        String uri = "content://" + ActiveAndroid.getContext().getPackageName() + "/" + TableInfo.of(type).getTableName();
        return Uri.parse(id != null ? uri + "/" + id : uri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static SQLiteDatabase database(Uri uri) {
        TableInfo info = TableInfo.byName(table(uri));
        return info != null ? info.database() : ActiveAndroid.getDatabase();
    }

    /** A row uri narrows the selection to that row id. */
    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        TableInfo info = TableInfo.byName(table(uri));
        String byId = (info != null ? info.getIdName() : "Id") + " = " + ContentUris.parseId(uri);
        return selection == null || selection.length() == 0 ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = database(uri).query(table(uri), projection, selection(uri, selection), selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return (uri.getPathSegments().size() < 2 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/") + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database(uri).insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = database(uri).update(table(uri), values, selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = database(uri).delete(table(uri), selection(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }
}
