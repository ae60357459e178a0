package com.pelvivio.rtp.livepasslibrary.settings.cache;

import java.io.Serializable;

/**
 * Base for Cache Entry.
 */
public class CacheEntry implements Serializable {

    /**
     * Changing this makes entries serialized earlier fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4705668231612182632L;

    /** Version of this CacheEntry. */
    protected int version;

    /**
     * Get  the version of this Cache Entry Object.
     * @return The version of this Cache Entry Object.
     */
    public int getVersion() {
        return version;
    }
}
