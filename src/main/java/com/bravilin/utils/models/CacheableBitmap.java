package com.bravilin.utils.models;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bravilin.mcache.Cacheable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Used to store {@link Bitmap} objects in a cache.
 * 
 */
public class CacheableBitmap implements Cacheable {
	
	private final static String TAG = CacheableBitmap.class.getSimpleName();
	
	/**
	 * Transient because Bitmap is not serializable; custom writeObject stores only the byte array,
	 * so this is rebuilt lazily by getBitmap.
	 */
	private transient Bitmap mBitmap;

	private transient byte[] mByteArray;
	
	/**
	 * Create a new CacheableBitmap with the provided Bitmap
	 * @param raw {@link Bitmap} to be stored and cached
	 */
	public CacheableBitmap(final Bitmap raw) {
	    mBitmap = raw;
	}
	
	/**
	 * Create a new CacheableBitmap out of a byte array
	 * @param raw byte array to be converted to Bitmap and stored in cache
	 */
	public CacheableBitmap(final byte[] raw) {
	    mByteArray = raw;
	}
	
	/**
	 * @return {@link Bitmap} stored in this CacheableBitmap
	 */
	public Bitmap getBitmap() {
	    
	    if (mBitmap != null) {
	        return mBitmap;
	    }
	    
	    // In the case that a byte array was given instead,
        // decode the byte array back into a Bitmap
        if (mByteArray != null) {
            // On OutOfMemoryError the bitmap stays null and null is returned; a later call retries
            // the decode.
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
                mBitmap = BitmapFactory.decodeByteArray(mByteArray, 0, mByteArray.length, options);
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "We ran out of memory while decoding a Bitmap (Code #1)");
                System.gc();
            }
        }
        
        return mBitmap;
	    
	}
	
	
	public byte[] getByteArray() {
	    
	    if (mByteArray != null) {
	        return mByteArray;
	    }
	    
	    if (mBitmap != null) {
	        try {
	            ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	        // PNG is lossless, so the quality argument of 0 is ignored and the bytes keep
    	        // every pixel.
    	        mBitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
    	        mByteArray = stream.toByteArray();
	        } catch (OutOfMemoryError e) {
	            Log.d(TAG, "We ran out of memory while compressing a Bitmap (Code #2)");
	            System.gc();
	        }
	    }
        
        return mByteArray;
	    
	}
	
	/**
	 * Gets the size of the Bitmap in Bytes
	 * @return size of the Bitmap in bytes
	 */
	@Override
	public int getByteSize() {
	    
	    Bitmap bitmap = getBitmap();
	    if (bitmap != null) {
	        // Stride times height counts the decoded pixel memory, e.g. 100 rows of 400 bytes give
	        // 40000; calling this may decode the bitmap as a side effect.
	        return bitmap.getRowBytes() * bitmap.getHeight();
	    } else {
	        return 0;
	    }
	    
	}


    
    // Only the byte array is serialized; the Bitmap is decoded again on demand
    private void writeObject(ObjectOutputStream oos) throws IOException {
        // A bitmap-only instance is compressed here by getByteArray, so its image is written too.
        oos.writeObject(getByteArray());
    }

    private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
        mByteArray = (byte[])ois.readObject();
    }
    
}
