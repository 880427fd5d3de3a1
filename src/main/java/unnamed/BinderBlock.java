/*
 * Function1 that binds the captured RoomSQLiteQuery's arguments to a SQLiteStatement and returns
 * Unit, changing nothing else.
 */
package unnamed;

import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.SQLiteStatement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Merged lambda: binds a copied query's arguments to a prepared statement (kind 8). */
public final class BinderBlock implements Function1<SQLiteStatement, Unit> {
    private final int kind;
    private final RoomSQLiteQuery query;

    public BinderBlock(int kind, RoomSQLiteQuery query) {
        this.kind = kind;
        this.query = query;
    }

    @Override
    public Unit invoke(SQLiteStatement statement) {
        query.bindTo(statement);
        return Unit.INSTANCE;
    }
}
