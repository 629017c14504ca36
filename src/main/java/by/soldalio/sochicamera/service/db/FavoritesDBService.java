/*
 * Favorites storage built on the shared base service: it hands back an empty list instead of null
 * from readAll and stamps the time on save.
 */
package by.soldalio.sochicamera.service.db;

import by.soldalio.sochicamera.dao.db.DaoSession;
import by.soldalio.sochicamera.dao.model.Favorites;

import de.greenrobot.dao.AbstractDao;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDBService extends BaseDBService<Favorites> {

    /**
     * Protected, so it is built by DaoServiceFactory through reflection.
     */
    protected FavoritesDBService(DaoSession daoSession) {
        super(daoSession);
    }

    @Override
    public void delete(Favorites entity) {
        super.delete(entity);
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
    }

    @Override
    public void deleteAll(List<Favorites> entities) {
        super.deleteAll(entities);
    }

    @Override
    protected AbstractDao<Favorites, Long> getDaoObject(DaoSession daoSession) {
        return daoSession.getFavoritesDao();
    }

    @Override
    public List<Favorites> readAll() {
        List<Favorites> model = super.readAll();
        return model == null ? new ArrayList<Favorites>() : model;
    }

    @Override
    public Favorites readById(long id) {
        return super.readById(id);
    }

    @Override
    public void save(Favorites entity) {
        // The stamp is wall-clock milliseconds, set on the caller's object before it is written;
        // saveAll calls the base method directly, so batches are saved without this stamp.
        entity.setDateAdded(System.currentTimeMillis());
        super.save(entity);
    }

    @Override
    public void saveAll(List<Favorites> entities) {
        super.saveAll(entities);
    }

}
