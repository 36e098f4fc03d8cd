/*
 * Plain HashMap from parameter name to value, with no behaviour of its own.
 */
package com.rentavik.lib.network;

import java.util.HashMap;

/**
 * Parsed parameters of an ad network, handed to its adaptor as a Map.
 */
public class ResponseObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 2754379129430473447L;
}
