/*
 * Stores bitmaps on disk in a DiskLruCache, compressed with a chosen format and quality. The
 * directory is on external storage when that is mounted or built in, and under the app's internal
 * cache otherwise. One shared instance comes from getInstance. init must run before put,
 * getBitmap, containsKey, clearCache or getCacheFolder, because each of them uses the cache opened
 * there. Each key maps to a single stored value, read and written at index 0.
 */
package com.zalrodor.components.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskImageCache {
	
	private static final String TAG = "DiskImageCache";
	
	/**
	 * The shared instance, created lazily by getInstance.
	 */
	private static DiskImageCache cache = null;
	
	private static final int APP_VERSION = 1;
	/**
	 * One value per key, which is why every read and write uses index 0.
	 */
	private static final int VALUE_COUNT = 1;
	public static final int IO_BUFFER_SIZE = 8 * 1024;
	
    private DiskLruCache mDiskCache;
    /**
     * Defaults used until init replaces them: JPEG at quality 70.
     */
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private int mCompressQuality = 70;
    
    
    public static DiskImageCache getInstance(){
    	if(cache == null){
    		cache = new DiskImageCache();
    	}
    	return cache;
    }
    
	/**
	 * FROYO is API level 8, the first level where Context.getExternalCacheDir exists.
	 */
	private static boolean hasExternalCacheDir() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    private static File getExternalCacheDir(Context context) {
        if (hasExternalCacheDir()) {
            return context.getExternalCacheDir();
        }
        // Before Froyo we need to construct the external cache dir ourselves
        final String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
    }
    
	/**
	 * Example: with external storage mounted and uniqueName "thumbs", the result is the external
	 * cache path followed by a separator and "thumbs".
	 */
	private File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !isExternalStorageRemovable() ? getExternalCacheDir(context).getPath() :
                        context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    private static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

	
	public void init(Context context, String uniqueName, int diskCacheSize,
            Bitmap.CompressFormat compressFormat, int quality){
		 try {
			// Opens the cache only once, so later calls do nothing even with a different size,
			// format or quality. On an IOException the cache stays null and the error is only
			// printed.
			if(mDiskCache == null)
			 {
			     mDiskCache = DiskLruCache.open(getDiskCacheDir(context, uniqueName), APP_VERSION, VALUE_COUNT, diskCacheSize);
			     mCompressFormat = compressFormat;
			     mCompressQuality = quality;
			 }
			} catch (IOException e) {
		        e.printStackTrace();
		        }
	}
	
	public void put(String key, Bitmap bitmap){

	    DiskLruCache.Editor editor = null;
	    try {
	    	
	        editor = mDiskCache.edit(key);
	        // DiskLruCache returns null when another edit of the same key is in progress, and the
	        // image is then simply not stored.
	        if (editor == null) {
	            return;
	        }

	        // If compress reports failure, the edit is aborted so no partial entry becomes
	        // readable.
	        if(writeBitmapToFile(bitmap, editor))      
	        {   
	            mDiskCache.flush();
	            editor.commit();
	        } else {
	            editor.abort();
	        }
	        
	    } catch (IOException e) {
	        try {
	        	
	            if (editor != null) {
	            	
	                editor.abort();
	            }
	        } catch (IOException ignored) {
	        }
	    }
	}
	
	private boolean writeBitmapToFile(Bitmap bitmap, DiskLruCache.Editor editor)
            throws IOException {        
		OutputStream out=null;
		try{
			out= new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			return bitmap.compress(mCompressFormat, mCompressQuality, out);
		}finally{
			// Closing the buffered stream flushes its last bytes into the editor's stream before
			// commit or abort.
			if(out!=null){
				out.close();
			}
		}
	}
	
	 public void clearCache() {
	        try {
	            // Removes every entry along with the cache directory, then reopens an empty cache.
	            final File dir = mDiskCache.getDirectory();
	            final long maxSize = mDiskCache.getMaxSize();
	            mDiskCache.delete();
	            // Reopens at the same directory and size. If that fails the field is left null,
	            // and a later init call will open it again.
	            mDiskCache = DiskLruCache.open(dir, APP_VERSION, VALUE_COUNT, maxSize);
	        } catch (IOException e) {
	            mDiskCache = null;
	            e.printStackTrace();
	        }
	    }
	    
	 public File getCacheFolder(){
		 return mDiskCache.getDirectory();
	 }
	

	 public boolean containsKey(String key){
		    boolean contained = false;
		    DiskLruCache.Snapshot snapshot = null;
		    try {
		        // The snapshot holds open files, so it is closed in finally whether or not the key
		        // exists.
		        snapshot = mDiskCache.get(key);
		        contained = (snapshot != null);
		        
		    } catch (IOException e) {
		        e.printStackTrace();
		    }finally {
	            if (snapshot != null) {
	                snapshot.close();
	            }
	        }

		    return contained;
		    
		}
	 
	 
	 /**
	  * Returns null on a miss, on an IOException, or when BitmapFactory cannot decode the stored
	  * bytes.
	  */
	 public Bitmap getBitmap(String key){
		 Bitmap bitmap = null;
		 DiskLruCache.Snapshot snapshot = null;
		 try {
			snapshot = mDiskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			
			final InputStream in = snapshot.getInputStream(0);
			if (in != null) {
				final BufferedInputStream buffIn =
	                    new BufferedInputStream(in, IO_BUFFER_SIZE);
	            bitmap = BitmapFactory.decodeStream(buffIn);
			
			}	
		}catch(IOException e){
			e.printStackTrace();
		}finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }	
		return bitmap;
	 }
    
}
