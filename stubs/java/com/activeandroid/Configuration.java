// Stand-in for ActiveAndroid's Configuration: the name of the database to open.
package com.activeandroid;

import android.content.Context;

public final class Configuration {
    private final Context context;
    private final String databaseName;

    private Configuration(Builder b) {
        context = b.context;
        databaseName = b.databaseName;
    }

    public Context getContext() {
        return context;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public static final class Builder {
        private final Context context;
        /**
         * This stub uses this name unless setDatabaseName is called; ActiveAndroid's builder would
         * first read AA_DB_NAME from the manifest.
         */
        private String databaseName = "Application.db";

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        public Configuration create() {
            return new Configuration(this);
        }
    }
}
