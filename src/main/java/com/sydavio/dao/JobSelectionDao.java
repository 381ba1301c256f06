/*
 * Stores Job offers in the JOB table, one TEXT column per Job field, with the job's String id as
 * primary key. The column order in createTable, the Property ordinals, the 1-based bind indexes in
 * bindValues and the 0-based cursor offsets in both readEntity methods all follow one sequence, id
 * at 0 through link at 15. Changing one without the others shifts values into the wrong fields.
 * AbstractDao drives these callbacks for inserts, updates and loads, and getCount adds a row count
 * on top.
 */
package com.sydavio.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.sydavio.model.Job;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "JOB".
*/
public class JobSelectionDao extends AbstractDao<Job, String> {

    /**
     * DaoConfig reads this constant to name the table in the SQL that AbstractDao generates, so it
     * must match the literal used in createTable and dropTable.
     */
    public static final String TABLENAME = "JOB";

    /**
     * Properties of entity Job.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property's first argument is its column position and must match createTable and
         * readEntity; true marks Id as the primary key, and the last argument is the SQL column
         * name.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Ref = new Property(2, String.class, "ref", false, "REF");
        public final static Property Logo = new Property(3, String.class, "logo", false, "LOGO");
        public final static Property Description = new Property(4, String.class, "description", false, "DESCRIPTION");
        public final static Property Profil = new Property(5, String.class, "profil", false, "PROFIL");
        public final static Property Number = new Property(6, String.class, "number", false, "NUMBER");
        public final static Property Category = new Property(7, String.class, "category", false, "CATEGORY");
        public final static Property Function = new Property(8, String.class, "function", false, "FUNCTION");
        public final static Property Educational = new Property(9, String.class, "educational", false, "EDUCATIONAL");
        public final static Property Type = new Property(10, String.class, "type", false, "TYPE");
        public final static Property Level = new Property(11, String.class, "level", false, "LEVEL");
        public final static Property State = new Property(12, String.class, "state", false, "STATE");
        public final static Property Department = new Property(13, String.class, "department", false, "DEPARTMENT");
        public final static Property City = new Property(14, String.class, "city", false, "CITY");
        public final static Property Link = new Property(15, String.class, "link", false, "LINK");
    };


    /**
     * Built from a DaoConfig that carries the database and column metadata; the second constructor
     * also hands a DaoSession to AbstractDao.
     */
    public JobSelectionDao(DaoConfig config) {
        super(config);
    }
    
    public JobSelectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL; every other column accepts NULL, which is how a Job field left null
        // is stored.
        db.execSQL("CREATE TABLE " + constraint + "'JOB' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'REF' TEXT," + // 2: ref
                "'LOGO' TEXT," + // 3: logo
                "'DESCRIPTION' TEXT," + // 4: description
                "'PROFIL' TEXT," + // 5: profil
                "'NUMBER' TEXT," + // 6: number
                "'CATEGORY' TEXT," + // 7: category
                "'FUNCTION' TEXT," + // 8: function
                "'EDUCATIONAL' TEXT," + // 9: educational
                "'TYPE' TEXT," + // 10: type
                "'LEVEL' TEXT," + // 11: level
                "'STATE' TEXT," + // 12: state
                "'DEPARTMENT' TEXT," + // 13: department
                "'CITY' TEXT," + // 14: city
                "'LINK' TEXT);"); // 15: link
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS, so dropping a missing table does nothing instead of raising an
        // SQL error; DaoMaster's upgrade path passes true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOB'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Job entity) {
        // Each field is bound only when non-null; after clearBindings the skipped slots are NULL,
        // so a reused statement never carries a value over from the previous Job.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based, one above the column index: id, column 0, binds at 1.
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String ref = entity.getRef();
        if (ref != null) {
            stmt.bindString(3, ref);
        }
 
        String logo = entity.getLogo();
        if (logo != null) {
            stmt.bindString(4, logo);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(5, description);
        }
 
        String profil = entity.getProfil();
        if (profil != null) {
            stmt.bindString(6, profil);
        }
 
        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(7, number);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(8, category);
        }
 
        String function = entity.getFunction();
        if (function != null) {
            stmt.bindString(9, function);
        }
 
        String educational = entity.getEducational();
        if (educational != null) {
            stmt.bindString(10, educational);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(11, type);
        }
 
        String level = entity.getLevel();
        if (level != null) {
            stmt.bindString(12, level);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(13, state);
        }
 
        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(14, department);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(15, city);
        }
 
        String link = entity.getLink();
        if (link != null) {
            // link, column 15, is the last parameter at 16, matching the table's 16 columns.
            stmt.bindString(16, link);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Only the id column at offset + 0 is read; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Job readEntity(Cursor cursor, int offset) {
        // Arguments follow the 16-argument Job constructor's parameter order, which matches the
        // column order, and a NULL column becomes a null field; for example, with offset 0,
        // getString(3) fills logo.
        Job entity = new Job( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ref
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logo
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // description
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // profil
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // number
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // category
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // function
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // educational
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // type
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // level
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // state
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // department
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // city
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // link
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Job entity, int offset) {
        // Overwrites every stored field of an existing Job, with null where the column is NULL;
        // read and selected are not touched because they have no column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRef(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogo(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDescription(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProfil(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCategory(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFunction(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setEducational(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLevel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setState(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDepartment(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCity(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLink(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Job entity, long rowId) {
        // The primary key is the caller-supplied text id, not a rowid alias, so the rowId SQLite
        // returns is ignored.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Job entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true tells AbstractDao that existing Job objects can be refilled in place through the
        // three-argument readEntity, as refresh does.
        return true;
    }

    /**
     * Returns the number of saved jobs, that is the row count of this table, as an int.
     */
    public int getCount() {
        // count() returns a long for the whole table, and the cast keeps its exact value for any
        // row count up to Integer.MAX_VALUE; for example, 3 saved jobs give 3L, returned as 3.
        return (int) count();
    }
    
}
