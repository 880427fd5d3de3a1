/*
 * Function0 that builds one DAO of an AppDatabase_Impl when invoked, which makes it suitable for a
 * lazy value built on first use. Kinds 0 to 7 give the channel, VOD, series, EPG, category,
 * favorite, app config and watch progress DAOs. Any other value, 8 included, gives the JSON cache
 * DAO.
 */
package unnamed;

import com.obnolor.web.db.AppDatabase_Impl;

import kotlin.jvm.functions.Function0;

/** Makes one DAO of the database; kind picks which. */
public final class DaoFactory implements Function0<Object> {
    private final AppDatabase_Impl db;
    private final int kind;

    public DaoFactory(AppDatabase_Impl db, int kind) {
        this.db = db;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        switch (kind) {
            case 0:
                return AppDatabase_Impl.createChannelDao(db);
            case 1:
                return AppDatabase_Impl.createVodDao(db);
            case 2:
                return AppDatabase_Impl.createSeriesDao(db);
            case 3:
                return AppDatabase_Impl.createEpgDao(db);
            case 4:
                return AppDatabase_Impl.createCategoryDao(db);
            case 5:
                return AppDatabase_Impl.createFavoriteDao(db);
            case 6:
                return AppDatabase_Impl.createAppConfigDao(db);
            case 7:
                return AppDatabase_Impl.createWatchProgressDao(db);
            default: // 8
                return AppDatabase_Impl.createJsonCacheDao(db);
        }
    }
}
