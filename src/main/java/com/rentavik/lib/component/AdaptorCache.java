package com.rentavik.lib.component;

import com.rentavik.lib.util.LoggerExt;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache of adaptors in memory. The in-memory cache is a way for the view to
 * maintain state across rotations, destruction of views and basically anything
 * else that can cause a RentavikView to get recreated.
 *
 */
public final class AdaptorCache {
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Cache of adaptor caches. The key is the RentavikView ID and the value is the
     * underlying cache.
     */
    private static final Map<String, AdaptorCache> GLOBAL_ADAPTOR_CACHE = new HashMap<String, AdaptorCache>();

    private final String mLogTag;
    private final String mRentavikViewId;

    /**
     * Keeps instances of {@link IRentavikAdaptor} for currently attached RentavikView
     * and its ad networks components.
     */
    private final Map<String, SoftReference<IRentavikAdaptor>> mCache = new HashMap<String, SoftReference<IRentavikAdaptor>>();

    /**
     * Cache constructor.
     *
     * @param rentavikViewId ID of RentavikView for current cache.
     */
    private AdaptorCache(String rentavikViewId) {
        mRentavikViewId = rentavikViewId;
        mLogTag = "Adaptor cache " + mRentavikViewId;
    }

    /**
     * Get cache or creates one if was not exist.
     *
     * @param rentavikViewId ID of RentavikView cache will associated with.
     * @return an instance of the adaptor cache.
     */
    public static AdaptorCache get(String rentavikViewId) {
        // There is one cache per view ID, and the same ID returns the same instance until
        // clearCache() removes it.
        AdaptorCache cache = GLOBAL_ADAPTOR_CACHE.get(rentavikViewId);
        if (cache == null) {
            cache = new AdaptorCache(rentavikViewId);
            GLOBAL_ADAPTOR_CACHE.put(rentavikViewId, cache);
        }
        return cache;
    }

    /**
     * Returns an adaptor associated with the supplied adapter name.
     *
     * @param adapterName name of the adapter
     * @return the adaptor associated with the adapter name
     */
    IRentavikAdaptor getAdaptor(String adapterName) {
        final SoftReference<IRentavikAdaptor> adaptor = mCache.get(adapterName);
        // Entries are soft references, so the collector may reclaim an adaptor under memory
        // pressure and this returns null even after putAdaptor(). Null also means the name was
        // never stored.
        return (adaptor != null) ? adaptor.get() : null;
    }


    /**
     * Stores an adaptor under a reference unique to the owning view and the adapter
     * name.
     *
     * @param adapterName name of the adapter
     * @param adaptor the adaptor to store
     */
    void putAdaptor(String adapterName, IRentavikAdaptor adaptor) {
        // Replaces any earlier entry for the name without destroying the adaptor it held.
        mCache.put(adapterName, new SoftReference<IRentavikAdaptor>(adaptor));
    }

    /**
     * Removes all adapters from cache. If RentavikView still in use
     * a changes made here will affect to all below lying components of this
     * RentavikView and may be it will unable to work properly.
     */
    public void clearCache() {
        LOG.logDebug(mLogTag, "Clearing cache...");
        for (Map.Entry<String, SoftReference<IRentavikAdaptor>> entry : mCache.entrySet()) {
            IRentavikAdaptor adaptor = entry.getValue().get();
            if (adaptor != null) {
                LOG.logDebug(mLogTag, "Clearing cache for {0}", adaptor.toString());
                // Only adaptors that are still reachable are destroyed, and reclaimed ones are
                // skipped.
                adaptor.destroy();
            }
        }
        mCache.clear();
        // Unregisters this cache, so the next get() for the same view ID builds a new, empty one.
        // Existing references to this instance stay usable but are detached.
        GLOBAL_ADAPTOR_CACHE.remove(mRentavikViewId);
    }
}
