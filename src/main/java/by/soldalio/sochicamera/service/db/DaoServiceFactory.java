/*
 * Lazily created single factory that opens the app's database and hands out one cached database
 * service per class. init must run first: it opens the helper, builds the session and empties the
 * cache. getService then builds each service on demand by calling its constructor that takes a
 * DaoSession, even a non-public one, and reuses that instance on later calls.
 */
package by.soldalio.sochicamera.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import by.soldalio.sochicamera.dao.db.DaoMaster;
import by.soldalio.sochicamera.dao.db.DaoSession;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DaoServiceFactory {

    private static DaoServiceFactory INSTANCE;
    private DaoMaster.DevOpenHelper mHelper;
    private DaoSession mDaoSession;
    private Map<Class<? extends BaseDBService>, Object> mServices;

    private DaoServiceFactory() {
        mServices = new ConcurrentHashMap<>();
    }

    public static DaoServiceFactory getInstance() {
        if (INSTANCE == null) {
            synchronized (DaoServiceFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DaoServiceFactory();
                }
            }
        }
        return INSTANCE;
    }

    public void destroy() {
        mHelper.close();
    }

    /**
     * Synchronized, so two threads asking for the same class get one shared instance.
     */
    public synchronized <T extends BaseDBService> T getService(Class<T> clazz) {
        if (mDaoSession == null) {
            throw new IllegalStateException("Before use you need call init() method");
        }
        if (!mServices.containsKey(clazz)) {
            try {
                Constructor<T> constructor = clazz.getDeclaredConstructor(DaoSession.class);
                constructor.setAccessible(true);
                T service = constructor.newInstance(mDaoSession);
                mServices.put(clazz, service);
            } catch (Exception e) {
                throw new IllegalStateException("Unknown error: " + e.getClass().getName());
            }
        }
        return (T) mServices.get(clazz);
    }

    public void init(Context context) {
        // The database file is named after the app's package.
        mHelper = new DaoMaster.DevOpenHelper(context, context.getPackageName(), null);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        mDaoSession = new DaoMaster(db).newSession();
        // Services built on an earlier session are dropped, so each is built again on this one.
        mServices.clear();
    }
}
