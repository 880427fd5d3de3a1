/*
 * Implements CategoryDao on top of DBUtil.performSuspending. Each method hands over a block that
 * runs against an SQLiteConnection. Writes go through a prepared DELETE or the insert adapter, and
 * reads go through DaoRows.categories. Each write runs as its own call, so a deleteByType followed
 * by insertAll are two separate units of work.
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

/**
 * Category DAO in the shape of the other generated DAOs: reads pass (true, false) and writes
 * (false, true) to DBUtil.performSuspending.
 */
public final class CategoryDao_Impl implements CategoryDao {
    public static final Companion Companion = new Companion(null);

    private final RoomDatabase __db;

    private final EntityInsertAdapter<CategoryEntity> __insertAdapterOfCategoryEntity;

    public CategoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapter binds each entity to the insert statement and runs it once per element of
        // the list. OR REPLACE overwrites a row with the same primary key instead of failing.
        this.__insertAdapterOfCategoryEntity = new EntityInsertAdapter<CategoryEntity>() {
            @Override
            public String createQuery() {
                // id is AUTOINCREMENT: 0 becomes NULL so SQLite assigns the next id.
                return "INSERT OR REPLACE INTO `categories` (`id`,`categoryId`,`categoryName`,`type`,`position`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SQLiteStatement statement, CategoryEntity entity) {
                // For example, an entity with id 7 replaces any existing row 7, while id 0 gets a
                // fresh id.
                statement.bindLong(1, (long) entity.getId());
                statement.bindLong(2, (long) entity.getCategoryId());
                statement.bindText(3, entity.getCategoryName());
                statement.bindText(4, entity.getType());
                statement.bindLong(5, (long) entity.getPosition());
            }
        };
    }

    @Override
    public Object deleteByType(String type, Continuation<? super Unit> $completion) {
        Object _result = DBUtil.performSuspending(__db, false, true, connection -> deleteByTypeBlock(type, connection), $completion);
        // COROUTINE_SUSPENDED must go back unchanged so that the caller suspends. Any other result
        // means the work finished, and the method's result is Unit.
        return _result == CoroutineSingletons.COROUTINE_SUSPENDED ? _result : Unit.INSTANCE;
    }

    @Override
    public Object insertAll(List<CategoryEntity> categories, Continuation<? super Unit> $completion) {
        Object _result = DBUtil.performSuspending(__db, false, true, connection -> {
            // An empty list runs no insert.
            __insertAdapterOfCategoryEntity.insert(connection, categories);
            return Unit.INSTANCE;
        }, $completion);
        return _result == CoroutineSingletons.COROUTINE_SUSPENDED ? _result : Unit.INSTANCE;
    }

    private static Unit deleteByTypeBlock(String type, SQLiteConnection connection) {
        // Deletes every category of the type, and a type with no rows changes nothing. The
        // statement is closed in finally even if step throws.
        SQLiteStatement _stmt = connection.prepare("DELETE FROM categories WHERE type = ?");
        try {
            _stmt.bindText(1, type);
            _stmt.step();
            return Unit.INSTANCE;
        } finally {
            _stmt.close();
        }
    }

    @Override
    public Object getByType(String type, Continuation<? super List<CategoryEntity>> $completion) {
        // The SELECT, its ordering by position and the row mapping all happen in
        // DaoRows.categories.
        return DBUtil.performSuspending(__db, true, false, connection -> DaoRows.categories(connection, type), $completion);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * No type converters are needed, since every column is plain integer or text.
         */
        public final List<KClass<?>> getRequiredConverters() {
            return Collections.emptyList();
        }
    }
}
