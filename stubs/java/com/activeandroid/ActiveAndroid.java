// Stand-in for the ActiveAndroid ORM entry point: one SQLite database (e.g. one per phone number) and its transactions.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.activeandroid.content.ContentProvider;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;
    /** Tables already created (or checked) in the open database. */
    private static final Set<String> sTables = new HashSet<String>();

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        initialize(new Configuration.Builder(context).create());
    }

    /** Opens the configured database, closing the one open before; each table is made on first use. */
    public static synchronized void initialize(Configuration configuration) {
        dispose();
        sContext = configuration.getContext();
        sHelper = new SQLiteOpenHelper(sContext, configuration.getDatabaseName(), null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (sHelper != null) {
            sHelper.close();
        }
        sHelper = null;
        synchronized (sTables) {
            sTables.clear();
        }
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return sHelper.getWritableDatabase();
    }

    /**
     * The database with the table of info created on first use (each database starts empty). No lock
     * is held while the SQL runs, since another thread's transaction may hold the connection.
     */
    static SQLiteDatabase getDatabase(TableInfo info) {
        SQLiteDatabase db = getDatabase();
        boolean known;
        synchronized (sTables) {
            known = sTables.contains(info.getTableName());
        }
        if (!known) {
            info.create(db);
            synchronized (sTables) {
                sTables.add(info.getTableName());
            }
        }
        return db;
    }

    public static void beginTransaction() {
        getDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        getDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        getDatabase().endTransaction();
    }

    /** Tells the CursorLoaders on the table of type that its rows changed. */
    public static void notifyChange(Class<? extends Model> type) {
        if (sContext != null) {
            sContext.getContentResolver().notifyChange(ContentProvider.createUri(type, null), null);
        }
    }
}
