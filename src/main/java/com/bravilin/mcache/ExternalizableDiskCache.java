package com.bravilin.mcache;

import android.content.Context;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A disk-based Externalizable cache. Stores objects which implement Externalizable in the
 * application's cache directory.
 */
public class ExternalizableDiskCache extends DiskCache<Externalizable> {

    /**
     * Constructor for getting a cache directory for the current application context.
     * 
     * @param aContext
     */
    public ExternalizableDiskCache(Context aContext) {
        super(aContext);
    }

    /**
     * Creates a new cache stored in the given directory.
     * 
     * @param aCacheDirectory
     */
    public ExternalizableDiskCache(String aCacheDirectory) {
        super(aCacheDirectory);
    }

    /**
     * Reads into a caller-supplied template, because Externalizable data can only be restored into
     * an existing instance.
     */
    public Externalizable getExternal(Externalizable template, String key, int ttlMinutes) {
        return super.get(template, key, ttlMinutes);
    }

    @Override
    protected Externalizable read(ObjectInputStream input, Externalizable object) throws IOException, ClassNotFoundException {
        // The object is assumed to be a non-null template. Plain get passes null here, and the
        // resulting exception is handled in get by deleting the file and returning null.
        object.readExternal(input);
        return object;
    }

    @Override
    protected void write(ObjectOutputStream output, Externalizable object) throws IOException {
        // Only the fields written by writeExternal are stored, not the class descriptor, so reads
        // rely on the template being the same type.
        object.writeExternal(output);
    }
}
