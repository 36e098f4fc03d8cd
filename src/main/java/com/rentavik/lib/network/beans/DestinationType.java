/*
 * Maps each click destination to its server code, 1 to 5 in declaration order, and getValue
 * returns that code as a boxed Integer.
 */
package com.rentavik.lib.network.beans;

/**
 * Where a click on a creative leads; the values are the server's codes.
 */
public enum DestinationType {

    DestinationType_NewWindow (1),
    OfferFlipbook (2),
    OfferWatch (3),
    OfferDownload (4),
    OfferPromotion (5);

    private final Integer mValue;

    DestinationType(final Integer value) {
        mValue = value;
    }

    public Integer getValue() {
        return mValue;
    }

}
