/*
 * Generic storage layer over greenDAO: each public operation fetches the entity's DAO from the
 * held session through getDaoObject and forwards the call to it, so a subclass only has to supply
 * which DAO to use.
 */
package by.soldalio.sochicamera.service.db;

import by.soldalio.sochicamera.dao.db.DaoSession;

import de.greenrobot.dao.AbstractDao;

import java.util.List;

public abstract class BaseDBService<T> {

    private DaoSession mDaoSession;

    protected BaseDBService(DaoSession daoSession) {
        mDaoSession = daoSession;
    }

    public void delete(T entity) {
        getDaoObject(getSession()).delete(entity);
    }

    public void deleteAll() {
        getDaoObject(getSession()).deleteAll();
    }

    public void deleteAll(List<T> entities) {
        getDaoObject(getSession()).deleteInTx(entities);
    }

    public List<T> readAll() {
        return getDaoObject(getSession()).loadAll();
    }

    public T readById(long id) {
        return getDaoObject(getSession()).loadByRowId(id);
    }

    /**
     * insertOrReplace overwrites any existing row with the same key instead of failing.
     */
    public void save(T entity) {
        getDaoObject(getSession()).insertOrReplace(entity);
    }

    public void saveAll(List<T> entities) {
        // An empty list returns before any transaction is opened.
        if (entities.isEmpty()) {
            return;
        }
        getDaoObject(getSession()).insertOrReplaceInTx(entities);
    }

    /**
     * Subclasses return the DAO for their own entity, keyed by Long.
     */
    protected abstract AbstractDao<T, Long> getDaoObject(DaoSession daoSession);

    protected DaoSession getSession() {
        return mDaoSession;
    }
}
