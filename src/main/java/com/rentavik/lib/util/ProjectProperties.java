/*
 * Overrides public static fields of Constants from an optional properties asset at startup. The
 * asset is read whole and closed before any field is touched. Each property name is then looked up
 * as a public Constants field by reflection, and its trimmed value is assigned. Names that cannot
 * be assigned are logged and skipped, so one bad entry does not stop the rest.
 */
package com.rentavik.lib.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Reads the app's asset rentavik.properties, when there is one, and sets the {@link Constants}
 * it names (hosts, IS_DEBUG_MODE, GLOBAL_ADAPTOR_TIMEOUT). Without it the defaults stay.
 */
public final class ProjectProperties {

    private static final String TAG = "ProjectProperties";
    private static final String FILE_NAME = "rentavik.properties";

    private ProjectProperties() {
    }

    public static void initProperties(Context context) {
        Properties properties = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(FILE_NAME);
            properties.load(in);
        } catch (IOException e) {
            return;
        } finally {
            // Runs on both the normal path and the early return, so the stream is closed before
            // any field is set.
            Utils.closeStream(in);
        }
        for (String name : properties.stringPropertyNames()) {
            // Trimmed so trailing spaces in the file do not end up in host names or flags.
            String value = properties.getProperty(name).trim();
            try {
                // getField finds only public fields and needs the exact Java name, so a misspelt
                // key throws NoSuchFieldException.
                Field field = Constants.class.getField(name);
                // Boolean fields get Boolean.valueOf, where only "true" in any case gives true.
                // Every other field is handed the String. A final field makes set throw
                // IllegalAccessException, and a field that cannot hold a String throws
                // IllegalArgumentException; both fall into the catch below.
                field.set(null, field.getType() == boolean.class ? (Object) Boolean.valueOf(value) : value);
            } catch (Exception e) {
                LoggerExt.getInstance().logWarning(TAG, "Unknown or fixed property {0} in {1}.", name, FILE_NAME);
            }
        }
    }
}
