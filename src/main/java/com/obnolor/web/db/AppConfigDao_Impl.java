package com.obnolor.web.db;

import java.util.List;

import unnamed.Assertions;
import unnamed.Continuation;
import unnamed.CoroutineSingletons;
import unnamed.Database;
import unnamed.Defaults;
import unnamed.DefaultMarker;
import unnamed.InsertAdapter;
import unnamed.InsertTask;
import unnamed.KotlinUnit;
import unnamed.SQLiteConnection;
import unnamed.SQLiteStatement;
import unnamed.TypeConverter;
import unnamed.ValueQuery;

public final class AppConfigDao_Impl implements AppConfigDao {
    private final Database __db;
    private final InsertAdapter __insertAdapterOfAppConfigEntity = new InsertAdapter() {
        @Override
        public String createQuery() {
            // OR REPLACE makes a write to a key that conflicts with an existing row replace that
            // row instead of failing.
            return "INSERT OR REPLACE INTO `app_config` (`key`,`value`) VALUES (?,?)";
        }

        public void bind(SQLiteStatement statement, AppConfigEntity entity) {
            // Bind indexes are 1-based and follow the column list: key, then value.
            statement.bindString(1, entity.getKey());
            statement.bindString(2, entity.getValue());
        }

        @Override
        public void bind(SQLiteStatement statement, Object entity) {
            // Passing anything but an AppConfigEntity throws ClassCastException.
            bind(statement, (AppConfigEntity) entity);
        }
    };
    public static final AppConfigDao_Impl.Companion Companion = new AppConfigDao_Impl.Companion((DefaultMarker) null);

    public AppConfigDao_Impl(Database __db) {
        super();
        this.__db = __db;
    }

    public static KotlinUnit insertEntity(AppConfigDao_Impl impl, AppConfigEntity entity, SQLiteConnection connection) {
        return set$lambda$0(impl, entity, connection);
    }

    public static String queryValue(String key, SQLiteConnection connection) {
        return getValue$lambda$1("SELECT value FROM app_config WHERE `key` = ?", key, connection);
    }

    /**
     * Only the first row is read. It returns null when there is no row or the value is SQL NULL.
     */
    private static final String getValue$lambda$1(String sql, String key, SQLiteConnection connection) {
        try {
            SQLiteStatement statement = connection.prepare(sql);
            try {
                statement.bindString(1, key);
                return statement.step() && !statement.isNull(0) ? statement.getText(0) : null;
            } finally {
                // The statement is closed even when binding or stepping throws.
                statement.close();
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private static final KotlinUnit set$lambda$0(AppConfigDao_Impl impl, AppConfigEntity entity, SQLiteConnection connection) {
        impl.__insertAdapterOfAppConfigEntity.insert(connection, entity);
        return KotlinUnit.INSTANCE;
    }

    @Override
    public Object set(AppConfigEntity value, Continuation $completion) {
        // A suspension marker is passed up as is. Any other result is dropped and Unit returned.
        Object result = Assertions.execute($completion, this.__db, new InsertTask(this, 1, value), false, true);
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        }
        return KotlinUnit.INSTANCE;
    }

    @Override
    public Object getValue(String key, Continuation $completion) {
        // The result of execute goes back unchanged, whether it is the value or the suspension
        // marker.
        return Assertions.execute($completion, this.__db, new ValueQuery(key, 0), true, false);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged. The
        // RuntimeException return type lets callers write throw rethrow$(...).
        throw (T) thrown;
    }

    public static final class Companion {
        public final List<TypeConverter> getRequiredConverters() {
            return Defaults.CONVERTERS;
        }

        private Companion() {
        }

        public Companion(DefaultMarker $constructor_marker) {
            this();
        }
    }
}
