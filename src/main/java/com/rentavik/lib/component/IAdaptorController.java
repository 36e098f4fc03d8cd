/*
 * The contract between the queue and one adaptor's controller. The queue gives the controller ads,
 * the response and request, a parent view, XML attributes and listeners, then starts it and drives
 * its visibility, pause, resume and destroy. The controller reports back through
 * IComponentQueueLifecycleListener, passing lists of FailedToShow so the queue can carry the
 * failed creatives into later requests.
 */
package com.rentavik.lib.component;

import android.util.AttributeSet;
import android.view.ViewGroup;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.ui.IRentavikAdListener;

import java.util.List;

/**
 * Runs one queue element's adaptor: gets its ad, shows it and tracks it.
 */
public interface IAdaptorController {

    /**
     * What the controller tells its {@link ComponentQueue}.
     */
    interface IComponentQueueLifecycleListener {

        void successToshow(List<FailedToShow> failed);

        void failedToShow(List<FailedToShow> failed);

        void startAutorefreshByParam(int sessionLength);
    }

    void start();

    void click();

    void addAdvertise(ResponseBean.ResponseData newAd);

    ResponseBean.ResponseData getCurrentAdData();

    List<ResponseBean.ResponseData> getAdverts();

    void hideComponent();

    void showComponent();

    void showPrecachedAd();

    void setFullResponse(ResponseBean responseBean);

    void setLifeCycleListener(IComponentQueueLifecycleListener lcListener);

    void setParent(ViewGroup parent);

    void setRequestData(RequestData requestData);

    void setXMLAttributes(AttributeSet configAttributes);

    void setRentavikAdListener(IRentavikAdListener rentavikListener);

    IRentavikAdListener getRentavikAdListener();

    /**
     * Tells whether this controller was built for a prefetched request; setPrefetchedRequest sets
     * the flag.
     */
    boolean isPrefetchRequest();

    void setPrefetchedRequest(boolean isPrefetched);

    void destroy();

    void pause();

    void resume();

    String dump();

    String getViewId();

    String getNetworkName();

    IRentavikAdaptor getAdaptor();
}
