package com.bravilin.utils.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.bravilin.mcache.Cache;
import com.bravilin.mcache.CompositeCache;
import com.bravilin.mcache.DiskCache;
import com.bravilin.mcache.MemoryCache;
import com.bravilin.utils.models.CacheableBitmap;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageManager {

    private static final String TAG = ImageManager.class.getSimpleName();

    public static interface ImageManagerContainer {
        ImageManager getImageManager();
    }

    public static class Configuration {
        /**
         * Default sizes are 4 MiB for memory (4 * 1024 * 1024 = 4194304 bytes) and 8 MiB for disk.
         */
        private int memoryCacheSize = 4 * 1024 * 1024;
        private int diskCacheSize = 8 * 1024 * 1024;
        private boolean useLifoNetworkExecutor = false;
        private int numberOfNetworkThreads = 1;

        public int getMemoryCacheSize() {
            return memoryCacheSize;
        }

        public void setMemoryCacheSize(int cacheSize) {
            memoryCacheSize = cacheSize;
        }

        public int getDiskCacheSize() {
            return diskCacheSize;
        }

        public void setDiskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
        }

        public boolean useLifoNetworkExecutor() {
            return useLifoNetworkExecutor;
        }

        public void setUseLifoNetworkExecutor(boolean useLifoNetworkExecutor) {
            this.useLifoNetworkExecutor = useLifoNetworkExecutor;
        }

        public int getNumberOfNetworkThreads() {
            return numberOfNetworkThreads;
        }

        public void setNumberOfNetworkThreads(int numberOfNetworkThreads) {
            this.numberOfNetworkThreads = numberOfNetworkThreads;
        }
    }

    public static interface OnImageReceivedListener {
        public void onReceived(String url, Bitmap result);
    }

    private CompositeCache<String, CacheableBitmap> mDefaultCache;

    // Runs cache lookups off the calling thread.
    private ExecutorService mCacheExecutor = Executors.newCachedThreadPool();
    private ExecutorService mNetworkOperationsExecutor;

    public ImageManager(Context context) {
        this(context, new Configuration());
    }

    public ImageManager(Context context, Configuration configuration) {
        MemoryCache<String, CacheableBitmap> memoryCache
                = new MemoryCache<String, CacheableBitmap>(configuration.getMemoryCacheSize());
        DiskCache<CacheableBitmap> diskCache = new DiskCache<CacheableBitmap>(context);
        diskCache.setMaxCacheSize(configuration.getDiskCacheSize());
        mDefaultCache = new CompositeCache<String, CacheableBitmap>(memoryCache, diskCache);

        if (configuration.useLifoNetworkExecutor()) {
            // A thread count of 1 or less, including zero or negative, falls through to a
            // single-thread executor, so the pool never gets fewer than one thread.
            if (configuration.getNumberOfNetworkThreads() > 1) {
                mNetworkOperationsExecutor = newFixedLifoThreadPool(configuration.getNumberOfNetworkThreads());
            } else {
                mNetworkOperationsExecutor = newSingleThreadLifoExecutor();
            }
        } else {
            if (configuration.getNumberOfNetworkThreads() > 1) {
                mNetworkOperationsExecutor = Executors.newFixedThreadPool(configuration.getNumberOfNetworkThreads());
            } else {
                mNetworkOperationsExecutor = Executors.newSingleThreadExecutor();
            }
        }
    }

    public Bitmap get(String url) {
        return get(url, mDefaultCache, false);
    }

    public Bitmap get(final String url, final boolean shallow) {
        return get(url, mDefaultCache, shallow);
    }

    public Bitmap get(final String url, final Cache<String, CacheableBitmap> cache) {
        return get(url, cache, false);
    }

    public Bitmap get(final String url, final Cache<String, CacheableBitmap> cache, final boolean shallow) {
        Bitmap result = null;
        MemoryCache<String, CacheableBitmap> memoryCache = getMemoryCache(cache);

        if (memoryCache != null) {
            // A hit is only looked for when the cache contains a memory layer, but the lookup goes
            // through the whole cache, so it may also read from disk.
            CacheableBitmap cachedBitmap = cache.get(url);

            if (cachedBitmap != null) {
                result = cachedBitmap.getBitmap();
            }
        }

        if (result == null
                && !shallow) {
            // As in the async path, a failed download yields null, which is not cached. This
            // blocking path also does network I/O on the calling thread.
            byte[] bitmapBytes = retrieve(url);
            if (bitmapBytes != null) {
                CacheableBitmap newCachedBitmap = new CacheableBitmap(bitmapBytes);
                cache.put(url, newCachedBitmap);
                result = newCachedBitmap.getBitmap();
            }
        }

        return result;
    }

    public void preCacheToDisk(final String url) {
        // Index 1 is the DiskCache, matching the constructor order (memory, disk). Changing that
        // order changes what this method writes to.
        Cache<String, CacheableBitmap> diskCache = mDefaultCache.getCaches()[1];
        get(url, diskCache);
    }

    public byte[] getByteArray(final String url) {
        byte[] result = null;
        // This reads only from the existing caches and never fetches, so an image that was never
        // loaded gives null.
        CacheableBitmap cachedBitmap = mDefaultCache.get(url);

        if (cachedBitmap != null) {
            result = cachedBitmap.getByteArray();
        }

        return result;
    }

    public void get(String url, OnImageReceivedListener listener) {
        get(url, mDefaultCache, listener, false);
    }

    public void get(String url, OnImageReceivedListener listener, boolean shallow) {
        get(url, mDefaultCache, listener, shallow);
    }

    public void get(final String url, final Cache<String, CacheableBitmap> cache, final OnImageReceivedListener listener) {
        get(url, cache, listener, false);
    }

    public void get(final String url, final Cache<String, CacheableBitmap> cache, final OnImageReceivedListener listener, final boolean shallow) {
        final Handler handler;

        // The synchronous get does not check for null and would fail on the first cache call
        // instead.
        if (cache == null) {
            throw new IllegalStateException("Cache cannot be null!");
        }

        MemoryCache<String, CacheableBitmap> memoryCache = getMemoryCache(cache);

        if (memoryCache != null) {
            // This shallow lookup only reads the memory layer, so the calling thread never touches
            // disk or network here.
            Bitmap result = get(url, memoryCache, true);

            // If we're here and have a result, then we don't need to go further.
            // Just report the result to the listener.
            if (result != null && listener != null) {
                listener.onReceived(url, result);
                return;
            }
        }

        if (shallow) {
            return;
        }

        // The Handler binds to the calling thread's Looper, so this async get must be called from
        // a thread with a Looper; listener callbacks are posted back to that thread.
        handler = new Handler();
        mCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs the full cache lookup, disk included, off the calling thread; only a miss
                // in every layer goes on to the network executor.
                final CacheableBitmap bitmap = cache.get(url);

                // We found the bitmap somewhere in the cache, so return it now.
                if (bitmap != null) {
                    final Bitmap cachedResult = bitmap.getBitmap();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                                listener.onReceived(url, cachedResult);
                        }
                    });
                    return;
                }

                mNetworkOperationsExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap result = null;
                        byte[] bitmapBytes = retrieve(url);

                        // A failed or empty download yields null, which is not cached, and the
                        // listener then receives a null bitmap.
                        if (bitmapBytes != null) {
                            CacheableBitmap newCachedBitmap = new CacheableBitmap(bitmapBytes);
                            cache.put(url, newCachedBitmap);
                            result = newCachedBitmap.getBitmap();
                        }

                        final Bitmap finalResult = result;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null)
                                    listener.onReceived(url, finalResult);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Adds the specified {@link android.graphics.Bitmap} to the list of caches. It is the responsibility
     * of the user to ensure that the source is a valid URL or address and also that the bitmap
     * that is supplied reflects the image that will be loaded when that URL gets accessed.
     *
     * If there is a possibility that the bitmap will change and a subsequent {@link #get} will be
     * issued, it is recommended that you store that bitmap in the manager using a different <code>source</code>.
     *
     * @param source The source associated with this bitmap.
     * @param bitmap The bitmap to cache.
     */
    public void put(String source, Bitmap bitmap) {
        put(source, bitmap, mDefaultCache);
    }

    public void put(String source, Bitmap bitmap, Cache<String, CacheableBitmap> cache) {
        cache.put(source, new CacheableBitmap(bitmap));
    }

    @SuppressWarnings("unchecked")
    private MemoryCache<String, CacheableBitmap> getMemoryCache(Cache<String, CacheableBitmap> cache) {
        MemoryCache<String, CacheableBitmap> memoryCache = null;

        if (cache instanceof MemoryCache) {
            memoryCache = (MemoryCache<String, CacheableBitmap>)cache;
        } else if (cache instanceof CompositeCache) {
            Cache[] caches = ((CompositeCache<String, CacheableBitmap>)cache).getCaches();

            for (Cache currentCache : caches) {
                if (currentCache instanceof MemoryCache) {
                    memoryCache = (MemoryCache<String, CacheableBitmap>)currentCache;
                    break;
                }
            }
        }

        return memoryCache;
    }

    private byte[] retrieve(String address) {
        final int IO_BUFFER_SIZE = 8 * 1024;
        URL url;
        URLConnection urlConnection;
        InputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        byte[] dataBuffer = null;
        int totalBytesRead;

        try {
            url = new URL(address);
            urlConnection = url.openConnection();
            // The read timeout stops a server that accepts the connection but stalls from
            // blocking this thread indefinitely.
            urlConnection.setConnectTimeout(3000);
            urlConnection.setReadTimeout(10000);

            // Content length is -1 when the server does not send it; such a body is read to its
            // end. A declared length of 0 skips the download and returns null.
            int fileLength = urlConnection.getContentLength();

            if (fileLength > 0) {
                inputStream = urlConnection.getInputStream();
                bufferedInputStream = new BufferedInputStream(inputStream, IO_BUFFER_SIZE);

                // The buffer is sized from the declared length, so a very large one can throw
                // OutOfMemoryError, which is caught below.
                dataBuffer = new byte[fileLength];
                totalBytesRead = 0;
                int bytesRead;

                while ((totalBytesRead < fileLength)) {
                    // This reads from the raw stream, not the buffered wrapper, and loops because
                    // a single read may return fewer bytes than requested.
                    bytesRead = inputStream.read(dataBuffer, totalBytesRead, dataBuffer.length - totalBytesRead);

                    if (bytesRead == -1) {
                        break;
                    }

                    totalBytesRead += bytesRead;
                }

                // A short body throws, is caught by the Throwable handler, and makes the method
                // return null, so a partial image is never returned.
                if (totalBytesRead != fileLength) {
                    throw new IOException(
                            "Only read " + totalBytesRead + " bytes; Expected "
                            + fileLength + " bytes");
                }
            } else if (fileLength < 0) {
                inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                byte[] readBuffer = new byte[IO_BUFFER_SIZE];
                int bytesRead;

                while ((bytesRead = inputStream.read(readBuffer)) != -1) {
                    dataStream.write(readBuffer, 0, bytesRead);
                }

                dataBuffer = dataStream.toByteArray();
            }
        } catch (OutOfMemoryError e) {
            Log.d(TAG, "Ran out of memory.", e);
            dataBuffer = null;
        } catch (UnknownHostException e) {
            dataBuffer = null;
            // Bad url, or host is down.
        } catch (SocketTimeoutException e) {
            dataBuffer = null;
            // Host might be reachable, but we timed out connecting or getting a response.
        } catch (Throwable e) {
            Log.e(TAG, "Could not get remote image : " + e.getClass().getSimpleName(), e);
            dataBuffer = null;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "Error closing stream.", e);
            }
        }

        return dataBuffer;
    }

    private ExecutorService newSingleThreadLifoExecutor() {
        return newFixedLifoThreadPool(1 /* Just one thread */);
    }

    private ExecutorService newFixedLifoThreadPool(int nThreads) {
        // Work is queued with offer(), which this deque routes to the head, so the newest request
        // runs first. Because the pool is fixed (core equals max), the queue is unbounded and
        // offer never fails, so no task is rejected.
        return new ThreadPoolExecutor(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingDeque<Runnable>() {
                    @Override
                    public boolean offer(Runnable e) {
                        // Offer it to the head of the queue
                        return offerFirst(e);
                    }

                    @Override
                    public Runnable remove() {
                        // Take from the head of the queue
                        return removeFirst();
                    }
                });
    }
}
