/*
 * Turns a JSON text into a ResponseObject with a single shared Gson instance. Its number policy
 * keeps untyped numbers exact instead of converting them to Double.
 */
package com.rentavik.lib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import com.rentavik.lib.network.ResponseObject;

/**
 * Parses a JSON object into a {@link ResponseObject}: strings stay Strings, numbers are Numbers.
 */
final class ResponseDeserializer {

    /**
     * LAZILY_PARSED_NUMBER applies where the target type is Object. A value such as 12 stays a
     * Number that reads back as "12", not the 12.0 of Gson's default Double.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

    private ResponseDeserializer() {
    }

    static ResponseObject fromJson(String json) throws JsonParseException {
        return GSON.fromJson(json, ResponseObject.class);
    }
}
