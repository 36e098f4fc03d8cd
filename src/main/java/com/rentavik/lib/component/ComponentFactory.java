package com.rentavik.lib.component;

import android.content.Context;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.reflect.Constructor;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Factory of queue components.
 * <p>In general we have not RentavikViewID from very begin so to distinguish instances
 * we have to have list of {@link ThreadLocal}'s that holds current parameters and
 * associate this values with current instance.
 *
 *
 */
public final class ComponentFactory {
    private static final LoggerExt LOG = LoggerExt.getInstance();
    private static final String RENTAVIK_TEXT = "RENTAVIK_TEXT";
    private static final String RENTAVIK_IMAGE = "RENTAVIK_IMAGE";
    private static final String RENTAVIK_VIDEO = "RENTAVIK_VIDEO";
    private static final String RENTAVIK_SCRIPT = "RENTAVIK_SCRIPT";
    private static final String RENTAVIK_ADAPTOR_FACTORY = "com.rentavik.lib.component.networkcomponent.rentavik.RentavikAdaptorFactory";
    /**
     * Per-thread state. getComponents() sets the view ID and log tag for the calling thread, and
     * the values remain after it returns.
     */
    private static final ThreadLocal<String> CURRENT_NETWORK_NAME = new ThreadLocal<String>();
    private static final ThreadLocal<String> RENTAVIK_VIEW_ID = new ThreadLocal<String>();
    private static final ThreadLocal<String> LOG_TAG = new ThreadLocal<String>();

    /** Empty constructor. */
    private ComponentFactory() {
    }


    /**
     * Builds collection of components that the RentavikView can show.
     *
     * @param context Android context.
     * @param rentavikViewId id associated with RentavikView.
     * @param response holder of {@link ResponseBean}.
     * @return collection of {@link ComponentQueueElement}.
     */
    public static Collection<ComponentQueueElement> getComponents(final Context context,
            final String rentavikViewId, final ResponseBean response) {
        // Must run first, because the helpers below log with the tag held in LOG_TAG for this
        // thread.
        setLogTag(rentavikViewId);
        return getSpecificComponents(context, rentavikViewId, response);
    }

    /**
     * Helper method.
     * @see #getComponents(Context, String, ResponseBean)
     */
    private static Collection<ComponentQueueElement> getSpecificComponents(final Context context,
            final String rentavikViewId, final ResponseBean response) {
        List<ComponentQueueElement> components = new ArrayList<ComponentQueueElement>();
        ResponseBean.ResponseData[] data = response.getData();
        // Null or empty data gives an empty list, never null.
        if ((data != null) && (data.length > 0)) {
            for (ResponseBean.ResponseData rData : data) {
                    // Cookies are saved for every entry, even one whose network turns out to be
                    // unsupported.
                    CookieManager.saveCookies(rData.getCookie());

                    ComponentQueueElement curr;
                    if (Utils.isThirdPartySDK(rData)) {
                        //this is 3rd party ad network
                        curr = createThirdPartyQueueElement(rentavikViewId, rData.getParms());
                    } else {
                        // this is a rentavik network
                        curr = createRentavikQueueElement(rentavikViewId, rData);
                    }
                    // The returned list keeps the order of the server data.
                    if (curr != null) {
                        curr.setAdvertise(rData);
                        curr.setFullResponse(response);
                        components.add(curr);
                    } else {
                      // CURRENT_NETWORK_NAME is set only for third-party entries; a Rentavik entry
                      // logs its own name.
                      LOG.logError(LOG_TAG.get(), "{0} is an unsupported network!",
                              Utils.isThirdPartySDK(rData) ? CURRENT_NETWORK_NAME.get() : rData.getName());
                    }
            }
        } else {
            LOG.logInfo(LOG_TAG.get(), "No Ads available...");
        }
        return components;
    }



    /**
     * Helper method to check the creative type and returns the correct
     * {@link RentavikComponentQueueElement}.
     *
     * @return {@link ComponentQueueElement} if promoType was recognized or
     *         {@code null} if not.
     */
    private static ComponentQueueElement createRentavikQueueElement(
            final String rentavikViewId, final ResponseBean.ResponseData rData) {
        ComponentQueueElement curr = null;
        String key = null;
        //let's check for different kind of creatures
        if (Utils.isSimpleText(rData) || Utils.isTextImage(rData)) {
            key =  RENTAVIK_TEXT;

        } else if (Utils.isBanner(rData)) {
            key = RENTAVIK_IMAGE;

        } else if (Utils.isScript(rData)) {
            key = RENTAVIK_SCRIPT;

        } else if (Utils.isVideo(rData)) {
            key = RENTAVIK_VIDEO;
        }
        if (key != null) {
            curr = new RentavikComponentQueueElement(
                    rentavikViewId, key, RENTAVIK_ADAPTOR_FACTORY);
        } else {
            LOG.logInfo(LOG_TAG.get(), "Unsupported Rentavik ad.");
        }
        return curr;
    }

    /**
     * Helper method to create ComponentQueueElement with 3rd party ad network.
     * Assumes that the network is a 3rd party SDK.
     *
     * @param rentavikViewId id associated with RentavikView.
     * @param parms parameters of one element of the data portion of the full JSON response
     *              that maps to the adPrefs for a ad network
     */
    private static ComponentQueueElement createThirdPartyQueueElement(final String rentavikViewId, final String parms) {
        final String networkName = Utils.get3rdPartySdkName(parms);
        CURRENT_NETWORK_NAME.set(networkName);
        String factoryClassName = null;
        // This is a plain substring test on the raw params string. When it matches, the class name
        // comes from the parsed params, and it is null if the parsed map lacks the key.
        if (parms.indexOf("factoryClass") != -1) {
            Map<String, ?> thrParams = Utils.fromJson(Utils.get3rdPartySdkParams(parms));
            factoryClassName = (String) thrParams.get("factoryClass");
        } else {
            // Otherwise the class name is derived from the network name.
            factoryClassName = Utils.extractFactoryClassName(networkName);
        }

        // Always returns an element, even when factoryClassName is null.
        return new ComponentQueueElement(rentavikViewId, networkName, factoryClassName);
    }

    /**
     * Instantiating method using the string name of class for {@link IAdaptorController} implementor.
     * In case of error return {@code null}. In case of success instantiated and right casted object.
     *
     * @param fullName class name to be instantiated.
     * @param context Android context.
     * @param <T> any heir of {@link IAdaptorController} expected.
     * @return instance of exact class represented by given name.
     */
    @SuppressWarnings("unchecked")
    public static <T extends IAdaptorController> T instance(final String fullName, final Context context) {
        T instance = null;
        try {
            //get class
            Class<T> clz = (Class<T>) Class.forName(fullName);
            //get instance
            Constructor<T> constr = clz.getConstructor(new Class<?>[] {Context.class});
            instance = constr.newInstance(new Object[] {context});
        } catch (Exception e) {
            // Any failure is logged and null is returned. The tag is null if getComponents() never
            // ran on this thread.
            LOG.logThrowable(LOG_TAG.get(), e);
        }
        return instance;
    }

    private static void setLogTag(final String rentavikViewId) {
        RENTAVIK_VIEW_ID.set(rentavikViewId);
        LOG_TAG.set(MessageFormat.format("ComponentFactory for {0}", rentavikViewId));
    }
}
