/*
 * Stands in for LitePal 1.x's org.litepal.LitePal (no registry serves it): keeps the context and
 * opens the app's SQLite database that DataSupport reads and writes.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {

    private static Context context;
    private static SQLiteOpenHelper helper;

    public static synchronized void initialize(Context c) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        context = c;
    }

    /** Tables are made by DataSupport on first use of each model class. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context, "litepal.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }
}
