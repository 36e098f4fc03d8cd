package com.rentavik.lib.component.networkcomponent.rentavik;

/**
 * A source of resources, such as images, found by their url.
 */
public interface IResourse<T> {

    /**
     * @param url the resource's url
     * @return the resource, or null when it can not be had
     */
    T getResource(String url);
}
