/*
 * Maps Param entities, a text id, a title and a nullable isMain flag, to the PARAM table. It adds
 * listParamOfSearch, a raw query that reaches through SEARCH_PARAM to find the Params linked to a
 * given Value. Boolean isMain is stored as INTEGER 1 or 0, or NULL when unset, and read back the
 * same way, so all three states survive a round trip. The remaining callbacks follow the same
 * fixed column order as the other DAOs.
 */
package com.sydavio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sydavio.model.Param;
import com.sydavio.model.Value;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/** 
 * DAO for table "PARAM".
*/
public class ParamDao extends AbstractDao<Param, String> {

    public static final String TABLENAME = "PARAM";

    /**
     * Properties of entity Param.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property IsMain = new Property(2, Boolean.class, "isMain", false, "IS_MAIN");
    };


    public ParamDao(DaoConfig config) {
        super(config);
    }
    
    public ParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'PARAM' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'IS_MAIN' INTEGER);"); // 2: isMain
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PARAM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Param entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        Boolean isMain = entity.getIsMain();
        if (isMain != null) {
            // true binds 1 and false binds 0; a null flag is skipped and stored as NULL.
            stmt.bindLong(3, isMain ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Param readEntity(Cursor cursor, int offset) {
        Param entity = new Param( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0 // isMain
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Param entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsMain(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Param entity, long rowId) {
        // The text ID is the key, so the rowId is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Param entity) {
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

    /**
     * Returns the Params listed in SEARCH_PARAM for the given module value, matched on the value's
     * id; an empty list when no row matches.
     */
    public List<Param> listParamOfSearch(Value value) {
        // AbstractDao.queryRaw places its SELECT of PARAM, aliased as T, before this clause, so
        // T.'ID' is this table's key. The subquery collects SEARCH_PARAM.PARAM from rows whose
        // VALUE equals the value's id, which is bound as a parameter. IN returns each matching
        // Param once even when several link rows name it. A null value throws NullPointerException
        // at getId.
        return queryRaw("WHERE T.'ID' IN (SELECT PARAM FROM SEARCH_PARAM WHERE VALUE = ?)", value.getId());
    }

}
