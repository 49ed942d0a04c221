package com.bravilin.mcache;

import java.util.concurrent.Callable;

/**
 * Generalized class for creating a cascading set of caches.
 * 
 * Cache hits in a later cache also cause puts into the earlier caches of the hierarchy.
 * 
 * @param <K>
 *           the type of the keys
 * @param <V>
 *           the type of the values
 */
public class CompositeCache<K, V extends Cacheable> implements Cache<K, V> {
   /**
    * Searched in index order; index 0 is consulted first and receives back-fills from hits in
    * later caches.
    */
   private Cache<K, V>[] mCacheArray;


   /**
    * @param aCaches
    *           the caches in search order
    */
   public CompositeCache(final Cache<K, V>... aCaches) {
      // The varargs array is kept as passed, so changes the caller makes to it later change the
      // search order.
      mCacheArray = aCaches;
   }


   /**
    * @return the caches composed by this cache
    */
   public Cache<K, V>[] getCaches() {
      return mCacheArray;
   }


   @Override
   public V get(final K aKey) {
      V value = null;

      // check with each of the caches consecutively, and if we
      // find it in a later cache, push it back to any earlier caches
      for (int i = 0; i < mCacheArray.length; i++) {
         value = mCacheArray[i].get(aKey);
         if (value == null) {
            continue;
         }

         // Only caches before the hit are refilled; caches after it are left untouched.
         for (int j = 0; j < i; j++) {
            mCacheArray[j].put(aKey, value);
         }

         return value;
      }

      // Reached on a miss in every cache, including when no caches were given.
      return null;
   }


   @Override
   public boolean put(final K aKey, final V aValue) {
      // put in every cache
      for (Cache<K, V> cache : mCacheArray) {
         cache.put(aKey, aValue);
      }
      // Always reports success, whatever the individual caches return.
      return true;
   }


   @Override
   public void purge() {
      for (Cache<K, V> cache : mCacheArray) {
         cache.purge();
      }
   }


   @Override
   public V putIfAbsent(final K aKey, final Callable<V> aCallableForMissingValue) throws Exception {
      // A null from the callable is still passed to put, so each cache decides how to treat a null
      // value.
      V cachedValue = this.get(aKey);
      if (cachedValue == null) {
         cachedValue = aCallableForMissingValue.call();
         this.put(aKey, cachedValue);
      }
      return cachedValue;
   }
}
