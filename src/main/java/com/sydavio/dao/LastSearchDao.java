/*
 * Persists LastSearch records, a Long _id plus the text columns module, url and param, in
 * LAST_SEARCH. Unlike the text-keyed DAOs, the key is an INTEGER PRIMARY KEY, which SQLite treats
 * as the rowid. A LastSearch inserted without an id therefore gets one from SQLite, and
 * updateKeyAfterInsert copies it back onto the object. The bind, read and property orders all
 * follow the column order _id, MODULE, URL, PARAM.
 */
package com.sydavio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sydavio.model.LastSearch;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LAST_SEARCH".
*/
public class LastSearchDao extends AbstractDao<LastSearch, Long> {

    public static final String TABLENAME = "LAST_SEARCH";

    /**
     * Properties of entity LastSearch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The column is named _id rather than ID, the row-id name Android's cursor adapters
         * expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Module = new Property(1, String.class, "module", false, "MODULE");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Param = new Property(3, String.class, "param", false, "PARAM");
    };


    public LastSearchDao(DaoConfig config) {
        super(config);
    }
    
    public LastSearchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The key has no NOT NULL: as the rowid alias, a NULL insert receives an id one above the
        // largest in use, so with rows 1 to 4 the next insert without an id typically gets 5.
        db.execSQL("CREATE TABLE " + constraint + "'LAST_SEARCH' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MODULE' TEXT," + // 1: module
                "'URL' TEXT," + // 2: url
                "'PARAM' TEXT);"); // 3: param
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LAST_SEARCH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LastSearch entity) {
        stmt.clearBindings();
 
        // A null id stays unbound and so NULL, which lets SQLite choose the row id; a set id is
        // used as the row id as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String module = entity.getModule();
        if (module != null) {
            stmt.bindString(2, module);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String param = entity.getParam();
        if (param != null) {
            stmt.bindString(4, param);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the rowid column with getLong and maps NULL to null, so the key stays a nullable
        // Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LastSearch readEntity(Cursor cursor, int offset) {
        LastSearch entity = new LastSearch( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // module
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // param
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LastSearch entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModule(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setParam(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LastSearch entity, long rowId) {
        // Writes SQLite's new rowid into the entity and returns it as the key, so getId matches
        // the row after the insert; for example, rowId 5 sets id 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LastSearch entity) {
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
