package unnamed;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Room's database builder with its settings as fields; build() hands them to Room. */
public final class DatabaseBuilder {
    /** How long an unused database stays open when autoClose is set. */
    private static final long AUTO_CLOSE_SECONDS = 10;

    public SupportSQLiteOpenHelper.Factory openHelperFactory;
    public boolean useWal = true;
    public boolean multiInstance;
    public boolean autoClose;
    public final List<RoomDatabase.Callback> callbacks = new ArrayList<>();
    public final List<Migration> migrations = new ArrayList<>();
    private final RoomDatabase.Builder<? extends RoomDatabase> builder;

    public <T extends RoomDatabase> DatabaseBuilder(Context context, Class<T> type, String name) {
        this.builder = Room.databaseBuilder(context, type, name);
    }

    public RoomDatabase build() {
        if (openHelperFactory != null) {
            builder.openHelperFactory(openHelperFactory);
        }
        builder.setJournalMode(useWal ? RoomDatabase.JournalMode.WRITE_AHEAD_LOGGING : RoomDatabase.JournalMode.TRUNCATE);
        if (multiInstance) {
            builder.enableMultiInstanceInvalidation();
        }
        if (autoClose) {
            builder.setAutoCloseTimeout(AUTO_CLOSE_SECONDS, TimeUnit.SECONDS);
        }
        builder.addMigrations(migrations.toArray(new Migration[0]));
        for (RoomDatabase.Callback callback : callbacks) {
            builder.addCallback(callback);
        }
        return builder.build();
    }
}
