/*
 * A value object naming a creative that failed to show in one publisher's zone. equals and
 * hashCode cover the publisher, zone and creative id together. In a set, the same creative failing
 * twice in one zone therefore counts once, while the same id in another zone or for another
 * publisher stays separate.
 */
package com.rentavik.lib.component;

import java.util.Objects;

/**
 * A creative that failed to show; its id goes to the server in the next request's rvCR.
 */
public class FailedToShow {

    private final String mPublisher;
    private final String mZone;
    private final Integer mCrid;

    public FailedToShow(String publisher, String zone, Integer crid) {
        mPublisher = publisher;
        mZone = zone;
        mCrid = crid;
    }

    /**
     * @return id of the failed creative
     */
    public Integer getRvCr() {
        return mCrid;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mPublisher, mZone, mCrid);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FailedToShow)) {
            return false;
        }
        FailedToShow other = (FailedToShow) obj;
        return Objects.equals(mPublisher, other.mPublisher)
                && Objects.equals(mZone, other.mZone) && Objects.equals(mCrid, other.mCrid);
    }

    @Override
    public String toString() {
        return "FailedToShow [publisher=" + mPublisher + ", zone=" + mZone + ", crid=" + mCrid + "]";
    }
}
