/*
 * Keeps one cookie per name in memory, in insertion order. initCookieManager loads the map from
 * preferences, and every saveCookies writes it back as JSON. Requests read it through
 * getValidCookies, which skips expired entries at call time without removing them. Every method
 * locks the class, so only one thread touches the map at a time.
 */
package com.rentavik.lib.network.beans.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that the servers send, by name, across runs, and gives the unexpired ones to
 * requests.
 */
public final class CookieManager {

    private static final String PREFS = "rentavik_cookies";
    private static final String COOKIES_KEY = "cookies";
    private static final Map<String, CookieHolder> COOKIES = new LinkedHashMap<String, CookieHolder>();
    private static SharedPreferences sPrefs;

    private CookieManager() {
    }

    public static synchronized void initCookieManager(Context context) {
        // Loads only once; later calls do nothing, whatever context they pass.
        if (sPrefs == null) {
            sPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // When nothing is stored, the default JSON array yields no cookies.
            CookieHolder[] kept = Utils.fromJson(sPrefs.getString(COOKIES_KEY, "[]"), CookieHolder[].class);
            if (kept != null) {
                for (CookieHolder cookie : kept) {
                    // A later cookie with the same name replaces an earlier one.
                    COOKIES.put(cookie.getName(), cookie);
                }
            }
        }
    }

    public static synchronized void saveCookies(CookieHolder[] cookies) {
        if (cookies != null) {
            for (CookieHolder cookie : cookies) {
                COOKIES.put(cookie.getName(), cookie);
            }
            // Before initCookieManager has run, saved cookies live only in memory.
            if (sPrefs != null) {
                // The whole map is rewritten, expired cookies included.
                sPrefs.edit().putString(COOKIES_KEY, Utils.toJson(COOKIES.values())).commit();
            }
        }
    }

    public static synchronized CookieHolder[] getValidCookies() {
        List<CookieHolder> valid = new ArrayList<CookieHolder>();
        for (CookieHolder cookie : COOKIES.values()) {
            if (cookie.isValid()) {
                valid.add(cookie);
            }
        }
        return valid.toArray(new CookieHolder[valid.size()]);
    }
}
