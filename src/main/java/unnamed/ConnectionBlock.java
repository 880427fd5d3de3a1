/*
 * Two lambdas share this class. The query constructor makes a statement binder and the activity
 * constructor makes a fullscreen listener, and each constructor leaves the other's field null.
 * Calling the invoke that does not match the constructor used therefore throws a
 * NullPointerException.
 */
package unnamed;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.SQLiteStatement;

import com.obnolor.web.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Merged lambda: kind 8 binds a copied query's arguments to a prepared statement; kind 1 shows or
 * hides the player overlay when the player goes fullscreen or back.
 */
public final class ConnectionBlock implements Function1<SQLiteStatement, Unit> {
    private final int kind;
    private final RoomSQLiteQuery query;
    private final MainActivity activity;

    public ConnectionBlock(int kind, RoomSQLiteQuery query) {
        this.kind = kind;
        this.query = query;
        this.activity = null;
    }

    public ConnectionBlock(int kind, MainActivity activity) {
        this.kind = kind;
        this.query = null;
        this.activity = activity;
    }

    public void invoke(boolean fullscreen) {
        // attachPlayerView runs on the calling thread, before the overlay update is posted to the
        // UI thread, so the view exists when the overlay changes.
        if (fullscreen) {
            // The player goes full screen above the page; it may not have been attached yet.
            activity.attachPlayerView(0);
        }
        activity.runOnUiThread(new VodPlayerOverlayTask(fullscreen, activity));
    }

    @Override
    public Unit invoke(SQLiteStatement statement) {
        query.bindTo(statement);
        return Unit.INSTANCE;
    }
}
