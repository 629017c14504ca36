/*
 * Maps Favorites entities to the FAVORITES table for greenDAO. createTable and dropTable manage
 * its three columns, and bindValues writes an entity into an insert or update statement. The
 * readKey and readEntity methods build values from cursor columns starting at an offset, and
 * updateKeyAfterInsert copies the new row id back onto the entity. Column order, property ordinals
 * and bind indexes must stay in step: property ordinal n is cursor column offset+n and statement
 * bind index n+1.
 */
package by.soldalio.sochicamera.dao.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import by.soldalio.sochicamera.dao.model.Favorites;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FAVORITES".
*/
public class FavoritesDao extends AbstractDao<Favorites, Long> {

    public static final String TABLENAME = "FAVORITES";

    /**
     * Properties of entity Favorites.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The _id column is INTEGER PRIMARY KEY, so SQLite uses it as the row id; an entity
         * inserted with a null id gets one chosen by SQLite.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StreamId = new Property(1, String.class, "streamId", false, "STREAM_ID");
        public final static Property DateAdded = new Property(2, Long.class, "dateAdded", false, "DATE_ADDED");
    };


    public FavoritesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, creating a table that already exists does nothing instead of failing;
        // onCreate passes false because a fresh database has no table yet.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FAVORITES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STREAM_ID\" TEXT," + // 1: streamId
                "\"DATE_ADDED\" INTEGER);"); // 2: dateAdded
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FAVORITES\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Favorites entity) {
        // The statement is reused between entities, and a null field skips its bind; without this
        // clear the previous entity's value would stay bound, while a cleared parameter is written
        // as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String streamId = entity.getStreamId();
        if (streamId != null) {
            stmt.bindString(2, streamId);
        }
 
        Long dateAdded = entity.getDateAdded();
        if (dateAdded != null) {
            stmt.bindLong(3, dateAdded);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row, so the id is always
        // at offset+0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Favorites readEntity(Cursor cursor, int offset) {
        Favorites entity = new Favorites( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // streamId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // dateAdded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Favorites entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStreamId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateAdded(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Favorites entity, long rowId) {
        // Runs after an insert so the entity carries the row id SQLite assigned; for example, a
        // favorite inserted with a null id that lands in row 3 now has id 3.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Favorites entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
