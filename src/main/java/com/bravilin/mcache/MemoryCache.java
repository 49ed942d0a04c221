/*
 * Keeps values in a least-recently-used in-memory cache whose capacity is a byte budget taken from
 * each value's getByteSize, not an entry count; get, put and purge pass straight through, and
 * putIfAbsent builds a missing value and stores it.
 */
package com.bravilin.mcache;

import android.support.v4.util.LruCache;

import java.util.concurrent.Callable;

/**
 * Generalized class for creating an in-memory cache.
 * 
 * @param <K>
 *           the type of the keys
 * @param <V>
 *           the type of the values
 */
public class MemoryCache<K, V extends Cacheable> implements Cache<K, V> {
   private LruCache<K, V> mLruCache;


   public MemoryCache(final int aMaxByteSize) {
      mLruCache = new LruCache<K, V>(aMaxByteSize) {
         @Override
         protected int sizeOf(final K aKey, final V aValue) {
            // With a cap of 1000, two values reporting 400 each fit; adding a third evicts the
            // least recently used.
            return aValue.getByteSize();
         }
      };
   }


   @Override
   public V get(final K aKey) {
      return mLruCache.get(aKey);
   }


   @Override
   public boolean put(final K aKey, final V aValue) {
      mLruCache.put(aKey, aValue);
      return true;
   }


   @Override
   public void purge() {
      mLruCache.evictAll();
   }

   @Override
   public V putIfAbsent(final K aKey, final Callable<V> aCallableForMissingValue) throws Exception {
      V cachedValue = this.get(aKey);
      // Get and put are separate calls, so two callers missing one key may both run the callable.
      if (cachedValue == null) {
         cachedValue = aCallableForMissingValue.call();
         this.put(aKey, cachedValue);
      }
      return cachedValue;
   }
}
