/*
 * Maps Reading entities to the READING table, which has a Long key in the _id column and two
 * nullable integer columns, ITEM and SERVICE, with SERVICE indexed. The inherited AbstractDao
 * machinery calls bindValues when writing, readEntity and readKey when reading cursor rows, and
 * updateKeyAfterInsert after an insert. Each of these uses the column order fixed in Properties.
 * Five query methods look up rows by SERVICE code and return the matching ITEM values as a sorted
 * int array.
 */
package com.sydavio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sydavio.model.Reading;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Arrays;
import java.util.List;

/** 
 * DAO for table "READING".
*/
public class ReadingDao extends AbstractDao<Reading, Long> {

    public static final String TABLENAME = "READING";

    /**
     * Properties of entity Reading.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column position, which must match the order used in
         * createTable, bindValues and readEntity. Id is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Item = new Property(1, Integer.class, "item", false, "ITEM");
        public final static Property Service = new Property(2, Integer.class, "service", false, "SERVICE");
    };


    public ReadingDao(DaoConfig config) {
        super(config);
    }
    
    public ReadingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix goes on both the table and the index, so with ifNotExists both
        // statements can run again on an existing schema without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'READING' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'ITEM' INTEGER," + // 1: item
                "'SERVICE' INTEGER);"); // 2: service
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_READING_SERVICE ON READING" +
                " (SERVICE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'READING'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Reading entity) {
        // Bindings are cleared first because the statement is reused. A field left null is then
        // unbound and is stored as SQL NULL, not as a value left from the previous entity.
        stmt.clearBindings();
 
        // A null id leaves the INTEGER PRIMARY KEY unbound, so SQLite picks the row id itself on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer item = entity.getItem();
        if (item != null) {
            stmt.bindLong(2, item);
        }
 
        Integer service = entity.getService();
        if (service != null) {
            stmt.bindLong(3, service);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Position offset + 0 is the _id column, and NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Reading readEntity(Cursor cursor, int offset) {
        // Reads the columns at offset, offset + 1 and offset + 2, turning SQL NULL into a null
        // field rather than zero.
        Reading entity = new Reading( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // item
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // service
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Reading entity, int offset) {
        // Fills an existing object in place, using the same column positions as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItem(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setService(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Reading entity, long rowId) {
        // The row id returned by SQLite becomes the entity's id, so an entity inserted with a null
        // id has its key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Reading entity) {
        // A null entity gives a null key rather than an exception.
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
     * Returns the ITEM values of all rows whose SERVICE is Reading.NEWS, sorted ascending, or an empty array
     * when no row matches. Every matching row needs a non-null ITEM, as it is unboxed into an int.
     * The four methods below differ only in the SERVICE code they filter on.
     */
    public int[] listReadingKeyNews(){ 
    	// SQL equality never matches rows whose SERVICE is NULL, so those rows never appear in any
    	// of these lists.
    	QueryBuilder<Reading> qbReading = this.queryBuilder();
    	qbReading.where(Properties.Service.eq(Reading.NEWS));
    	List <Reading> listReading = qbReading.list();
    	// The array is sized to the row count, so when no rows match the result is an empty array.
    	int [] listKey = new int[listReading.size()];
    	for (Reading reading : listReading) {
    		// indexOf places each ITEM at its row's position. For rows with ITEM values 7, 3 and
    		// 5, the array becomes [7, 3, 5], and the sort below turns it into [3, 5, 7].
    		listKey[listReading.indexOf(reading)]=reading.getItem();
    	}
    	Arrays.sort(listKey);
    	return listKey;
    }

    public int[] listReadingKeyAdvise(){ 
    	QueryBuilder<Reading> qbReading = this.queryBuilder();
    	qbReading.where(Properties.Service.eq(Reading.ADVISE));
    	List <Reading> listReading = qbReading.list();
    	int [] listKey = new int[listReading.size()];
    	for (Reading reading : listReading) {
    		listKey[listReading.indexOf(reading)]=reading.getItem();
    	}
    	Arrays.sort(listKey);
    	return listKey;
    }
    public int[] listReadingKeyEvent(){ 
    	QueryBuilder<Reading> qbReading = this.queryBuilder();
    	qbReading.where(Properties.Service.eq(Reading.EVENT));
    	List <Reading> listReading = qbReading.list();
    	int [] listKey = new int[listReading.size()];
    	for (Reading reading : listReading) {
    		listKey[listReading.indexOf(reading)]=reading.getItem();
    	}
    	Arrays.sort(listKey);
    	return listKey;
    }
    public int[] listReadingKeyActivity(){ 
    	QueryBuilder<Reading> qbReading = this.queryBuilder();
    	qbReading.where(Properties.Service.eq(Reading.ACTIVITY));
    	List <Reading> listReading = qbReading.list();
    	int [] listKey = new int[listReading.size()];
    	for (Reading reading : listReading) {
    		listKey[listReading.indexOf(reading)]=reading.getItem();
    	}
    	Arrays.sort(listKey);
    	return listKey;
    }
    
    /**
     * Like the methods above, this builds a new array on each call, so a caller may change it
     * without affecting stored rows.
     */
    public int[] listReadingKeyVideo(){ 
    	QueryBuilder<Reading> qbReading = this.queryBuilder();
    	qbReading.where(Properties.Service.eq(Reading.VIDEO));
    	List <Reading> listReading = qbReading.list();
    	int [] listKey = new int[listReading.size()];
    	for (Reading reading : listReading) {
    		listKey[listReading.indexOf(reading)]=reading.getItem();
    	}
    	Arrays.sort(listKey);
    	return listKey;
    }


}
