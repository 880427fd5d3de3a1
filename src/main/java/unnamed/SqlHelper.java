package unnamed;

import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

/** androidx.sqlite's SQLiteConnection.execSQL, renamed. */
public final class SqlHelper {
    private SqlHelper() {
    }

    public static void execSQL(String sql, SQLiteConnection connection) {
        SQLite.execSQL(connection, sql);
    }
}
