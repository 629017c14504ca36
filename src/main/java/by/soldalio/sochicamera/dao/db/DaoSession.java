/*
 * Holds the single Favorites DAO for one database session, built from a shared map of configs.
 */
package by.soldalio.sochicamera.dao.db;

import android.database.sqlite.SQLiteDatabase;

import by.soldalio.sochicamera.dao.model.Favorites;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig favoritesDaoConfig;

    private final FavoritesDao favoritesDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The shared config is cloned so that this session gets its own identity scope; the map
        // must contain an entry for FavoritesDao.
        favoritesDaoConfig = daoConfigMap.get(FavoritesDao.class).clone();
        favoritesDaoConfig.initIdentityScope(type);

        favoritesDao = new FavoritesDao(favoritesDaoConfig, this);

        // Registration maps the Favorites entity class to this DAO for the session's generic
        // entity calls.
        registerDao(Favorites.class, favoritesDao);
    }
    
    public void clear() {
        // Empties only the cached entities; rows in the database are untouched.
        favoritesDaoConfig.getIdentityScope().clear();
    }

    public FavoritesDao getFavoritesDao() {
        return favoritesDao;
    }

}
