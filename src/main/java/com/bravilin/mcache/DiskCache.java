package com.bravilin.mcache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A cache store that can write to disk. Stores objects which implement Serializable in the
 * application's cache directory.
 *
 * @param <T> class which implements Serializable
 */
public class DiskCache<T extends Serializable> implements Cache<String, T> {
    private static final String TEMPORARY_FILE_EXTENSION = ".tmp";

    private static final String TAG = DiskCache.class.getSimpleName();

    /**
     * Locks are keyed by filename and held weakly, so a lock lives only while some thread holds a
     * reference to it; two callers for one key share it only while it is alive. Each lock holds
     * its map key, so the entry is not dropped while the lock is alive.
     */
    private final Map<String, WeakReference<ReentrantLock>> mReadWriteLockMap =
            new WeakHashMap<String, WeakReference<ReentrantLock>>();

    private final File mCacheDirectory;
    /**
     * Default cap of 8 MB, compared against the summed lengths of non-temporary files.
     */
    private int mMaxCacheSize = 8 * 1024 * 1024;
    /**
     * Default TTL of 7200 minutes, which is five days.
     */
    private int mTtlMinutes = 60 * 120;

    public DiskCache(String cacheDirectory) {
        mCacheDirectory = new File(cacheDirectory);
        if (!mCacheDirectory.exists() && !mCacheDirectory.mkdirs()) {
            Log.e(TAG, "Failed to create the cache directory " + mCacheDirectory);
        }
    }

    public DiskCache(Context context) {
        this(context.getCacheDir().getPath());
    }

    public void setMaxCacheSize(int aMaxCacheSize) {
        mMaxCacheSize = aMaxCacheSize;
    }

    public void setTtl(int aMinutes) {
        mTtlMinutes = aMinutes;
    }

    @Override
    public T get(String aKey) {
        return get(null, aKey, mTtlMinutes);
    }

    /**
     * A null key returns the passed object unchanged. The object is handed to read, which may fill
     * it in place, as the Externalizable subclass does.
     */
    protected T get(T object, String aKey, int ttlMinutes) {
        if (aKey == null) {
            return object;
        }

        String filename = getEncodedFilename(aKey);
        Lock threadLock = getThreadLock(filename);
        try {
            threadLock.lock();
            final File cachedFile = new File(mCacheDirectory, filename);
            if (cachedFile.exists()) {
                long lastModified = cachedFile.lastModified();
                // The 1000L literal forces long arithmetic, so a large ttlMinutes does not
                // overflow int. For example, 7200 minutes gives 432,000,000 ms.
                long timeOfExpirationInMillis = lastModified + (ttlMinutes * 60 * 1000L);
                if (System.currentTimeMillis() > timeOfExpirationInMillis) {
                    Log.d(TAG, String.format("Cached file for key %s is expired: lastModified %s, timeOfExpirationInMillis %s",
                            filename, lastModified, timeOfExpirationInMillis));
                    // Expired files are left on disk here; only cleanup later removes them.
                    return null;
                }

                boolean fileHasBeenDeleted = false;
                FileInputStream fileInputStream = null;
                ObjectInputStream objectInputStream = null;
                try {
                    fileInputStream = new FileInputStream(cachedFile);
                    objectInputStream = new ObjectInputStream(fileInputStream);
                    object = read(objectInputStream, object);
                } catch (Throwable throwable) {
                    Log.d(TAG, "Error loading file from cache", throwable);
                    // Any failure to read, including a class mismatch, deletes the file and turns
                    // the read into a miss.
                    fileHasBeenDeleted = true;
                } finally {
                    closeQuietly(fileInputStream);
                    closeQuietly(objectInputStream);
                }

                if (fileHasBeenDeleted) {
                    if (!cachedFile.delete()) {
                        Log.d(TAG, "Error deleting file " + cachedFile);
                    }
                    return null;
                }

                // Touching the file on every hit makes lastModified track last access. This drives
                // both cleanup's LRU order and the TTL, so the TTL runs from the last read, not
                // from the write.
                if (!cachedFile.setLastModified(System.currentTimeMillis())) {
                    Log.e(TAG, "Failed to update last modified on " + cachedFile);
                }
                return object;
            } else {
                return null;
            }
        } finally {
            threadLock.unlock();
        }
    }

    @Override
    public boolean put(String key, T value) {
        if (key == null || value == null) {
            return false;
        }

        // Runs before taking the key lock, so cleanup may evict files while this put is in
        // progress.
        cleanup();

        String filename = getEncodedFilename(key);

        Lock threadLock = getThreadLock(filename);
        boolean fileMoved = false;

        try {
            threadLock.lock();
            File cachedFile = new File(mCacheDirectory, filename);
            File temporaryFile = new File(mCacheDirectory, filename + TEMPORARY_FILE_EXTENSION);

            // Leftover files from an earlier failed write are removed first so the new write
            // starts clean.
            if (temporaryFile.exists()) {
                boolean temporaryFileDeleted = temporaryFile.delete();
                if (!temporaryFileDeleted) {
                    Log.e(TAG, "Couldn't delete " + temporaryFile);
                    return false;
                }
            }

            // The old entry is deleted before the new one is written, so a failed write leaves the
            // key with no cached value.
            if (cachedFile.exists()) {
                boolean fileDeleted = cachedFile.delete();
                if (!fileDeleted) {
                    Log.e(TAG, "Couldn't delete " + cachedFile);
                    return false;
                }
            }

            FileOutputStream fileOutputStream = null;
            ObjectOutputStream objectOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(temporaryFile);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                write(objectOutputStream, value);

                // The data is written to a .tmp file and then renamed, so readers never see a
                // half-written entry. A failed rename returns false and leaves the .tmp file
                // behind.
                fileMoved = temporaryFile.renameTo(cachedFile);
            } catch (Throwable throwable) {
                Log.d(TAG, "Error inserting file into cache", throwable);
            } finally {
                // The object stream is closed first so its buffered bytes are flushed through to
                // the file stream.
                closeQuietly(objectOutputStream);
                closeQuietly(fileOutputStream);
            }

        } finally {
            threadLock.unlock();
        }

        return fileMoved;
    }

    protected T read(ObjectInputStream input, T object) throws IOException, ClassNotFoundException {
        return uncheckedCast(input.readObject());
    }

    protected void write(ObjectOutputStream output, T object) throws IOException {
        output.writeObject(object);
    }

    /**
     * Once the cache directory exceeds the max size, removes the oldest files from it until its
     * total size is <= 50% of the max size.
     */
    private void cleanup() {
        // On a cap of 8 MB, cleanup starts only once usage exceeds 8 MB and then evicts down to 4
        // MB or less.
        if (!mCacheDirectory.exists() || !mCacheDirectory.isDirectory()) {
            return;
        }

        long usedSpace = getUsedSpace(mCacheDirectory);
        if (usedSpace <= mMaxCacheSize) {
            return;
        }

        // Usage is recomputed after each deletion. The loop assumes getLeastRecentlyAccessedFile
        // finds a file while usage is above half the cap, and stops at a file it cannot delete,
        // which would otherwise be picked again on every pass.
        while (usedSpace > mMaxCacheSize / 2) {
            File leastRecentlyAccessedFile = getLeastRecentlyAccessedFile(mCacheDirectory);
            // The lock here is keyed by absolute path, while get and put key their locks by
            // encoded filename, so these are different lock objects.
            final Lock fileLock = getThreadLock(leastRecentlyAccessedFile);
            try {
                fileLock.lock();
                boolean fileDeleted = leastRecentlyAccessedFile.delete();
                if (!fileDeleted) {
                    Log.e(TAG, "Couldn't delete " + leastRecentlyAccessedFile);
                    break;
                }
            } finally {
                fileLock.unlock();
            }

            usedSpace = getUsedSpace(mCacheDirectory);
        }
    }

    /**
     * @param aCacheDirectory
     * @return the least recently accessed cache file or null if there are none
     */
    private File getLeastRecentlyAccessedFile(File aCacheDirectory) {
        File leastRecentlyAccessedFile = null;
        // Temporary files and subdirectories are skipped. Ties keep the first file in listing
        // order.
        for (File file : aCacheDirectory.listFiles()) {
            if (!file.isFile() || isTemporaryFile(file)) {
                continue;
            }

            ReentrantLock fileLock = getThreadLock(file);
            try {
                fileLock.lock();
                if (leastRecentlyAccessedFile == null) {
                    leastRecentlyAccessedFile = file;
                } else {
                    if (file.lastModified() < leastRecentlyAccessedFile.lastModified()) {
                        leastRecentlyAccessedFile = file;
                    }
                }
            } finally {
                fileLock.unlock();
            }
        }

        return leastRecentlyAccessedFile;
    }

    private boolean isTemporaryFile(File file) {
        return file.getAbsolutePath().endsWith(TEMPORARY_FILE_EXTENSION);
    }

    /**
     * @param aFile
     * @return the cumulative size in bytes of all non-temporary entries directly in aFile.
     */
    private long getUsedSpace(File aFile) {
        long size = 0;
        for (File file : aFile.listFiles()) {
            // Subdirectories are counted too, using whatever length the platform reports for them.
            if (isTemporaryFile(file)) {
                continue;
            }

            ReentrantLock fileLock = getThreadLock(file);
            try {
                fileLock.lock();
                size += file.length();
            } finally {
                fileLock.unlock();
            }

        }
        return size;
    }

    private ReentrantLock getThreadLock(File aFile) {
        String filename = aFile.getAbsolutePath();
        return getThreadLock(filename);
    }

    private ReentrantLock getThreadLock(final String key) {
        ReentrantLock lock = null;
        synchronized (mReadWriteLockMap) {
            if (mReadWriteLockMap.get(key) != null) {
                lock = mReadWriteLockMap.get(key).get();
            }
            if (lock == null) {
                // The lock holds the key it is stored under, so the entry lives as long as the
                // lock does, even when callers pass other, equal key strings. An entry whose lock
                // was collected is removed first, so the new entry is stored under this same key.
                lock = new ReentrantLock() {
                    private final String mKey = key;
                };
                mReadWriteLockMap.remove(key);
                mReadWriteLockMap.put(key, new WeakReference<ReentrantLock>(lock));
            }
        }
        return lock;
    }

    /**
     * The key is URL-encoded, reversed, then ROT13'd. Letter case is kept, so keys differing only
     * in letter case map to different files.
     */
    public static String getEncodedFilename(String aFilename) {
        try {
            String encoded = URLEncoder.encode(aFilename, "UTF-8");
            StringBuilder reversedEncodedFileName = new StringBuilder(encoded);
            reversedEncodedFileName.reverse();
            // Return ROT13 version of the transformed filename
            return rot13(reversedEncodedFileName.toString());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this line is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * Obfuscates (not encrypts) the keys so that they aren't all in an easy to read text format on
     * disk.
     */
    private static String rot13(String aInput) {
        StringBuilder sb = new StringBuilder(aInput.length());
        for (int i = 0; i < aInput.length(); i++) {
            char c = aInput.charAt(i);
            // Only ASCII letters are rotated; digits, '%', '.', '*' and the other encoded
            // characters pass through unchanged.
            if (c >= 'a' && c <= 'm')
                c += 13;
            else if (c >= 'A' && c <= 'M')
                c += 13;
            else if (c >= 'n' && c <= 'z')
                c -= 13;
            else if (c >= 'N' && c <= 'Z')
                c -= 13;
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * A hack because we cannot use T.class with ObjectInputStream.readObject(); we need to return T here at some points
     * where the types know it's safe.
     */
    private <T> T uncheckedCast(Object aObject) {
        return (T) aObject;
    }

    // closes the stream, ignoring any IOException
    private void closeQuietly(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    // closes the stream, ignoring any IOException
    private void closeQuietly(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public void purge() {

    }

    @Override
    public T putIfAbsent(String aKey, Callable<T> aCallableForMissingValue) throws Exception {
        T cachedValue = this.get(aKey);
        if (cachedValue == null) {
            cachedValue = aCallableForMissingValue.call();
            put(aKey, cachedValue);
        }

        return cachedValue;
    }
}
