/*
 * Stores Value entities in the VALUE table: a text id, the value text and the id of the Param it
 * belongs to. PARAM is plain TEXT with no foreign key, so nothing in the schema checks that it
 * names an existing Param row. AbstractDao uses bindValues for writes and the two readEntity
 * methods to build or refill a Value, all in the order ID, VALUE, PARAM. The Value's id is what
 * ParamDao.listParamOfSearch matches against SEARCH_PARAM.VALUE.
 */
package com.sydavio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sydavio.model.Value;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "VALUE".
*/
public class ValueDao extends AbstractDao<Value, String> {

    public static final String TABLENAME = "VALUE";

    /**
     * Properties of entity Value.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Value = new Property(1, String.class, "value", false, "VALUE");
        public final static Property Param = new Property(2, String.class, "param", false, "PARAM");
    };


    public ValueDao(DaoConfig config) {
        super(config);
    }
    
    public ValueDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL: inserting a Value whose id is null fails on that constraint, while
        // null value or param texts are stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'VALUE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'VALUE' TEXT," + // 1: value
                "'PARAM' TEXT);"); // 2: param
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VALUE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Value entity) {
        // Clearing first makes every skipped null field NULL in the reused statement instead of
        // the previous Value's text.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String value = entity.getValue();
        if (value != null) {
            stmt.bindString(2, value);
        }
 
        String param = entity.getParam();
        if (param != null) {
            stmt.bindString(3, param);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Value readEntity(Cursor cursor, int offset) {
        Value entity = new Value( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // value
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // param
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Value entity, int offset) {
        // Refills an existing Value in place, the path AbstractDao takes because
        // isEntityUpdateable returns true.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setValue(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setParam(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Value entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Value entity) {
        // Returns null for a null entity, so key lookups on a missing object do not throw.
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
