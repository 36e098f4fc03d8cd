package com.rentavik.lib.component;

import android.util.AttributeSet;

import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.LoggerExt;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * Queue of ad components that are executed one by one until one of them is shown.
 *
 */
public final class ComponentQueue {
    private static final String TAG = "ComponentQueue";
    private static final LoggerExt LOG = LoggerExt.getInstance();
    /** Current controller that handle it life cycle. */
    IAdaptorController mCurrentComponentController;
    /** Parent RentavikView of current queue. */
    final RentavikView mRentavikView;
    /** XML part of params. */
    private final AttributeSet mAttributes;
    /** Holder of FULL request data. */

    final RequestData mFullRequestData;
    /** Collection of all components that server has promised. */
    final LinkedList<ComponentQueueElement> mQueueElements;
    /**
     * Listener of {@link IAdaptorController#start()}.
     * Until {@link IAdaptorController.IComponentQueueLifecycleListener#failedToShow(List)}
     * {@link IAdaptorController.IComponentQueueLifecycleListener#successToshow(List)}
     * {@link IAdaptorController.IComponentQueueLifecycleListener#startAutorefreshByParam(int)}
     * called we have to stay not trigger anything.
     */
    private final IAdaptorController.IComponentQueueLifecycleListener mLcListener =
        new IAdaptorController.IComponentQueueLifecycleListener() {

        /**
         * When {@link IAdaptorController#start()} method implemented network successfully
         * requested data from its adaptor, view was added to layout and even animation was run
         * all data should be transferred to this callback as a list of {@link FailedToShow}'s.
         * <p>In this case queue execution stops.
         */
        @Override
        public void successToshow(List<FailedToShow> failed) {
            // Success ends the run, because unlike failedToShow, execute() is not called again.
            handleFailedItems(failed);
            printUnshownComponents();
            printFailedToShowComponents();
            LOG.logInfo(TAG, "Component showing was tracked on server, stopping queue execution...");
        }

        private void handleFailedItems(final List<FailedToShow> failed) {
            // The collector must be set through setFailedToShowCollector() before any callback
            // arrives, and failed itself must be non-null.
            if (mFailedToShow == null) {
                throw new IllegalArgumentException("Can not precess queue without parent failed to show collector!");
            }
            if (!failed.isEmpty()) {
                mFailedToShow.addAll(failed);
            }
        }

        /**
         * In case of failure failed items are collected and
         * the next component from queue is executed.
         */
        @Override
        public void failedToShow(List<FailedToShow> failed) {
            handleFailedItems(failed);
            LOG.logInfo(TAG, "Component was failed to show! Moving to next one...");
            printFailedToShowComponents();
            // Moves on to the next element. This repeats until one component shows or the queue is
            // empty.
            execute();
        }

        @Override
        public void startAutorefreshByParam(int sessionLength) {
            // Requires mComponentQueueListener to be set, since there is no null check here.
            mComponentQueueListener.scheduleRequest(sessionLength);
        }
    };

    /**
     * Shared with the caller through getFailedToShowCollector() and setFailedToShowCollector().
     * getController() also adds to it, so it must be set before execute().
     */
    Set<FailedToShow> mFailedToShow;

    IQueueComponentListener mComponentQueueListener;

    private IRentavikAdListener mRentavikAdListener;

    private boolean mIsStopped;

    /**
     * Basic constructor that initialize object queue of {@link ComponentQueueElement}.
     * Base logic of moving in queue.
     */
    public ComponentQueue(Collection<ComponentQueueElement> components, RequestData fullRequestData,
            RentavikView parent, AttributeSet attributes) {
        // junit Assert throws AssertionFailedError, not IllegalArgumentException. The attributes
        // argument is not checked and may be null.
        Assert.assertNotNull("Queue components can not be null!", components);
        Assert.assertNotNull("Queue fullRequestData can not be null!", fullRequestData);
        Assert.assertNotNull("Parent can not be null!", parent);
        mRentavikView = parent;
        mAttributes = attributes;
        mFullRequestData = fullRequestData;
        // The components are copied, so polling consumes this queue and never the caller's
        // collection.
        mQueueElements = new LinkedList<ComponentQueueElement>(components);
    }

    public final void execute() {
        LOG.logInfo(TAG, "Executing main queue...");
        mCurrentComponentController = getController();
        if (mCurrentComponentController != null) {
            // A controller may already have been obtained when stopQueue() has run. It is then
            // never configured or started.
            if (!mIsStopped) {
                // Dependencies are set, then listeners are told, and only then is start() called,
                // so the controller is fully set up when it runs.
                configureCurrentComponent();
                notifyComponentChange();
                mCurrentComponentController.start();
            } else {
                LOG.logInfo(TAG, "Queue was stopped because of banner destruction.");
            }
        } else if (!mIsStopped) {
            // After stopQueue() the queue is empty, but a stopped queue asks the server for
            // nothing. mComponentQueueListener must be set for this branch.
            LOG.logInfo(TAG, "No more components in queue.");
            mComponentQueueListener.rerequestServer();
        }
    }

    /**
     * Polls queue elements until one of them gives a controller.
     * Elements that give no controller are added to failed collector.
     *
     * @return created controller or null if queue is empty.
     */
    private IAdaptorController getController() {
        IAdaptorController currentComponentController = null;
        ComponentQueueElement queueElement = null;
        // poll() removes each element, so an element that gives no controller is never retried by
        // this queue.
        while ((queueElement = mQueueElements.poll()) != null) {
            Map<String,Object> params = createControllerParameters(queueElement);
            currentComponentController = queueElement.getController(params);
            // Once the queue is stopped, the loop exits after the current element instead of
            // recording it as failed.
            if ((currentComponentController != null) || mIsStopped) {
                break;
            } else {
                // The failed entry is keyed by publisher, zone and the creative ID of the element.
                mFailedToShow.add(new FailedToShow(mFullRequestData.getPublisher(),
                        mFullRequestData.getZone(), queueElement.getAdvertise().getCrid()));
                LOG.logInfo(TAG, "{0} has been added to failed collector.", queueElement.toString());
            }
        }
        return currentComponentController;
    }

    /**
     * Creates map of info that will be send to {@link ComponentQueueElement#getController(Map)}.
     *
     * @param componentQueueElement queue element that is created the controller.
     * @return parameters for this controller.
     */
    private Map<String,Object> createControllerParameters(ComponentQueueElement componentQueueElement) {
        // Only two keys are filled: "context" and "advertise".
        Map<String,Object> params = new HashMap<String, Object>(5);
        params.put("context", mRentavikView.getContext());
        params.put("advertise", componentQueueElement.getAdvertise());
        return params;
    }

    /**
     * Helper method to find out all components that were not start because
     * on of previous component has been already successfully called.
     */
    void printUnshownComponents() {
        // Whatever is still queued after a success was never tried.
        if (!mQueueElements.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (ComponentQueueElement comp : mQueueElements) {
                sb.append(comp.toString());
            }
            LOG.logInfo(TAG, "Components that were not shown because one of them had been already shown successfully: {0}", sb.toString());
        } else {
            LOG.logInfo(TAG, "All advertise components were handled.");
        }
    }

    /**
     * Print list of all components that actually did not shown but were informed
     * in failed to show callback to upper level controller.
     */
    void printFailedToShowComponents() {
        if (!mFailedToShow.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (FailedToShow comp : mFailedToShow) {
                sb.append(comp.toString()).append("\n");
            }
            LOG.logInfo(TAG, "Failed to show components are: {0}", sb.toString());
        }
    }

    /**
     * Since current controller is not created but from
     * {@link #getController()} lets set to it all needed dependencies.
     */
    private void configureCurrentComponent() {
        mCurrentComponentController.setParent(mRentavikView);
        mCurrentComponentController.setXMLAttributes(mAttributes);
        mCurrentComponentController.setRequestData(mFullRequestData);
        mCurrentComponentController.setLifeCycleListener(mLcListener);
        mCurrentComponentController.setRentavikAdListener(mRentavikAdListener);
    }

    private void notifyComponentChange() {
        // The listener is optional here, unlike in execute() and startAutorefreshByParam().
        if (mComponentQueueListener != null) {
            mComponentQueueListener.componentChanged(mCurrentComponentController);
        }
    }

    public Set<FailedToShow> getFailedToShowCollector() {
        return mFailedToShow;
    }

    public void setFailedToShowCollector(Set<FailedToShow> newCollector) {
        mFailedToShow = newCollector;
        LOG.logInfo(TAG, "New failed to show items collector was set");
    }

    IAdaptorController getCurrentComponent() {
        return mCurrentComponentController;
    }

    public void setComponentChangeListener(IQueueComponentListener componentChangeListener) {
        mComponentQueueListener = componentChangeListener;
    }

    public void setRentavikAdListener(IRentavikAdListener listener) {
        mRentavikAdListener = listener;
    }

    /**
     * Stops main asynchronous components execution loop.
     * <p>Use case. Client stop to use {@link RentavikView} that was binded to this queue
     * and asynchronous ad component execution was running.
     * Background thread must stop execution until someone will try to begin this.
     *
     */
    public void stopQueue() {
        // The flag is set first, then the pending elements are dropped. A controller that is
        // already running is not stopped by this call.
        mIsStopped = true;
        mQueueElements.clear();
    }

    /**
     * The notifier interface for actions in current queue execution.
     */
    public interface IQueueComponentListener {
        /**
         * Notifies parent queue that new component controller was added to it.
         * @param controller current controller associated with queue.
         */
        void componentChanged(IAdaptorController controller);

        /**
         * Notifies listeners that in case of some error happen we initiate re
         * request from server to get more or update them.
         */
        void rerequestServer();

        void scheduleRequest(int sessionLength);
    }
}
