/*
 * Wraps an already-open SQLiteDatabase and creates AppRepository objects over it; the nested
 * OpenHelper defines the version 1 schema that AppRepository reads and writes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the trip database and hands out the repository that works on it. */
public class DatabaseFactory {
    private final SQLiteDatabase db;

    public DatabaseFactory(SQLiteDatabase db) {
        this.db = db;
    }

    public AppRepository create() {
        return new AppRepository(db);
    }

    /** Creates the trace and trace point tables on first use. */
    public static class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Schema version 1; onUpgrade runs only when this number grows.
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps ids from being reused, which the id-based sort orders in
            // AppRepository rely on.
            db.execSQL("CREATE TABLE trace (id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER NOT NULL,"
                    + " date INTEGER NOT NULL, avg_speed REAL, max_speed REAL, distance REAL)");
            db.execSQL("CREATE TABLE trace_point (id INTEGER PRIMARY KEY AUTOINCREMENT, trace_id INTEGER NOT NULL,"
                    + " latitude REAL, longitude REAL, speed REAL, accuracy INTEGER, distance REAL, date INTEGER)");
            // Serves the trace_id lookups and deletes in AppRepository.
            db.execSQL("CREATE INDEX trace_point_trace ON trace_point (trace_id)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
