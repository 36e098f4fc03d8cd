package com.rentavik.lib.component;

import android.util.Log;

import com.rentavik.lib.component.networkcomponent.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used for adapters factories caching. I.e. each adapter will request its own factory instance from
 * this class instead of its direct creation.
 *
 * @see AdaptorCache For caching of adaptors.
 */
public final class AdaptorFactoryCache {
    private static final String TAG = "AdaptorFactoryCache";
    private static final LoggerExt LOG = LoggerExt.getInstance();

    /** Holder of factory instances. */
    private static final Map<String, IAdaptorFactory> FACTORY_CACHE = new HashMap<String, IAdaptorFactory>();

    /** Empty constructor. */
    private AdaptorFactoryCache() {
    }

    private static void debug(final String msg) {
        LOG.logDebug(TAG, msg);
    }

    /**
     * This method should be used to retrieve an instance of adaptor factory implementation
     * using the adaptor factory initialization parameters.
     *
     * @param factoryClassName The full qualified classname of adaptor factory to construct.
     * @param params Adaptor factory initialization parameters.
     * @return An instance of adaptor factory as implementation of {@link com.rentavik.lib.component.networkcomponent.IAdaptorFactory} interface.
     */
    public static synchronized IAdaptorFactory getFactory(String factoryClassName, Map<String, ?> params) {
        // There is one factory per class name. On a hit params are ignored, so the factory keeps
        // whatever params the first caller passed.
        IAdaptorFactory factory = FACTORY_CACHE.get(factoryClassName);
        if (factory == null) {
            // A failed creation returns null, and that null is stored. The next call then finds
            // nothing and tries to create the factory again.
            factory = createFactory(factoryClassName, params);
            cacheFactory(factoryClassName, factory);
        }
        return factory;
    }

    /**
     * Creates factory from given class name. This method use reflection and getting factory instance
     * from declared constructor.
     *
     * <p>Note: factory class must be without any parameters constructor.
     *
     * @param className full qualified factory class name.
     * @param params Adaptor factory initialization parameters.
     * @return instance of created factory or null if it could not be created or initialized.
     */
    private static IAdaptorFactory createFactory(String className, Map<String, ?> params) {
        IAdaptorFactory factory = null;
        try {
            debug("Creating factory for " + className + "...");
            Class<?> clz = Class.forName(className);
            // Using the declared constructor with setAccessible lets a factory keep a private
            // no-argument constructor.
            Constructor<?> constructor = clz.getDeclaredConstructor();
            constructor.setAccessible(true);
            IAdaptorFactory newInstance = (IAdaptorFactory) constructor.newInstance();
            // initialize() runs before the factory is assigned, so a factory whose initialize()
            // throws is never returned.
            newInstance.initialize(params);
            factory = newInstance;

        } catch (ClassNotFoundException cnf) {
            LOG.logWarning(TAG, "Unsupported network: {0}", className);
        } catch (Exception e) {
            LOG.logWarning(TAG, "Could not instantiate factory class {0} for ''{0}''", className);
            LOG.logWarning(TAG, Log.getStackTraceString(e));
        }
        return factory;
    }

    /**
     * Cache instance of the specific adaptor factory to the internal cache.
     *
     * @param className name of the adaptor factory class
     * @param factory instance of the specific adaptor factory implementation
     */
    public static synchronized void cacheFactory(String className, IAdaptorFactory factory) {
        // Public so a factory can be seeded or replaced directly. A later getFactory() for that
        // name returns this instance.
        FACTORY_CACHE.put(className, factory);
    }
}
