/*
 * Wraps another adaptor controller so that its lifecycle starts only when the device is online.
 * Every method except start passes straight through to the wrapped controller and returns its
 * result unchanged. start checks RequestManager.isOnline. When the device is offline, start skips
 * the wrapped controller's start and tells the controller's ad listener that ads failed to
 * display.
 */
package com.rentavik.lib.component.networkcomponent;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.component.IAdaptorController;
import com.rentavik.lib.component.IRentavikAdaptor;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.List;

public final class NetworkAwareControllerWrapper implements IAdaptorController {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Name of component considered as image ad
     */
    static final String COMPONENT_NAME = "rentavik";

    /**
     * Receives every delegated call; it is set once in the constructor and never replaced.
     */
    private IAdaptorController mController;

    public NetworkAwareControllerWrapper(final IAdaptorController component) {
        mController = component;
    }

    @Override
    public void addAdvertise(ResponseBean.ResponseData newAd) {
        mController.addAdvertise(newAd);
    }

    @Override
    public void click() {
        mController.click();
    }

    @Override
    public ResponseBean.ResponseData getCurrentAdData() {
        return mController.getCurrentAdData();
    }

    @Override
    public void hideComponent() {
        mController.hideComponent();
    }

    @Override
    public void setFullResponse(ResponseBean responseBean) {
        mController.setFullResponse(responseBean);
    }

    /**
     * Listeners are stored only in the wrapped controller; the wrapper keeps no listener state of
     * its own.
     */
    @Override
    public void setLifeCycleListener(IAdaptorController.IComponentQueueLifecycleListener lcListener) {
        mController.setLifeCycleListener(lcListener);
    }

    @Override
    public void setParent(ViewGroup parent) {
        mController.setParent(parent);
    }

    @Override
    public void setRequestData(RequestData requestData) {
        mController.setRequestData(requestData);
    }

    @Override
    public void setXMLAttributes(AttributeSet configAttributes) {
        mController.setXMLAttributes(configAttributes);
    }

    @Override
    public void showComponent() {
        mController.showComponent();
    }

    @Override
    public void start() {
        // When offline, no request is attempted. The failure goes to the listener read back from
        // the wrapped controller, so a listener should be set through setRentavikAdListener before
        // start is called.
        if (RequestManager.isOnline()) {
            mController.start();
        } else {
            LOG.logWarning("Network-aware wrapper", "No network connection available. Can not start component lifecycle.");
            getRentavikAdListener().failedToDisplayAds();
        }
    }

    @Override
    public void setRentavikAdListener(IRentavikAdListener rentavikListener) {
        mController.setRentavikAdListener(rentavikListener);
    }

    /**
     * Delegated so that logs show the wrapped controller rather than this wrapper.
     */
    @Override
    public String toString() {
        return mController.toString();
    }

    @Override
    public boolean isPrefetchRequest() {
        return mController.isPrefetchRequest();
    }

    @Override
    public void setPrefetchedRequest(boolean isPrefetched) {
        mController.setPrefetchedRequest(isPrefetched);
    }

    /**
     * Unlike start, this call has no network check and goes straight to the wrapped controller.
     */
    @Override
    public void showPrecachedAd() {
        mController.showPrecachedAd();
    }

    @Override
    public void destroy() {
        mController.destroy();
    }

    @Override
    public List<ResponseBean.ResponseData> getAdverts() {
        return mController.getAdverts();
    }

    @Override
    public String dump() {
        return mController.dump();
    }

    @Override
    public String getViewId() {
        return mController.getViewId();
    }

    @Override
    public String getNetworkName() {
        return mController.getNetworkName();
    }

    @Override
    public IRentavikAdaptor getAdaptor() {
        return mController.getAdaptor();
    }

    @Override
    public void pause() {
        mController.pause();
    }

    @Override
    public void resume() {
        mController.resume();
    }

    @Override
    public IRentavikAdListener getRentavikAdListener() {
        return mController.getRentavikAdListener();
    }
}
