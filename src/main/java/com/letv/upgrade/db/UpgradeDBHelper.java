/*
 * Manages the SQLite database of download records through ORMLite and shares one reference-counted
 * helper. Callers get it with getHelper, which creates it on first use and counts each caller.
 * Each close call takes one count back, and only the last one really closes the connection and
 * clears the cached DAO and instance, so the next getHelper starts fresh. Every getHelper must be
 * matched by exactly one close.
 */
package com.letv.upgrade.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.letv.upgrade.record.DownloadRecord;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database helper class used to manage the creation and upgrading of the
 * database. This class also provides the DAOs used by the other classes.
 */
public class UpgradeDBHelper extends OrmLiteSqliteOpenHelper {
	private static UpgradeDBHelper helper;
	private final static String DB_NAME = "upgrade.sqlite";
	/**
	 * Raising this version makes onUpgrade run on existing installs, and onUpgrade drops the
	 * record table.
	 */
	private final static int DB_VERSION = 2;
	private static final AtomicInteger usageCounter = new AtomicInteger(0);
	private static Dao<DownloadRecord, Integer> downloadRecordDao;

	public UpgradeDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public synchronized static UpgradeDBHelper getHelper(Context context) {
		if (helper == null) {
			helper = new UpgradeDBHelper(context);			
		}
		usageCounter.incrementAndGet();
		return helper;
	}
	
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, DownloadRecord.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Upgrading drops the record table and recreates it empty, so stored download records
			// are lost on any version change rather than migrated.
			TableUtils.dropTable(connectionSource, DownloadRecord.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);

		}
	}

	/**
	 * The DAO is created on first request and kept in a static field until the last close clears
	 * it.
	 */
	public Dao<DownloadRecord, Integer> getDownloadRecordDao() throws SQLException {
		if (downloadRecordDao == null) {
			downloadRecordDao = getDao(DownloadRecord.class);
		}
		return downloadRecordDao;
	}

	/**
	 * Close the database connections and clear any cached DAOs.
	 */
	@Override
	public void close() {
		synchronized (UpgradeDBHelper.class) {
			if (usageCounter.decrementAndGet() == 0) {
				super.close();
				downloadRecordDao = null;
				helper = null;
			}
		}
	}
}
