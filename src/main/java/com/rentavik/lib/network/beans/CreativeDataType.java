/*
 * Maps each creative data kind to its server code, 1 to 4 in declaration order. getValue gives the
 * code; no lookup from code to constant exists here.
 */
package com.rentavik.lib.network.beans;

/**
 * Kind of a Rentavik creative's data; the values are the server's codes.
 */
public enum CreativeDataType {

    CreativeDataType_image (1),
    CreativeDataType_script (2),
    CreativeDataType_scriptRedirect (3),
    CreativeDataType_video (4);

    private final Integer mValue;

    CreativeDataType(final Integer value) {
        mValue = value;
    }

    public Integer getValue() {
        return mValue;
    }

}
