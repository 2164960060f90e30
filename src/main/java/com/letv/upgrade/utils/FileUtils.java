/*
 * Static helpers for the upgrade download. They parse a JSON node list into download URLs and
 * measure free space on external and data storage, less margins set by UpgradeManager. They also
 * find or create the external and cache download folders and delete files or folder trees
 * recursively.
 */
package com.letv.upgrade.utils;

import android.os.Environment;
import android.os.StatFs;

import com.letv.core.utils.ContextProvider;
import com.letv.upgrade.manager.UpgradeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtils {
	
	/**
	 * Expects JSON shaped like {"nodelist":[{"location":"a"},{"location":"b"}]}, which gives [a,
	 * b]. Blank input gives [url]. The result is never empty: when nothing was parsed it holds
	 * url, even if url is null.
	 */
	public static List<String> parseG3Urls(String sourceData, String url) {
		final String JSON_PAR_NODELIST = "nodelist";
		final String JSON_PAR_LOCATION = "location";
		ArrayList<String> list = new ArrayList<String>();
		if (sourceData != null && sourceData.trim().length() != 0) {
			// Any JSON error stops parsing, but the locations gathered before it are kept.
			try {
				JSONObject jsonOb = new JSONObject(sourceData);
				JSONArray listArray = jsonOb.getJSONArray(JSON_PAR_NODELIST);
				for (int i = 0; i < listArray.length(); i++) {
					JSONObject obj = (JSONObject) listArray.get(i);
					String downloadUrl = obj.getString(JSON_PAR_LOCATION);
					list.add(downloadUrl);
				}
			} catch (Exception e) {
			}
			if (list.size() == 0) {
				list.add(url);
			}
		}
		else {
			list.add(url);
		}
		return list;
	}

	/**
	 * Returns free bytes on external storage minus the external margin, or -1 when it is not
	 * mounted. The result can also be negative when free space is below the margin.
	 */
	public static long getExternalStorageSpareSpace() {
		String sdcard = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			// The block size and the block count are held as longs, so their product is long math,
			// e.g. 4096 × 1,000,000 = 4,096,000,000 does not overflow.
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			return blockSize * availCount - UpgradeManager.getExternalSpaceMargin();
		}
		return -1;
	}
	
	/**
	 * No mount check is made here; it reports the data partition's free bytes minus the internal
	 * margin.
	 */
	public static long getDataStorageSpareSpace() {
		File dataDir = Environment.getDataDirectory();
		StatFs sf = new StatFs(dataDir.getAbsolutePath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return blockSize * availCount - UpgradeManager.getInternalSpaceMargin();
	}

	/**
	 * Returns null when external storage is not mounted. The mkdirs result is ignored, so the
	 * returned folder may still not exist.
	 */
	public static File getExternalDownloadDir() {
		boolean isSDCardExist = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
		if(!isSDCardExist){
			return null;
		}		
		File externalDownloadDir = new File(Environment
				.getExternalStorageDirectory(), UpgradeManager.getExternalDownloadDirPath());
		if (!externalDownloadDir.exists()) {
			externalDownloadDir.mkdirs(); // 建立资源目录
		}
		return externalDownloadDir;
	}

	/**
	 * A null folder is passed on as null.
	 */
	public static File getExternalDownloadFile(String fileName) {
		File externalDownloadDir = getExternalDownloadDir();
		if (externalDownloadDir == null) {
			return null;
		}
		return new File(externalDownloadDir, fileName);
	}

	/**
	 * Lives under the app cache folder, so it needs no storage permission or mount check.
	 */
	public static File getInternalDownloadDir() {
		File internalDownloadDir = new File(ContextProvider.getApplicationContext().getCacheDir(), UpgradeManager.getInternalDownloadDirPath());
		if (!internalDownloadDir.exists()) {
			internalDownloadDir.mkdirs(); // 建立资源目录
		}
		return internalDownloadDir;
	}

	public static File getInternalDownloadFile(String fileName) {
		File internalDownloadDir = getInternalDownloadDir();
		if (internalDownloadDir == null) {
			return null;
		}
		return new File(internalDownloadDir, fileName);
	}

	/**
	 * Files are deleted directly. Folders are emptied recursively first, since a folder can only
	 * be deleted once it is empty. listFiles gives null when the folder cannot be read.
	 */
	public static void deleteFile(File fileNode) {
		if (fileNode.exists()) {
			if (fileNode.isFile()) {
				fileNode.delete();
			} else if (fileNode.isDirectory()) {
				File[] files = fileNode.listFiles();
				if (files != null) {
				    for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				    }
				}
			}
			// Removes the node itself after any children.
			fileNode.delete();
		}
	}

}
