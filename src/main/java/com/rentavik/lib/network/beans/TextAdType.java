/*
 * Gives four constants the fixed Integer codes 0 to 3, in declaration order, read back through
 * getValue.
 */
package com.rentavik.lib.network.beans;

public enum TextAdType {

    TextAdType_none (0),
    TextAdType_text (1),
    TextAdType_mobile (2),
    TextAdType_mobileIcon (3);

    private final Integer mValue;

    TextAdType(final Integer value) {
        mValue = value;
    }

    public Integer getValue() {
        return mValue;
    }

}
