package com.bravilin.mcache;

import java.util.concurrent.Callable;

/**
 * A key-value cache.
 * 
 * @param <K>
 *           the type of the keys
 * @param <V>
 *           the type of the values
 */
public interface Cache<K, V> {

   /**
    * Looks up aKey only. To compute and store a missing value, use putIfAbsent instead.
    */
   V get(K aKey);

   /**
    * @return true if the value was stored
    */
   boolean put(K aKey, V aValue);

   /**
    * Evicts every entry.
    */
   void purge();

   /**
    * Returns the cached value, or else calls aCallableForMissingValue and caches its result.
    */
   V putIfAbsent(K aKey, Callable<V> aCallableForMissingValue) throws Exception;
}
