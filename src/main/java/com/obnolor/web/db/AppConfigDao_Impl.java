/*
 * Keeps string settings as key/value rows in the app_config table. set passes an insert task to
 * Room's DBUtil.performSuspending as a writable transaction, and the insert binds the entity's key
 * and value into an INSERT OR REPLACE. getValue runs a read-only lookup outside any transaction
 * and yields the first row's value or null. Both methods return either their result or the
 * coroutine suspension marker.
 */
package com.obnolor.web.db;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KClass;

import unnamed.InsertTask;
import unnamed.ValueQuery;

public final class AppConfigDao_Impl implements AppConfigDao {
    private final RoomDatabase __db;
    private final EntityInsertAdapter __insertAdapterOfAppConfigEntity = new EntityInsertAdapter() {
        @Override
        public String createQuery() {
            // OR REPLACE makes a constraint conflict replace the existing row instead of failing.
            // So when key is under a unique constraint, writing an existing key overwrites its
            // value.
            return "INSERT OR REPLACE INTO `app_config` (`key`,`value`) VALUES (?,?)";
        }

        public void bind(SQLiteStatement statement, AppConfigEntity entity) {
            statement.bindText(1, entity.getKey());
            statement.bindText(2, entity.getValue());
        }

        @Override
        public void bind(SQLiteStatement statement, Object entity) {
            bind(statement, (AppConfigEntity) entity);
        }
    };
    public static final AppConfigDao_Impl.Companion Companion = new AppConfigDao_Impl.Companion((DefaultConstructorMarker) null);

    public AppConfigDao_Impl(RoomDatabase __db) {
        super();
        this.__db = __db;
    }

    public static Unit insertEntity(AppConfigDao_Impl impl, AppConfigEntity entity, SQLiteConnection connection) {
        return set$lambda$0(impl, entity, connection);
    }

    public static String queryValue(String key, SQLiteConnection connection) {
        return getValue$lambda$1("SELECT value FROM app_config WHERE `key` = ?", key, connection);
    }

    private static final String getValue$lambda$1(String sql, String key, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindText(1, key);
                // A missing row (step returns false) and a SQL NULL value both yield null. When
                // several rows match, only the first one is read.
                return statement.step() && !statement.isNull(0) ? statement.getText(0) : null;
            } finally {
                statement.close();
            }
        } catch (Throwable undeclared$) {
            // rethrow$ always throws, so the original exception, checked or not, reaches the
            // caller unwrapped, and this throw itself is never reached.
            throw rethrow$(undeclared$);
        }
    }

    private static final Unit set$lambda$0(AppConfigDao_Impl impl, AppConfigEntity entity, SQLiteConnection connection) {
        impl.__insertAdapterOfAppConfigEntity.insert(connection, entity);
        return Unit.INSTANCE;
    }

    @Override
    public Object set(AppConfigEntity value, Continuation $completion) {
        Object result = DBUtil.performSuspending(this.__db, false, true, new InsertTask(this, 1, value), $completion);
        // If the work suspended, the marker goes back so the coroutine can resume later. Otherwise
        // the insert has already finished, its result is dropped and Unit is returned.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object getValue(String key, Continuation $completion) {
        // The result of performSuspending goes back unchanged, whether it is the value or the suspension
        // marker.
        return DBUtil.performSuspending(this.__db, true, false, new ValueQuery(key, 0), $completion);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails and the same throwable object
        // is thrown.
        throw (T) thrown;
    }

    public static final class Companion {
        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
