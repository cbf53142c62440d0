package com.zentetix.framework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Two-level bitmap cache keyed by URL: a memory cache that evicts the least recently used bitmaps
 * once their total size passes its limit, and an optional disk cache with one file per URL (named
 * by the URL's MD5) in the disk cache location. Built with BitmapLruCache.Builder.
 */
public class BitmapLruCache {

	private final Resources mResources;
	private final LruCache<String, CacheableBitmapDrawable> mMemoryCache;
	private final File mDiskCacheLocation;
	private final File mTempDir;
	private final RecyclePolicy mRecyclePolicy = RecyclePolicy.PRE_HONEYCOMB_ONLY;

	private BitmapLruCache(Context context, int memoryCacheMaxSize, File diskCacheLocation) {
		mResources = context.getResources();
		mTempDir = context.getCacheDir();
		mDiskCacheLocation = diskCacheLocation;
		if (memoryCacheMaxSize > 0) {
			mMemoryCache = new LruCache<String, CacheableBitmapDrawable>(memoryCacheMaxSize) {
				@Override
				protected int sizeOf(String key, CacheableBitmapDrawable value) {
					return value.getBitmap().getByteCount();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, CacheableBitmapDrawable oldValue,
						CacheableBitmapDrawable newValue) {
					oldValue.setCached(false);
				}
			};
		} else {
			mMemoryCache = null;
		}
	}

	/**
	 * From memory, else from disk (then kept in memory too). Null when neither holds the URL.
	 */
	public CacheableBitmapDrawable get(String url, BitmapFactory.Options decodeOpts) {
		CacheableBitmapDrawable result = getFromMemoryCache(url);
		if (result == null && mDiskCacheLocation != null) {
			File file = getDiskCacheFile(url);
			if (file.exists()) {
				result = decode(url, file, decodeOpts);
			}
		}
		return result;
	}

	public CacheableBitmapDrawable getFromMemoryCache(String url) {
		return mMemoryCache != null ? mMemoryCache.get(url) : null;
	}

	/**
	 * Reads the stream to its end (without closing it), stores the bytes on disk and the decoded
	 * bitmap in memory. Null when the bytes cannot be read or decoded.
	 */
	public CacheableBitmapDrawable put(String url, InputStream inputStream, BitmapFactory.Options decodeOpts) {
		File tmp = null;
		try {
			tmp = File.createTempFile("bitmapcache_", null, mDiskCacheLocation != null ? mDiskCacheLocation : mTempDir);
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				IOUtils.copy(inputStream, out);
			} finally {
				out.close();
			}
			CacheableBitmapDrawable result = decode(url, tmp, decodeOpts);
			if (result != null && mDiskCacheLocation != null && tmp.renameTo(getDiskCacheFile(url))) {
				tmp = null;
			}
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	public void remove(String url) {
		if (mMemoryCache != null) {
			mMemoryCache.remove(url);
		}
		if (mDiskCacheLocation != null) {
			getDiskCacheFile(url).delete();
		}
	}

	private CacheableBitmapDrawable decode(String url, File file, BitmapFactory.Options decodeOpts) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decodeOpts);
		if (bitmap == null) {
			return null;
		}
		CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(url, mResources, bitmap, mRecyclePolicy);
		if (mMemoryCache != null) {
			drawable.setCached(true);
			mMemoryCache.put(url, drawable);
		}
		return drawable;
	}

	private File getDiskCacheFile(String url) {
		return new File(mDiskCacheLocation, Md5Encoder.encode(url));
	}

	public static final class Builder {

		private static final int DEFAULT_MEM_CACHE_MAX_SIZE = 3 * 1024 * 1024;
		private static final float DEFAULT_MEM_CACHE_HEAP_PERCENTAGE = 1f / 8;

		private final Context mContext;
		private boolean mMemoryCacheEnabled = true;
		private int mMemoryCacheMaxSize = DEFAULT_MEM_CACHE_MAX_SIZE;
		private boolean mDiskCacheEnabled = false;
		private File mDiskCacheLocation;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setMemoryCacheEnabled(boolean enabled) {
			mMemoryCacheEnabled = enabled;
			return this;
		}

		/**
		 * Sets the memory cache limit to an eighth of the heap (3 MB unless this is called).
		 */
		public Builder setMemoryCacheMaxSizeUsingHeapSize() {
			mMemoryCacheMaxSize = Math.round(Runtime.getRuntime().maxMemory() * DEFAULT_MEM_CACHE_HEAP_PERCENTAGE);
			return this;
		}

		public Builder setDiskCacheEnabled(boolean enabled) {
			mDiskCacheEnabled = enabled;
			return this;
		}

		public Builder setDiskCacheLocation(File location) {
			mDiskCacheLocation = location;
			return this;
		}

		/**
		 * The disk cache is used only when enabled and given a location, which is created if
		 * needed.
		 */
		public BitmapLruCache build() {
			File diskCacheLocation = null;
			if (mDiskCacheEnabled && mDiskCacheLocation != null
					&& (mDiskCacheLocation.isDirectory() || mDiskCacheLocation.mkdirs())) {
				diskCacheLocation = mDiskCacheLocation;
			}
			return new BitmapLruCache(mContext, mMemoryCacheEnabled ? mMemoryCacheMaxSize : 0, diskCacheLocation);
		}
	}
}
