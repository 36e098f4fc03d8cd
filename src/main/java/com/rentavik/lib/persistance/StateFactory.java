package com.rentavik.lib.persistance;

import android.content.Context;

/**
 * Helper class which creates rentavik state object instances.
 */
public final class StateFactory {

    //prevent from instantiating
    private StateFactory() {
    }

    /**
     * Preferences state object constant type.
     */
    public static final int PREFERENCES_TYPE = 1;

    /**
     * @param stateType one of state type constants.
     * @param rentavikViewId rentavik ad view id.
     * @param ctx context if needed.
     * @return state object instance with given type.
     */
    public static IRentavikState getStateObject(final int stateType, final String rentavikViewId, final Context ctx) {
        // Only PREFERENCES_TYPE is supported, and any other value throws. Each call builds a new
        // object, so two objects for one id share storage but not staged edits.
        switch (stateType) {
        case PREFERENCES_TYPE:
            return new RentavikStatePrefsImpl(rentavikViewId, ctx);
        default:
            throw new IllegalArgumentException("Unknown state object type!");
        }
    }
}
