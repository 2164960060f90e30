/*
 * Wraps the ORMLite dao for DownloadRecord rows and pairs row changes with deleting the downloaded
 * file each row names. A single lazily created instance opens the dao once, through a cached
 * UpgradeDBHelper. The query, insert, update and delete methods named ...Quietly turn SQLException
 * into false, null or a no-op instead of throwing. The UpgradeInfo-based setters and getters first
 * check that a row with the info's id exists, then reload it by id, and either change fields and
 * write it back with update or return one field. File deletion looks for the external download
 * file before the internal one.
 */
package com.letv.upgrade.manager;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.letv.core.utils.ContextProvider;
import com.letv.upgrade.db.UpgradeDBHelper;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.record.DownloadRecord;
import com.letv.upgrade.status.DownloadStatus;
import com.letv.upgrade.utils.FileUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 封装了对DownloadRecord相关数据表的所有操作
 */
class DownloadRecordManager {
    
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a manager whose constructor has not finished.
     */
    private static volatile DownloadRecordManager sManager = null;
    /**
     * Column names passed to queryForEq and queryForFieldValuesArgs; they must match the columns
     * of DownloadRecord, since rows are looked up by these names.
     */
    private static final String QUERY_FIELD_VERSION_CODE = "versionCode";
    private static final String QUERY_FIELD_ID = "id";
    
    private final Context mContext;
    /**
     * Filled lazily by getHelper and kept so that close can release the same helper later.
     */
    private UpgradeDBHelper dbHelper;
    private Dao<DownloadRecord, Integer> downloadRecordDao;
    
    /**
     * A failure to open the record table is thrown, so no manager is kept without its dao.
     */
    private DownloadRecordManager() {
        // The application context is used so that this long-lived singleton keeps no caller's
        // shorter-lived context.
        mContext = ContextProvider.getApplicationContext();
        
        try {
            downloadRecordDao = getHelper(mContext).getDownloadRecordDao();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    static DownloadRecordManager getInstance() {
        // The first null check skips locking once the instance exists; the second, inside the
        // lock, stops two threads that both saw null from each building a manager.
        if (sManager == null) {
            synchronized (DownloadRecordManager.class) {
                if (sManager == null) {
                    sManager = new DownloadRecordManager();
                }
            }
        }
        return sManager;
    }

    /**
     * Returns the cached helper; when none is cached and context is null it returns null and
     * caches nothing.
     */
    private UpgradeDBHelper getHelper(Context context) {
        if (dbHelper == null) {
            if (context != null) {
                dbHelper = UpgradeDBHelper.getHelper(context);
            }
        }
        
        return dbHelper;
    }
    
    /**
     * 删除既未完成也未被用户暂停的下载记录及其文件
     */
    void cleanDownloadRecordsAndFiles() {
        // A failed query yields null, and then nothing is cleaned.
        List<DownloadRecord> list = queryRecordAllQuietly();
        if (list == null) {
            return;
        }
        
        for (DownloadRecord record : list) {
            // Every state other than COMPLETED and PAUSED_BY_USER counts as unfinished; for
            // example a record still in READY, as buildNewRecord creates it, is removed with its
            // file.
            if (!(record.getState().equals(DownloadStatus.COMPLETED.name())) &&
                !(record.getState().equals(DownloadStatus.PAUSED_BY_USER.name()))) {
                    // The file result is ignored, so the row is deleted even when no file is found
                    // in either location.
                    deleteDestinationFile(record.getFileName());
                    deleteRecordQuietly(record.getId());
            }
        }
    }

    boolean isRecordExistQuietly(int id) {
        try {
            // Any exception, not only SQLException, gives false, so false means either no such row
            // or a failed lookup.
            List<DownloadRecord> records = downloadRecordDao.queryForEq(QUERY_FIELD_ID, id);
            return listNotEmpty(records);
        } catch (Exception e) {
            return false;
        }
    }
    
    boolean isRecordExistQuietly(int id, int versionCode) {
        try {
            Map<String, Object> argsMap = new HashMap<String, Object>();
            argsMap.put(QUERY_FIELD_ID, id);
            argsMap.put(QUERY_FIELD_VERSION_CODE, versionCode);
            // Matches only rows where both id and versionCode equal the given values.
            List<DownloadRecord> records = downloadRecordDao.queryForFieldValuesArgs(argsMap);
            return listNotEmpty(records);
        } catch (Exception e) {
            return false;
        }
    }
    
    List<DownloadRecord> queryRecordAllQuietly() {
        try {
            return downloadRecordDao.queryForAll();
        } catch (SQLException e) {
            // Returns null rather than an empty list on failure; callers must check for null.
            return null;
        }
    }
    
    private DownloadRecord queryRecord(int id) throws SQLException{
        List<DownloadRecord> records = downloadRecordDao.queryForEq(QUERY_FIELD_ID, id);
        if (listNotEmpty(records)) {
            // Only the first matching row is returned; null means no match.
            return records.get(0);
        }
        
        return null;
    }
    
    DownloadRecord queryRecordQuietly(int id) {
        try {
            return queryRecord(id);
        } catch (SQLException e) {
            return null;
        }
    }
    
    private DownloadRecord queryRecord(int id, int versionCode) throws SQLException {
        Map<String, Object> argsMap = new HashMap<String, Object>();
        argsMap.put(QUERY_FIELD_ID, id);
        argsMap.put(QUERY_FIELD_VERSION_CODE, versionCode);
        List<DownloadRecord> records = downloadRecordDao.queryForFieldValuesArgs(argsMap);
        if (listNotEmpty(records)) {
            return records.get(0);
        }
        
        return null;
    }
    
    DownloadRecord queryRecordQuietly(int id, int versionCode) {
        try {
            return queryRecord(id, versionCode);
        } catch (SQLException e) {
            return null;
        }
    }
    
    boolean insertRecordQuietly(DownloadRecord record) {
        try {
            // create returns the number of rows inserted; any count other than 1 is reported as
            // failure, like an exception.
            if (downloadRecordDao.create(record) != 1) {
                return false;
            }
        } catch (SQLException e) {
            return false;
        }
        
        return true;
    }
    
    private void updateRecord(DownloadRecord record) throws SQLException {
        // update finds the row by the record's id and overwrites its stored fields with the
        // object's current values.
        downloadRecordDao.update(record);
    }
    
    boolean updateRecordQuietly(DownloadRecord record) {
        try {
            updateRecord(record);
        } catch (SQLException e) {
            return false;
        }
        
        return true;
    }
    
    private boolean listNotEmpty(List<DownloadRecord> records) {
        if (records != null && records.size() > 0) {
            return true;
        }
        
        return false;
    }
    
    boolean deleteRecordAllQuietly() {
        try {
            // A delete builder with no where clause removes every row; the downloaded files are
            // left on disk.
            downloadRecordDao.deleteBuilder().delete();
        } catch (SQLException e) {
            return false;
        }
        
        return true;
    }
    
    boolean deleteRecordQuietly(int id) {
        try {
            // Only SQLException is reported, so an id with no row deletes nothing and still
            // returns true.
            downloadRecordDao.deleteById(id);
        } catch (SQLException e) {
            return false;
        }
        
        return true;
    }
    
    boolean deleteRecordQuietly(DownloadRecord record) {
        try {
            downloadRecordDao.delete(record);
        } catch (SQLException e) {
            return false;
        }
        
        return true;
    }
    
    void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    DownloadRecord buildNewRecord(UpgradeInfo upgradeInfo, String fileName) {
        // Builds the record in memory only; callers must insert it with insertRecordQuietly to
        // store it.
        DownloadRecord record = new DownloadRecord();
        
        record.setId(upgradeInfo.getId());
        record.setStatus(upgradeInfo.getStatus());
        record.setMessage(upgradeInfo.getMessage());
        record.setTerminalUuid(upgradeInfo.getTerminalUuid());
        record.setDescription(upgradeInfo.getDescription());
        record.setPublishTime(upgradeInfo.getPublishTime());
        record.setVersionUrl(upgradeInfo.getVersionUrl());
        record.setFileName(fileName);
        record.setVersionName(upgradeInfo.getVersionName());
        // New records start in READY with an empty local path and zero progress; READY rows are
        // deleted at the next cleanDownloadRecordsAndFiles unless their state changes first.
        record.setState(DownloadStatus.READY.name());
        record.setLocal_path("");
        record.setDownloaded_size(0);
        record.setDownloaded_percentage(0);
        
        return record;
    }

    boolean setRecordState(UpgradeInfo upgradeInfo, String state) {
        // A null info or a missing row returns false without changing anything.
        if (upgradeInfo == null || !isRecordExistQuietly(upgradeInfo.getId())) {
            return false;
        }
        
        DownloadRecord record = queryRecordQuietly(upgradeInfo.getId());
        // cleanDownloadRecordsAndFiles compares states with DownloadStatus names, so a state
        // written here in any other spelling counts as unfinished.
        record.setState(state);
        
        return updateRecordQuietly(record);
    }

    boolean deleteRecordAndFileQuietly() {
        List<DownloadRecord> allRecords = queryRecordAllQuietly(); 
        // No rows, or a failed query, counts as success.
        if (allRecords == null || allRecords.size() == 0) {
            return true;
        }
        
        boolean success = true;
        for (DownloadRecord record : allRecords) {
            // The && chain stops at the first failure: after one file or row fails, no later file
            // or row is deleted and false is returned.
            success = success && deleteDestinationFile(record.getFileName());
            success = success && deleteRecordQuietly(record.getId());
        }
                
        return success;
    }

    boolean deleteRecordAndFileQuietly(UpgradeInfo upgradeInfo, String fileName) {
        if (upgradeInfo == null || !isRecordExistQuietly(upgradeInfo.getId())) {
            return false;
        }
        
        // The file goes first; if no file is found, the row is kept and false is returned.
        if (!deleteDestinationFile(upgradeInfo, fileName) || !deleteRecordQuietly(upgradeInfo.getId())) {
            return false;
        }
        
        return true;
    }
    
    boolean deleteRecordAndFileQuietly(List<DownloadRecord> records) {
        // Works like the no-argument version, but on the caller's list, without re-reading the
        // table.
        if (records == null || records.size() == 0) {
            return true;
        }
        
        boolean success = true;
        for (DownloadRecord record : records) {
            success = success && deleteDestinationFile(record.getFileName());
            success = success && deleteRecordQuietly(record.getId());
        }
                
        return success;
    }

    boolean setRecordProgress(UpgradeInfo upgradeInfo, long loaded, long total) {
        if (upgradeInfo == null || !isRecordExistQuietly(upgradeInfo.getId())) {
            return false;
        }
        
        DownloadRecord record = queryRecordQuietly(upgradeInfo.getId());
        record.setDownloaded_size(loaded);
        // Multiplying before dividing keeps precision in long arithmetic: loaded 512 and total
        // 2048 give 51200 / 2048 = 25 percent.
        record.setDownloaded_percentage((int)(loaded * 100/ total));
        return updateRecordQuietly(record);
    }

    long getRecordProgress(UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null || !isRecordExistQuietly(upgradeInfo.getId())) {
            // Returns 0 both for a missing record and for a record with no bytes downloaded yet.
            return 0;
        }
        
        DownloadRecord record = queryRecordQuietly(upgradeInfo.getId());
        return record.getDownloaded_size();
    }

    boolean setRecordURL(UpgradeInfo upgradeInfo, String url) {
        if (upgradeInfo == null || !isRecordExistQuietly(upgradeInfo.getId())) {
            return false;
        }
        
        DownloadRecord record = queryRecordQuietly(upgradeInfo.getId());
        record.setVersionUrl(url);
        return updateRecordQuietly(record);
    }

    String getRecordURL(UpgradeInfo upgradeInfo) {
        if (upgradeInfo == null || !isRecordExistQuietly(upgradeInfo.getId())) {
            // Returns null when there is no info or no matching row.
            return null;
        }
        
        DownloadRecord record = queryRecordQuietly(upgradeInfo.getId());
        return record.getVersionUrl();
    }

    boolean deleteDestinationFile(UpgradeInfo upgradeInfo, String fileName) {
        // The internal location is tried only when the external lookup returns null. True means a
        // file object was found and passed to deleteFile, whose own result is ignored; false means
        // neither lookup found one.
        File file = FileUtils.getExternalDownloadFile(fileName);
        if (file != null) {
            FileUtils.deleteFile(file);
        } else {
            file = FileUtils.getInternalDownloadFile(fileName);

            if (file != null) {
                FileUtils.deleteFile(file);
            } else {
                return false;
            }
        }
        return true;
    }

    boolean deleteDestinationFile(String fileName) {
        // Same two-step lookup as the overload above, keyed by file name alone.
        File file = FileUtils.getExternalDownloadFile(fileName);
        if (file != null) {
            FileUtils.deleteFile(file);
        } else {
            file = FileUtils.getInternalDownloadFile(fileName);

            if (file != null) {
                FileUtils.deleteFile(file);
            } else {
                return false;
            }
        }
        return true;
    }
}
