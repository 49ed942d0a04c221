package com.bravilin.mcache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Generalized class for creating a synchronized cache.
 * 
 * Used to control access to caches which otherwise are not synchronous.
 * 
 * @param <K>
 *           the type of the keys
 * @param <V>
 *           the type of the values
 */
public class SyncronizedCache<K, V> implements Cache<K, V> {
   private Cache<K, V> mCache;
   /**
    * Per-key locks are held weakly, so locking is only per key. Operations on different keys, and
    * putIfAbsent's get-then-put pair, are not atomic with respect to each other. Each lock holds its
    * map key, so the entry is not dropped while the lock is alive.
    */
   private final Map<K, WeakReference<ReentrantLock>> mReadWriteLockMap = new WeakHashMap<K, WeakReference<ReentrantLock>>();


   public SyncronizedCache(final Cache<K, V> aCache) {
      mCache = aCache;
   }


   @Override
   public V get(final K aKey) {
      final Lock threadLock = getThreadLock(aKey);
      try {
         threadLock.lock();
         return mCache.get(aKey);
      } finally {
         threadLock.unlock();
      }
   }


   @Override
   public boolean put(final K aKey, final V aValue) {
      final Lock threadLock = getThreadLock(aKey);
      try {
         threadLock.lock();
         return mCache.put(aKey, aValue);
      } finally {
         threadLock.unlock();
      }
   }


   @Override
   public void purge() {
      // This covers only keys whose lock entries still exist. New keys can enter while it runs,
      // so the keys are copied under the map's monitor before they are iterated.
      final Set<K> keys;
      synchronized (mReadWriteLockMap) {
         keys = new HashSet<K>(mReadWriteLockMap.keySet());
      }
      // The locks taken are kept here, so they are not collected before they are unlocked.
      final List<Lock> locks = new ArrayList<Lock>();
      try {
         for (K key : keys) {
            final Lock threadLock = getThreadLock(key);
            threadLock.lock();
            locks.add(threadLock);
         }

         mCache.purge();
      } finally {
         for (Lock threadLock : locks) {
            threadLock.unlock();
         }
      }
   }


   private ReentrantLock getThreadLock(final K aKey) {
      ReentrantLock lock = null;

      synchronized (mReadWriteLockMap) {

         if (mReadWriteLockMap.get(aKey) != null) {
            lock = mReadWriteLockMap.get(aKey).get();
         }

         if (lock == null) {
            // The lock holds the key it is stored under, so the entry lives as long as the lock
            // does, even when callers pass other, equal keys. An entry whose lock was collected is
            // removed first, so the new entry is stored under this same key object.
            lock = new ReentrantLock() {
               private final K mKey = aKey;
            };
            mReadWriteLockMap.remove(aKey);
            mReadWriteLockMap.put(aKey, new WeakReference<ReentrantLock>(lock));
         }
      }

      return lock;
   }


   @Override
   public V putIfAbsent(final K aKey, final Callable<V> aCallableForMissingValue) throws Exception {
      V cachedValue = this.get(aKey);
      if (cachedValue == null) {
         cachedValue = aCallableForMissingValue.call();
         this.put(aKey, cachedValue);
      }
      return cachedValue;
   }
}
