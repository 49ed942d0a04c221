package com.bravilin.utils.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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

import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.service.StandInService;

@RunWith(RobolectricTestRunner.class)
public class ImageManagerTest {

	@Test
	public void anImageIsFetchedOnceThenServedFromTheCache() {
		StandInService.start();
		ImageManager images = ((BmiApplication) RuntimeEnvironment.getApplication()).getImageManager();
		String url = BmiApplication.BMI_SERVICE_URL + "/images/" + UUID.randomUUID() + ".png";
		assertNull(images.get(url, true));
		Bitmap fetched = images.get(url);
		assertEquals(48, fetched.getWidth());
		assertSame(fetched, images.get(url, true));
	}

	@Test
	public void aPurgedMemoryLayerIsRefilledFromDisk() {
		MemoryCache<String, CacheableBitmap> memory = new MemoryCache<String, CacheableBitmap>(8388608);
		DiskCache<CacheableBitmap> disk = new DiskCache<CacheableBitmap>(RuntimeEnvironment.getApplication());
		CompositeCache<String, CacheableBitmap> cache = new CompositeCache<String, CacheableBitmap>(memory, disk);
		cache.put("k", new CacheableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

		cache.purge();
		assertNull(memory.get("k"));
		assertNotNull(cache.get("k"));
		assertNotNull(memory.get("k"));
	}

	@Test
	public void theDiskCacheKeepsKeysApartByCaseAndKeepsABitmap() {
		DiskCache<Serializable> disk = new DiskCache<Serializable>(RuntimeEnvironment.getApplication());
		disk.put("Key", "upper");
		disk.put("key", "lower");
		assertEquals("upper", disk.get("Key"));
		assertEquals("lower", disk.get("key"));
		disk.put("bitmap", new CacheableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertEquals(4, ((CacheableBitmap) disk.get("bitmap")).getBitmap().getWidth());
	}

	@Test
	public void aFailedDownloadIsNotCached() {
		MemoryCache<String, CacheableBitmap> memory = new MemoryCache<String, CacheableBitmap>(8388608);
		assertNull(new ImageManager(RuntimeEnvironment.getApplication()).get("http://127.0.0.1:9/none.png", memory));
		assertNull(memory.get("http://127.0.0.1:9/none.png"));
	}

	@Test
	public void anImageSentWithoutALengthLoadsAndAStalledOneIsGivenUp() throws Exception {
		StandInService.start();
		ImageManager images = ((BmiApplication) RuntimeEnvironment.getApplication()).getImageManager();
		String source = BmiApplication.BMI_SERVICE_URL + "/images/" + UUID.randomUUID() + ".png";
		images.get(source);
		byte[] png = images.getByteArray(source);
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.address", "127.0.0.1"), 0), 0);
		server.createContext("/", exchange -> {
			boolean stall = exchange.getRequestURI().getPath().startsWith("/stalled");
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
			Future<Bitmap> stalled = Executors.newSingleThreadExecutor().submit(() -> images.get(base + "/stalled.png"));
			assertNull(stalled.get(30, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aSynchronizedCachePurgesWhileLocksAreCollectedAndKeysAdded() {
		final SyncronizedCache<String, CacheableBitmap>[] cache = new SyncronizedCache[1];
		cache[0] = new SyncronizedCache<String, CacheableBitmap>(new MemoryCache<String, CacheableBitmap>(8388608) {
			@Override
			public void purge() {
				System.gc();
				cache[0].get("c");
				super.purge();
			}
		});
		cache[0].put("a", new CacheableBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		cache[0].get("b");
		cache[0].purge();
		assertNull(cache[0].get("a"));
	}
}
