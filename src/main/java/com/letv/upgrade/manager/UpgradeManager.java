/*
 * Serves as the public entry point for checking for, downloading and cleaning up upgrade packages.
 * It is kept as one lazily created instance that forwards download and record calls to
 * DownloadManager and DownloadRecordManager. Creating it initialises ContextProvider and then
 * deletes unfinished download records and files left from earlier runs. The two upgradePackages
 * methods send the first query to a provider, and when the callback reports an upgrade they start
 * downloading the package as the query name plus ".apk". Completed files are listed by
 * getUpgradedPackages and removed with their records by notifyInstallCompleted. Directory paths
 * and space margins live in static fields of the nested Config class.
 */
package com.letv.upgrade.manager;

import android.content.Context;

import com.letv.core.log.Logger;
import com.letv.core.utils.ContextProvider;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.entity.UpgradeQuery;
import com.letv.upgrade.listener.DownloadListener;
import com.letv.upgrade.provider.IProvider;
import com.letv.upgrade.provider.MobileUpgradeInfoProvider;
import com.letv.upgrade.provider.UpgradeInfoProvider;
import com.letv.upgrade.record.DownloadRecord;
import com.letv.upgrade.status.DownloadStatus;
import com.letv.upgrade.utils.FileUtils;
import com.letv.upgrade.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 这是版本管理器 负责向外部应用程序提供API
 * 
 */

public class UpgradeManager {
    
    /**
     * Set once by getInstance(Context) and shared by every caller afterwards.
     */
    private static UpgradeManager sManager = null;
    private final Logger mLogger;
    
    /**
     * Compared with UpgradeInfo.getStatus(); only the mandatory and voluntary values lead to a
     * download below.
     */
    private static final String UPGRADE_MANDATORY = "5";    /*强制升级*/
    private static final String UPGRADE_VOLUNTARY = "6";    /*自愿升级*/
    private static final String UPGRADE_UNNECESSARY = "7";  /*无需升级*/
    
    /**
     * Field initialisers run inside the constructor before its body, so the record manager, whose
     * constructor reads ContextProvider, already exists when the cleanup runs.
     */
    private final DownloadManager mDownloadManager = DownloadManager.getInstance();
    private final DownloadRecordManager mDownloadRecordManager = DownloadRecordManager.getInstance(); 

    /**
     * Runs once, on first creation, and deletes every record that is neither COMPLETED nor
     * PAUSED_BY_USER, together with its file.
     */
    private UpgradeManager() {
        /* 清理上一次没有下载完成的文件和记录 */ 
         mDownloadRecordManager.cleanDownloadRecordsAndFiles();
        mLogger = new Logger(getClass().getSimpleName());
    }
    
    public boolean isRecordExistQuietly(int id){
    	return mDownloadRecordManager.isRecordExistQuietly(id);
    }
    
    public DownloadRecord queryRecordQuietly(int id){
    	return mDownloadRecordManager.queryRecordQuietly(id);
    }
    
    public void startDownload(final UpgradeInfo info, final String fileName, final DownloadListener listener){
    	// The listener is passed straight through; this class adds no handling of its own.
    	mDownloadManager.startDownload(info, fileName, listener);
    }
    
    public void startDownloadG3(final UpgradeInfo info, final List<String> urls, final String fileName, final DownloadListener listener){
    	mDownloadManager.startDownloadG3(info, urls, fileName, listener);
    }
    
    public boolean deleteRecordAndFileQuietly() {
        return mDownloadRecordManager.deleteRecordAndFileQuietly();
    }
    
    /**
     * The context is used only when the first instance is made; later calls ignore it.
     */
    public static UpgradeManager getInstance(Context context) {
        if (sManager == null) {
            synchronized (UpgradeManager.class) {
                if (sManager == null) {
                    // Must come before construction, because creating the instance makes
                    // DownloadRecordManager read the application context from ContextProvider.
                    ContextProvider.initIfNotInited(context);
                    sManager = new UpgradeManager();
                }
            }
        }
        return sManager;
    }

    /**
     * 检测升级信息，需要升级时下载版本包
     * 
     * @param query
     *            待检测版本升级信息的包名列表及其对应的版本信息，只使用第一项
     */
    public void upgradePackages(List<UpgradeQuery> query, String deviceBrand, String deviceModel) {
    	// A null or empty query list is logged and nothing is requested.
    	if(query == null || query.size() == 0){
    		mLogger.i("UPGRADE API CALLED : upgradePackages(), argument UpgradeQuery query is null or size = 0");
    		return;
    	}
    	
    	mLogger.i("UPGRADE API CALLED : upgradePackages(), argument UpgradeQuery query is " + query.get(0).toString());
    	
    	// Only the first query is used; any later items are ignored.
    	final UpgradeQuery fq = query.get(0);
    	// The anonymous subclass receives the provider's result in onGettingResult after request()
    	// is called.
    	UpgradeInfoProvider provider = new UpgradeInfoProvider(fq,deviceBrand, deviceModel) {
			@Override
			public void onGettingResult(int statusCode, String reasonString,
					String errorMsg, Object... args) {
				// A result with no arguments is dropped without logging.
				if(args == null || args.length < 1){
					return;
				}
				// The first argument is cast to UpgradeInfo, so providers must put the info there.
				UpgradeInfo info = (UpgradeInfo) args[0];
				if(info == null){
					mLogger.i("UPGRADE API IN PROCESS : upgradePackages(), get upgradeInfo is NULL");
				}else{
					mLogger.i("UPGRADE API IN PROCESS : upgradePackages(), get upgradeInfo is " + info.toString());
				}
			    // A download starts only when statusCode is 1000, info is present and its status
			    // is mandatory or voluntary; any other result does nothing.
			    if(statusCode == 1000 && info != null 
			    		&& (info.getStatus().equals(UPGRADE_MANDATORY) 
			    				|| info.getStatus().equals(UPGRADE_VOLUNTARY))){
                    // For a query named "app", for example, the file is "app.apk"; no listener is
                    // passed.
                    mDownloadManager.startDownload(info, fq.getName() + ".apk", null);
			    }else{
			    	return;
			    }
			}
    		
		};
		// Nothing is checked until request() runs.
		provider.request();
    }

    public void upgradePackages4Mobile(List<UpgradeQuery> query, String brand, String model) {
        if (query == null || query.size() == 0) {
            mLogger.i("UPGRADE API CALLED : upgradePackages(), argument UpgradeQuery query is null or size = 0");
    		return;
    	}
    	
        mLogger.i("UPGRADE API CALLED : upgradePackages(), argument UpgradeQuery query is " + query.get(0).toString());
    	
        final UpgradeQuery fq = query.get(0);
        // Same flow as upgradePackages but with MobileUpgradeInfoProvider; the log text still
        // names upgradePackages().
        IProvider provider = new MobileUpgradeInfoProvider(fq, brand, model) {
            
            @Override
            public void onGettingResult(int statusCode, String reasonString, String errorMsg, Object... args) {
                if (args == null || args.length < 1) {
                    mLogger.i("onGettingResult: NO params!!!");
                    return;
                }
                
                UpgradeInfo info = (UpgradeInfo) args[0];
                if(info == null){
                    mLogger.i("UPGRADE API IN PROCESS : upgradePackages(), get upgradeInfo is NULL");
                } else {
                    mLogger.i("UPGRADE API IN PROCESS : upgradePackages(), get upgradeInfo is " + info.toString());
                }
                // Same filter as upgradePackages, written as a nested check on the status.
                if (statusCode == 1000 && info != null) {
                    String status = info.getStatus();
                    if (status.equals(UPGRADE_MANDATORY) || status.equals(UPGRADE_VOLUNTARY)) {
                        mDownloadManager.startDownload(info, fq.getName() + ".apk", null);
                    }
                }
            }
        };
        provider.request();
    }
    
    /**
     * 返回已下载完成的版本包数组 
     */
    public List<String> getUpgradedPackages(){
        mLogger.i("UPGRADE API CALLED : getUpgradedPackages()");
        
        // An empty list, never null, is returned when the table cannot be read.
        List<String> completedList = new ArrayList<String>();
        List<DownloadRecord> records = mDownloadRecordManager.queryRecordAllQuietly();
        if (records == null) {
            return completedList;
        }
        
        for (DownloadRecord record : records) {
            // A record whose local path is still the empty string from buildNewRecord names no
            // existing file, so it is skipped.
            File file = new File(record.getLocal_path());
            // Both conditions are needed: the state must be COMPLETED and the file must exist.
            if ((record.getState().equals(DownloadStatus.COMPLETED.name())) && file.exists()) {
                completedList.add(record.getLocal_path());
            }
        }
        
        LogUtils.logList(mLogger, "UPGRADE API RETURNED : getUpgradedPackages()", completedList, "");
        return completedList;
        
    }

    /**
     * 安装完成应删除已升级包的 apk文件和下载记录
     */
    public void notifyInstallCompleted() {
        mLogger.i("UPGRADE API CALLED : notifyInstallCompleted()");

        List<DownloadRecord> records = mDownloadRecordManager.queryRecordAllQuietly();
        if (records == null) {
            return;
        }
        
        for (DownloadRecord record : records) {
            File file = new File(record.getLocal_path());
            // Records are removed only when COMPLETED, fully downloaded (downloaded size equals
            // total size) and present on disk; all others are left in place.
            if ((record.getState().equals(DownloadStatus.COMPLETED.name())) 
                    && ((record.getDownloaded_size() ==record.getTotal_size())) 
                    && file.exists()) {

                // File then row; the results of both deletions are ignored.
                FileUtils.deleteFile(file);
                mDownloadRecordManager.deleteRecordQuietly(record);
            }
        }
        
    }

    public void notifyAppTerminated() {
        mLogger.i("UPGRADE API CALLED : notifyAppTerminated()");
        // Hands every active download to DownloadManager to release.
        mDownloadManager.releaseDownloadAll();
    }

    public void setExternalDownloadDirPath(String path){
    	// Writes the shared static Config value, so the change applies to every user of this
    	// class.
    	Config.externalDownloadDirPath = path;
    }
    
    public static String getExternalDownloadDirPath(){
    	return Config.externalDownloadDirPath;
    }
    
    public static void setInternalDownloadDirPath(String path){
    	Config.internalDownloadDirPath = path;
    }
    
    public static String getInternalDownloadDirPath(){
    	return Config.internalDownloadDirPath;
    }
    
    /**
     * Margins are in bytes; the defaults are 2 * 1024 * 1024 = 2097152.
     */
    public static int getExternalSpaceMargin() {
        return Config.externalSpaceMargin;
    }

    public static void setExternalSpaceMargin(int externalSpaceMargin) {
        Config.externalSpaceMargin = externalSpaceMargin;
    }
    
    public static int getInternalSpaceMargin() {
        return Config.internalSpaceMargin;
    }

    public static void setInternalSpaceMargin(int internalSpaceMargin){
        Config.internalSpaceMargin = internalSpaceMargin;
    }
    
    private static class Config {

        /**
         * 2 * 1024 * 1024 = 2097152 bytes for each margin.
         */
        private static final int DEFAULT_EXTERNAL_SPACE_MARGIN = 2 * 1024 * 1024; // 2M
        private static final int DEFAULT_INTERNAL_SPACE_MARGIN = 2 * 1024 * 1024; //2M
        
        /**
         * Both locations default to the same relative directory path.
         */
        private static final String DEFAULT_EXTERNAL_DOWNLOAD_DIR_PATH = "/letv/download/";
        private static final String DEFAULT_INTERNAL_DOWNLOAD_DIR_PATH = "/letv/download/";
        
        /**
         * 用户可手动设置剩余空间阈值
         */
        static int externalSpaceMargin = DEFAULT_EXTERNAL_SPACE_MARGIN; 
        static int internalSpaceMargin = DEFAULT_INTERNAL_SPACE_MARGIN;

        /**
         * 用户可手动设置存储下载文件的目录
         */
        static String externalDownloadDirPath = DEFAULT_EXTERNAL_DOWNLOAD_DIR_PATH;
        static String internalDownloadDirPath = DEFAULT_INTERNAL_DOWNLOAD_DIR_PATH;
    }
    
}
