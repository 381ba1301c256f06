/*
 * Builds one session over a single SQLiteDatabase that owns seven DAOs, each built on its own copy
 * of a shared DaoConfig. The constructor copies each config from the map, gives the copy an
 * identity scope of the requested type, builds the DAO on that copy and registers the DAO under
 * its entity class. Callers reach each DAO through its getter. clear() empties every scope the
 * constructor set up.
 */
package com.sydavio.dao;

import android.database.sqlite.SQLiteDatabase;

import com.sydavio.model.Job;
import com.sydavio.model.JobReading;
import com.sydavio.model.LastSearch;
import com.sydavio.model.Param;
import com.sydavio.model.Reading;
import com.sydavio.model.SearchConf;
import com.sydavio.model.Value;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * There is one config per DAO, and each is a private copy, so its identity scope belongs to
     * this session alone and clear() can reach it.
     */
    private final DaoConfig paramDaoConfig;
    private final DaoConfig valueDaoConfig;
    private final DaoConfig searchParamDaoConfig;
    private final DaoConfig lastSearchDaoConfig;
    private final DaoConfig readingDaoConfig;
    private final DaoConfig jobReadingDaoConfig;
    private final DaoConfig jobDaoConfig;

    private final ParamDao paramDao;
    private final ValueDao valueDao;
    private final SearchParamDao searchParamDao;
    private final LastSearchDao lastSearchDao;
    private final ReadingDao readingDao;
    private final JobReadingDao jobReadingDao;
    private final JobSelectionDao jobDao;


    /**
     * Each of the seven DAO classes needs an entry in daoConfigMap. If one is missing, get returns
     * null and the clone call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's config unchanged, so other sessions built from the same map do
        // not share this session's identity scope.
        paramDaoConfig = daoConfigMap.get(ParamDao.class).clone();
        paramDaoConfig.initIdentityScope(type);

        valueDaoConfig = daoConfigMap.get(ValueDao.class).clone();
        valueDaoConfig.initIdentityScope(type);

        searchParamDaoConfig = daoConfigMap.get(SearchParamDao.class).clone();
        searchParamDaoConfig.initIdentityScope(type);

        lastSearchDaoConfig = daoConfigMap.get(LastSearchDao.class).clone();
        lastSearchDaoConfig.initIdentityScope(type);

        readingDaoConfig = daoConfigMap.get(ReadingDao.class).clone();
        readingDaoConfig.initIdentityScope(type);

        jobReadingDaoConfig = daoConfigMap.get(JobReadingDao.class).clone();
        jobReadingDaoConfig.initIdentityScope(type);

        jobDaoConfig = daoConfigMap.get(JobSelectionDao.class).clone();
        jobDaoConfig.initIdentityScope(type);

        // The configs must be ready before this point, because each DAO is built on its config and
        // on this session.
        paramDao = new ParamDao(paramDaoConfig, this);
        valueDao = new ValueDao(valueDaoConfig, this);
        searchParamDao = new SearchParamDao(searchParamDaoConfig, this);
        lastSearchDao = new LastSearchDao(lastSearchDaoConfig, this);
        readingDao = new ReadingDao(readingDaoConfig, this);
        jobReadingDao = new JobReadingDao(jobReadingDaoConfig, this);
        jobDao = new JobSelectionDao(jobDaoConfig, this);

        // Registration ties each entity class to its DAO. SearchConf goes to SearchParamDao and
        // Job goes to JobSelectionDao, whose names differ from their entity names.
        registerDao(Param.class, paramDao);
        registerDao(Value.class, valueDao);
        registerDao(SearchConf.class, searchParamDao);
        registerDao(LastSearch.class, lastSearchDao);
        registerDao(Reading.class, readingDao);
        registerDao(JobReading.class, jobReadingDao);
        registerDao(Job.class, jobDao);
    }
    
    /**
     * Empties the identity scope of each of the seven configs. The DAOs themselves are kept and
     * can still be used.
     */
    public void clear() {
        paramDaoConfig.getIdentityScope().clear();
        valueDaoConfig.getIdentityScope().clear();
        searchParamDaoConfig.getIdentityScope().clear();
        lastSearchDaoConfig.getIdentityScope().clear();
        readingDaoConfig.getIdentityScope().clear();
        jobReadingDaoConfig.getIdentityScope().clear();
        jobDaoConfig.getIdentityScope().clear();
    }

    public ParamDao getParamDao() {
        return paramDao;
    }

    public ValueDao getValueDao() {
        return valueDao;
    }

    public SearchParamDao getSearchParamDao() {
        return searchParamDao;
    }

    public LastSearchDao getLastSearchDao() {
        return lastSearchDao;
    }

    public ReadingDao getReadingDao() {
        return readingDao;
    }

    public JobReadingDao getJobReadingDao() {
        return jobReadingDao;
    }

    public JobSelectionDao getJobSelectionDao() {
        return jobDao;
    }

}
