package com.selridor.os;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Application and storage helpers.
 */
public class Utils {

	/**
	 * The manifest's versionName, or null if the package cannot be read.
	 */
	public static String getApplicationVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The application's cache folder on external storage, or null if there is none.
	 */
	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}
}
