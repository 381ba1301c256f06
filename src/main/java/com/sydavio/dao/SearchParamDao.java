/*
 * Maps SearchConf entities to the SEARCH_PARAM table, which has two nullable text columns, VALUE
 * and PARAM, an index on VALUE and no primary key column. Because the key type is Void, readKey,
 * getKey and updateKeyAfterInsert all return null, so entities carry no key and row ids from
 * inserts are discarded. Writing and reading go through bindValues and readEntity in the column
 * order set in Properties.
 */
package com.sydavio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sydavio.model.SearchConf;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SEARCH_PARAM".
*/
public class SearchParamDao extends AbstractDao<SearchConf, Void> {

    public static final String TABLENAME = "SEARCH_PARAM";

    /**
     * Properties of entity SearchConf.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Neither column is a primary key. Positions 0 and 1 must match the order in createTable,
         * bindValues and readEntity.
         */
        public final static Property Value = new Property(0, String.class, "value", false, "VALUE");
        public final static Property Param = new Property(1, String.class, "param", false, "PARAM");
    };


    public SearchParamDao(DaoConfig config) {
        super(config);
    }
    
    public SearchParamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the table and its VALUE index are each created only when absent.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SEARCH_PARAM' (" + //
                "'VALUE' TEXT," + // 0: value
                "'PARAM' TEXT);"); // 1: param
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_SEARCH_PARAM_VALUE ON SEARCH_PARAM" +
                " (VALUE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SEARCH_PARAM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SearchConf entity) {
        // Clearing first means a null value or param is stored as SQL NULL, not as a string left
        // bound from an earlier entity.
        stmt.clearBindings();
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(1, value);
        }
 
        String param = entity.getParam();
        if (param != null) {
            stmt.bindString(2, param);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so no key is read from the cursor.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SearchConf readEntity(Cursor cursor, int offset) {
        // Column offset holds VALUE and offset + 1 holds PARAM, and SQL NULL in either becomes a
        // null field.
        SearchConf entity = new SearchConf( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // value
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // param
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchConf entity, int offset) {
        entity.setValue(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setParam(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SearchConf entity, long rowId) {
        // The row id of the insert is dropped, and the entity is left unchanged.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SearchConf entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
