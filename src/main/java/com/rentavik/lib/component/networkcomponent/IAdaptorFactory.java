package com.rentavik.lib.component.networkcomponent;

import com.rentavik.lib.component.IRentavikAdaptor;

import java.util.Map;

/**
 * Creates instances of {@link IRentavikAdaptor}
 *
 */
public interface IAdaptorFactory {
    /**
     * Initializes factory
     *
     * @param initParams initialization parameters, parsed from XML configuration
     *
     * @throws IllegalArgumentException in case of invalid initialization parameters (missing obligatory parameters for instance)
     */
    void initialize(Map<String, ?> initParams) throws IllegalArgumentException;

    /**
     * Creates {@link IRentavikAdaptor}
     *
     * @param createParams key value pairs parsed from response
     * @return {@link IRentavikAdaptor} implementation
     */
    IRentavikAdaptor createAdaptor(Map<String, ?> createParams);

    /**
     * Should destroy all resources up to it's memory release
     */
    void destroy();
}
