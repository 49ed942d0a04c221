package com.bravilin.utils.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.bravilin.mcache.CompositeCache;
import com.bravilin.mcache.DiskCache;
import com.bravilin.mcache.MemoryCache;
import com.bravilin.utils.models.CacheableBitmap;
import com.talbetix.android.onlineservices.BmiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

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
}
