/*
 * Stores and loads Bitmaps in a DiskLruCache kept in a per-name folder inside the app's external
 * cache directory, or the internal one when external storage can't be used. The constructor opens
 * the cache and leaves it null if opening fails. Each cache operation checks for null first and
 * then does nothing, returns null or returns false. put writes a PNG into value stream 0 through
 * an editor, while get and containsKey read through snapshots closed in finally blocks. clearCache
 * deletes everything and leaves the instance on the null path for good.
 */
package com.selridor.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.selridor.os.Utils;
import com.jakewharton.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * LRU cache persisted on disk.
 * 
 * Implemented via DiskLruCache
 */
public class DiskLruBitmapCache {
	/**
	 * TAG and DEBUG can be replaced through enableDebugLogging; DEBUG only decides whether Log
	 * calls run.
	 */
	private String TAG = "DiskLruBitmapCache";
	private boolean DEBUG = false;

	/**
	 * Null when opening failed or after clearCache; every operation below branches on this.
	 */
	private DiskLruCache cache;

	public DiskLruBitmapCache(Context context, String uniqueName,
			int appVersion, int valueCount, int diskCacheSize) {
		try {
			final File diskCacheDir = getDiskCacheDir(context, uniqueName);
			// valueCount must be at least 1 because put and get use index 0; diskCacheSize is the
			// byte limit past which least recently used entries are evicted.
			cache = DiskLruCache.open(diskCacheDir, appVersion, valueCount, diskCacheSize);
		} catch (IOException e) {
			if (DEBUG)
				Log.d(TAG, "Unable to open cache: " + uniqueName);
			e.printStackTrace();
		}
	}

	public void enableDebugLogging(boolean enabled, String tag) {
		DEBUG = enabled;
		TAG = tag;
	}

	public void enableDebugLogging(boolean enabled) {
		DEBUG = enabled;
	}

	public void put(String key, Bitmap data) {
		if (cache == null) {
			if (DEBUG)
				Log.d(TAG, "Unable to get put bitmap due to (cache == null)");
			return;
		}

		DiskLruCache.Editor editor = null;
		try {
			// edit returns null while another edit of the same key is open, and put then does
			// nothing.
			editor = cache.edit(key);
			if (editor != null) {
				// A false result from compress aborts the edit, so no half-written entry is left
				// under the key.
				if (writeBitmapToFile(data, editor)) {
					cache.flush();
					editor.commit();
					if (DEBUG)
						Log.d(TAG, "Image put on disk cache: " + key);
				} else {
					editor.abort();
					if (DEBUG)
						Log.e(TAG, "Unable to put image on disk cache: " + key);
				}
			}
		} catch (IOException e) {
			if (DEBUG)
				Log.e(TAG, "Unable to put image on disk cache: " + key);
			// abort can itself throw; that is swallowed because put reports nothing to its
			// callers.
			try {
				if (editor != null) {
					editor.abort();
				}
			} catch (IOException ignored) {
			}
		}
	}

	public Bitmap get(String key) {
		if (cache == null) {
			if (DEBUG)
				Log.d(TAG, "Unable to get bitmap due to (cache == null)");
			return null;
		}

		Bitmap bitmap = null;
		DiskLruCache.Snapshot snapshot = null;
		try {
			// A missing entry and an undecodable one both end as a null return, so callers cannot
			// tell them apart.
			snapshot = cache.get(key);
			if (snapshot == null) {
				return null;
			}
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn = new BufferedInputStream(in,
						8192);
				// BitmapFactory.decodeStream returns null for data it cannot decode.
				bitmap = BitmapFactory.decodeStream(buffIn);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}

		if (DEBUG)
			Log.d(TAG, "Image read from disk: " + key
					+ (bitmap == null ? " (empty)" : ""));
		
		return bitmap;
	}

	public boolean containsKey(String key) {
		boolean contained = false;
		
		if (cache == null) {
			if (DEBUG)
				Log.d(TAG, "Unable to check containment due to (cache == null)");
		} else {
			DiskLruCache.Snapshot snapshot = null;
			try {
				// Presence is tested by opening and at once closing a snapshot; an IOException
				// counts as absent.
				snapshot = cache.get(key);
				contained = snapshot != null;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (snapshot != null) {
					snapshot.close();
				}
			}
		}
		
		return contained;
	}

	public void clearCache() {
		if (cache == null) {
			if (DEBUG)
				Log.d(TAG, "Unable to clear due to (cache == null)");
			return;
		}

		if (DEBUG)
			Log.d(TAG, "Clear cache");
		try {
			cache.delete();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// delete() also closes the cache, so later calls take the (cache == null) path.
		cache = null;
	}

	public File getCacheFolder() {
		// Null after clearCache or a failed open.
		return cache == null ? null : cache.getDirectory();
	}

	public void close() {
		if (cache == null) {
			if (DEBUG)
				Log.d(TAG, "Unable to close due to (cache == null)");
			return;
		}

		if (DEBUG)
			Log.d(TAG, "Close cache");
		try {
			cache.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private File getDiskCacheDir(Context context, String uniqueName) {
		final String cachePath = getCachePath(context);
		return new File(cachePath + File.separator + uniqueName);
	}

	private String getCachePath(Context context) {
		// External cache is chosen when storage is mounted or not removable, and only if Utils
		// returns a directory. For example, a removable card that is unmounted falls through to
		// context.getCacheDir().
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)
				|| !Utils.isExternalStorageRemovable()) {
			final File cacheDir = Utils.getExternalCacheDir(context);
			if (cacheDir != null) {
				return cacheDir.getPath();
			}
		}

		return context.getCacheDir().getPath();
	}

	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
			throws IOException {
		final OutputStream out = new BufferedOutputStream(
				editor.newOutputStream(0), 8192);
		try {
			// PNG is lossless, so the quality value 100 has no effect. The stream is closed in
			// finally even when compress throws.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			if (out != null)
				out.close();
		}
	}
}
