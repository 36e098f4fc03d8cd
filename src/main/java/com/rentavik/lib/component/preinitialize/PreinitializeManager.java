package com.rentavik.lib.component.preinitialize;

import com.rentavik.lib.component.AdaptorFactoryCache;
import com.rentavik.lib.component.networkcomponent.IAdaptorFactory;
import com.rentavik.lib.util.LoggerExt;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * This class is responsible for preinitialize class names that implements 
 * factories. Creates objects from class names and cached is for future usage.
 */
public final class PreinitializeManager {
	private static final String TAG = "PreinitializeManager";
	private static final LoggerExt LOG = LoggerExt.getInstance();
	
	private PreinitializeManager() {
		//Disallow default constructor.
	}
	
	/**
	 * Creates factory objects with specified params and put objects into 
	 * {@link AdaptorFactoryCache} for cache. It catches next exception:
	 * {@link ClassNotFoundException} when specified class name is not in 
	 * classpath, then logs error and ends method execution, {@link ClassCastException}
	 * when specified class name does not implement particular factory, 
	 * then logs error and ends method execution. {@link Exception} can be thrown
	 * from the creation of <code>Constructor<IAdaptorFactory></code> or 
	 * <code>Constructor<IAdaptorFactory>#newInstance</code>.
	 * @param factoryClassName specified factory class name to create particular 
	 * factory.
	 * @param initParameters specified initialize params to initialize particular 
	 * factory by {@link IAdaptorFactory#initialize(Map)} method.
	 */
	@SuppressWarnings("unchecked")
	public static void preinitializeAdaptor(String factoryClassName, Map<String, ?> initParameters) {
		if (factoryClassName == null) {
			LOG.logWarning(TAG, "Could not preinitialize null class name");
		} else {
			try {
				// The cast is unchecked, so a class that does not implement IAdaptorFactory gets
				// past this line and fails with ClassCastException at newInstance below.
				Class<IAdaptorFactory> clz = (Class<IAdaptorFactory>)Class.forName(factoryClassName);
				// Only a public no-argument constructor is found here. Any other shape throws
				// NoSuchMethodException, which falls to the generic catch.
				Constructor<IAdaptorFactory> constr = clz.getConstructor();
				constr.setAccessible(true);
				IAdaptorFactory factory = constr.newInstance();
				factory.initialize(initParameters);
				// The factory is cached only after initialize returns normally. If initialize
				// throws, nothing is cached under this name.
				AdaptorFactoryCache.cacheFactory(factoryClassName, factory);
			} catch (ClassNotFoundException e) {
				LOG.logError(TAG, "Could not preinitialize {0} because this class " +
						"can not be found in classpath.", factoryClassName);
			} catch (ClassCastException e) {
				LOG.logError(TAG, "Could not preinitialize {0} because it does not " +
						"implement com.rentavik.lib.component.networkcomponent.IAdaptorFactory " +
						"interface.", factoryClassName);
			} catch (Exception e) {
				// Any failure from reflection or from initialize is logged here and never reaches
				// the caller.
				LOG.logThrowable(TAG, e);
			}
		}
	}
}
