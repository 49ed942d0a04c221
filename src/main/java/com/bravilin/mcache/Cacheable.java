package com.bravilin.mcache;

import java.io.Serializable;

/**
 * A value that can be held by a cache: it reports its size and can be serialized to disk.
 */
public interface Cacheable extends Serializable {

   /**
    * @return the size of this value in bytes
    */
   int getByteSize();
}
