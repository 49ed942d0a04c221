/*
 * Tests the image layer under Robolectric: the application's ImageManager fetching images over
 * HTTP and keeping them, and the MemoryCache, DiskCache, CompositeCache and SyncronizedCache
 * classes that hold them. The first tests fetch from the service started by StandInService, or
 * from a JDK HttpServer that either streams a body with no declared length or declares a length
 * and then sends nothing. The last two tests override a cache's own get or read hook so that it
 * calls back into the same cache from a second thread while the first thread is still inside,
 * forcing garbage collection in between. They then check that purge completes and that at most one
 * thread is inside a key at a time.
 */
package com.bravilin.utils.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bravilin.mcache.CompositeCache;
import com.bravilin.mcache.DiskCache;
import com.bravilin.mcache.MemoryCache;
import com.bravilin.mcache.SyncronizedCache;
import com.bravilin.utils.models.CacheableBitmap;
import com.talbetix.android.onlineservices.BmiApplication;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import standin.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	@Test
	public void anImageIsFetchedOnceThenServedFromTheCache() {
		StandInService.start();
		ImageManager images = ((BmiApplication) RuntimeEnvironment.getApplication()).getImageManager();
		// A random UUID in the path gives a URL that nothing can have cached yet, so the
		// cache-only lookup below has to miss.
		String url = BmiApplication.BMI_SERVICE_URL + "/images/" + UUID.randomUUID() + ".png";
		// With true as second argument the lookup returns null before any fetch, and after the
		// fetch it returns the very same instance, so the flag confines the call to what is
		// already held.
		assertNull(images.get(url, true));
		Bitmap fetched = images.get(url);
		assertEquals(48, fetched.getWidth());
		// assertSame rather than equality: the second lookup must hand back the Bitmap object
		// fetched above, not a newly decoded one.
		assertSame(fetched, images.get(url, true));
	}

	@Test
	public void aPurgedMemoryLayerIsRefilledFromDisk() {
		MemoryCache<String, CacheableBitmap> memory = new MemoryCache<String, CacheableBitmap>(8388608);
		DiskCache<CacheableBitmap> disk = new DiskCache<CacheableBitmap>(RuntimeEnvironment.getApplication());
		CompositeCache<String, CacheableBitmap> cache = new CompositeCache<String, CacheableBitmap>(memory, disk);
		cache.put("k", new CacheableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

		// purge clears the memory layer only; the entry must then come back from the disk layer,
		// and the composite get must copy it into memory again.
		cache.purge();
		assertNull(memory.get("k"));
		assertNotNull(cache.get("k"));
		assertNotNull(memory.get("k"));
	}

	@Test
	public void theDiskCacheKeepsKeysApartByCaseAndKeepsABitmap() {
		DiskCache<Serializable> disk = new DiskCache<Serializable>(RuntimeEnvironment.getApplication());
		// These two keys differ only in case, so each must map to its own file; if the encoded
		// file names collided, both reads would return "lower".
		disk.put("Key", "upper");
		disk.put("key", "lower");
		assertEquals("upper", disk.get("Key"));
		assertEquals("lower", disk.get("key"));
		// The entry's file sits directly in the application's cache directory, named by
		// DiskCache.getEncodedFilename.
		assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), DiskCache.getEncodedFilename("Key")).exists());
		// A CacheableBitmap must survive the serialized write and read with its pixel size intact:
		// 4 in, 4 out.
		disk.put("bitmap", new CacheableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertEquals(4, ((CacheableBitmap) disk.get("bitmap")).getBitmap().getWidth());
	}

	@Test
	public void aFailedDownloadIsNotCached() {
		MemoryCache<String, CacheableBitmap> memory = new MemoryCache<String, CacheableBitmap>(8388608);
		// Nothing answers on this loopback port, so the fetch fails; get returns null and must
		// leave no entry in the memory cache it was handed.
		assertNull(new ImageManager(RuntimeEnvironment.getApplication()).get("http://127.0.0.1:9/none.png", memory));
		assertNull(memory.get("http://127.0.0.1:9/none.png"));
	}

	@Test
	public void anImageSentWithoutALengthLoadsAndAStalledOneIsGivenUp() throws Exception {
		StandInService.start();
		ImageManager images = ((BmiApplication) RuntimeEnvironment.getApplication()).getImageManager();
		String source = BmiApplication.BMI_SERVICE_URL + "/images/" + UUID.randomUUID() + ".png";
		images.get(source);
		// The PNG bytes fetched above become the body the local HttpServer sends, so both paths
		// below serve a real 48-pixel-wide image.
		byte[] png = images.getByteArray(source);
		// Port 0 lets the system pick a free port; the standin.address system property can
		// override the bind address, which otherwise defaults to loopback.
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			boolean stall = exchange.getRequestURI().getPath().startsWith("/stalled");
			// For the JDK HttpServer, a length of 0 means a chunked body of unknown size, while a
			// positive length fixes Content-Length; the stalled path declares the full size but
			// writes nothing and never closes the exchange.
			exchange.sendResponseHeaders(200, stall ? png.length : 0);
			if (!stall) {
				exchange.getResponseBody().write(png);
				exchange.close();
			}
		});
		server.start();
		String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
		try {
			assertEquals(48, images.get(base + "/chunked.png").getWidth());
			// The stalled fetch runs on its own thread so that a hang shows up as a
			// TimeoutException after 30 seconds instead of blocking the test; ImageManager must
			// give up on its own and return null within that time.
			Future<Bitmap> stalled = Executors.newSingleThreadExecutor().submit(() -> images.get(base + "/stalled.png"));
			assertNull(stalled.get(30, TimeUnit.SECONDS));
		} finally {
			// stop(0) closes at once, which also drops the exchange that was left hanging.
			server.stop(0);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSynchronizedCachePurgesWhileLocksAreCollectedAndKeysAdded() throws Exception {
		// One-element arrays let the lambda and the anonymous subclass refer to the cache before
		// it has been assigned.
		final SyncronizedCache<String, CacheableBitmap>[] cache = new SyncronizedCache[1];
		final FutureTask<Void> purge = new FutureTask<Void>(() -> { cache[0].purge(); return null; });
		final Thread purging = new Thread(purge);
		cache[0] = new SyncronizedCache<String, CacheableBitmap>(new MemoryCache<String, CacheableBitmap>(8388608) {
			@Override
			public CacheableBitmap get(String aKey) {
				// On "hold" this thread starts the purge, spins until the purging thread has
				// finished or is WAITING, then asks the wrapper for a fresh key while the purge is
				// still pending.
				if (aKey.equals("hold")) {
					purging.start();
					while (purging.isAlive() && purging.getState() != Thread.State.WAITING) {
						Thread.yield();
					}
					cache[0].get("new");
				}
				return super.get(aKey);
			}

			@Override
			public void purge() {
				// Garbage is collected first, so that per-key lock objects no longer referenced
				// may be cleared while the purge runs.
				System.gc();
				super.purge();
			}
		});
		// The five plain keys leave entries behind before "hold" sets off the interleaving.
		for (String key : new String[] {"a", "b", "c", "d", "e", "hold"}) {
			cache[0].get(key);
		}
		// get waits for the purge and rethrows anything it threw; if purge and the pending get
		// blocked each other, the test would hang here.
		purge.get();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aKeyLetsOneThreadAtATimeInAfterItsFirstKeyObjectIsCollected() {
		// Index 0 counts calls, index 1 the threads inside right now, and index 2 the most that
		// were ever inside at once.
		final AtomicInteger[] memoryCounts = {new AtomicInteger(), new AtomicInteger(), new AtomicInteger()};
		final SyncronizedCache<String, CacheableBitmap>[] cache = new SyncronizedCache[1];
		cache[0] = new SyncronizedCache<String, CacheableBitmap>(new MemoryCache<String, CacheableBitmap>(8388608) {
			@Override
			public CacheableBitmap get(String aKey) {
				// new String("k") gives an equal but distinct key object each time, so per-key
				// locking must match by equality, and the key objects from earlier calls can be
				// collected.
				enter(memoryCounts, () -> cache[0].get(new String("k")));
				return super.get(aKey);
			}
		});
		// The second call is the one that starts another thread on "k" and parks; if the lock
		// holds, that thread waits until this one leaves, so index 2 stays at 1.
		cache[0].get(new String("k"));
		cache[0].get(new String("k"));

		final AtomicInteger[] diskCounts = {new AtomicInteger(), new AtomicInteger(), new AtomicInteger()};
		final DiskCache<Serializable>[] disk = new DiskCache[1];
		disk[0] = new DiskCache<Serializable>(RuntimeEnvironment.getApplication()) {
			@Override
			protected Serializable read(ObjectInputStream input, Serializable object) throws IOException, ClassNotFoundException {
				enter(diskCounts, () -> disk[0].get("k"));
				return super.read(input, object);
			}
		};
		// put writes the file; the reads that follow go through read, and the second one repeats
		// the same interleaving on the disk layer.
		disk[0].put("k", "v");
		disk[0].get("k");
		disk[0].get("k");
		assertEquals(1, memoryCounts[2].get());
		assertEquals(1, diskCounts[2].get());
	}

	/**
	 * Counts calls, threads inside and the most inside at once; the second call collects garbage
	 * and sends another thread to the same key while this one is inside.
	 */
	private static void enter(AtomicInteger[] counts, Runnable other) {
		// Records the new number of threads inside, then raises the running maximum to it if it is
		// higher.
		counts[2].accumulateAndGet(counts[1].incrementAndGet(), Math::max);
		// Only the second call branches; the third call comes from the spawned thread and falls
		// straight through, so no further threads are started.
		if (counts[0].incrementAndGet() == 2) {
			System.gc();
			new Thread(other).start();
			// Holds this thread inside for up to one second, giving the other thread time to try
			// to enter; parkNanos may also return early.
			LockSupport.parkNanos(1000000000L);
		}
		counts[1].decrementAndGet();
	}
}
