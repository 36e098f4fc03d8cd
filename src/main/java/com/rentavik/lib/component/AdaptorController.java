package com.rentavik.lib.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rentavik.lib.component.networkcomponent.HierarchyAwareLayout;
import com.rentavik.lib.network.ResponseObject;
import com.rentavik.lib.network.beans.RequestData;
import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.network.beans.TrackClickRequest;
import com.rentavik.lib.network.beans.TrackClickResult;
import com.rentavik.lib.network.beans.TrackRequest;
import com.rentavik.lib.network.beans.cookie.CookieManager;
import com.rentavik.lib.network.request.AbortableAsyncTask;
import com.rentavik.lib.network.request.DefaultRequestCallback;
import com.rentavik.lib.network.request.RequestManager;
import com.rentavik.lib.network.request.SafeAsyncTask;
import com.rentavik.lib.ui.RentavikView;
import com.rentavik.lib.ui.IRentavikAdListener;
import com.rentavik.lib.util.Constants;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import junit.framework.Assert;

/**
 * <p>
 * This class works as main controller for every concrete network provider. It`s holds own instances
 * of {@link IViewAnimator} {@link RequestData} and {@link ResponseBean.ResponseData} instances.
 * Main responsibilities are create new component view, animate it if necessary and track success
 * or unsuccessful operation completion.
 * </p>
 */
class AdaptorController implements IAdaptorController {

  static final LoggerExt LOG = LoggerExt.getInstance();
  private static final SecureRandom SECURE_RANDOM = new SecureRandom();

  final IRentavikAdaptor mAdaptor;
  ResponseObject mParams;
  ViewGroup mParent;
  private final Context mContext;
  private final ViewHolder mViewHolder;
  private final Activity mActivity;
  private final LinkedList<ResponseBean.ResponseData> mAdverts = new LinkedList<ResponseBean.ResponseData>();
  private RequestData mRequestData;
  Utils.DebugWrapper mDebugger;
  String mTag;

  volatile boolean mDestroyed;
  boolean mIsPrefetchRequest;
  boolean mIsShowPrecached;
  private IRentavikAdListener mRentavikListener;
  private IViewAnimator mAnimation;
  String mNetworkName;
  private List<FailedToShow> mFailedToShow;
  private ResponseBean mFullResponse;
  private String mRentavikViewId;

  /**
   * flag to indicate that the adaptor reported an interstitial ad
   */
  boolean mIsInterstitial;
  private ComponentState mPersistedState;
  private final TrackRequest mTrackShowRequest;
  private final TrackClickRequest mTrackClickRequest;

  /**
   * Current {@link ResponseBean.ResponseData} which a {@link IAdaptorController} works with.
   */
  private ResponseBean.ResponseData mCurrentAdData;

  /**
   * Implementation of {@link IComponentQueueLifecycleListener} which is an callback
   * object between {@link AdaptorController} and {@link ComponentQueue}
   */
  private IComponentQueueLifecycleListener mLifeCycleListener;

  AdaptorController(Context activityContext, IRentavikAdaptor adaptor) {
    mAdaptor = adaptor;
    mContext = activityContext;
    // The context must be an Activity. runOnUiThread in showComponent depends on it.
    mActivity = (Activity) activityContext;
    mViewHolder = new ViewHolder();
    mRequestData = new RequestData();
    RequestData.Request data = mRequestData.getData();
    data.setUserAgentInfo(Utils.getUserAgent(activityContext));
    data.setBundleId(activityContext.getPackageName());
    data.setDeviceId(Utils.getDeviceId(activityContext));
    data.setAndroidId(Utils.encryptedAndroidId(activityContext));

    mTrackShowRequest = new TrackRequest();
    mTrackShowRequest.getData().setUserAgentInfo(Utils.getUserAgent(activityContext));
    mTrackClickRequest = new TrackClickRequest();
    mTrackClickRequest.getData().setEncDevId(Utils.encryptedDeviceId(activityContext));
    mFailedToShow = new ArrayList<FailedToShow>();
    mNetworkName = adaptor.getNetworkName();
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#click()
   */
  @Override
  public void click() {
    // The animation and listener run before the click is tracked on the server.
    if (mAnimation != null) mAnimation.startAnimation();
    if (mRentavikListener != null) mRentavikListener.adNetworkWasClicked(mNetworkName);
    sendTrackClickRequest();
  }

  void addComponentToFailedCollector() {
    // With no current ad nothing is recorded.
    if (mCurrentAdData != null) {
      mFailedToShow.add(new FailedToShow(mRequestData.getPublisher(), mRequestData.getZone(),
          mCurrentAdData.getCrid()));
    }
  }

  /**
   * <p>
   * Notify outer listeners about failed operation.
   * </p>
   */
  void notifyFailed() {
    // mDebugger and mTag exist only after setRentavikViewId, so that method must be called before
    // any notification.
    mDebugger.logAll();
    if (mRentavikListener != null) {
      mRentavikListener.failedToLoad(mNetworkName);
    }
    // The adaptor transaction is ended after the outer listener has been told about the failure.
    mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_FAILED);
    if (mLifeCycleListener != null) {
      // The listener gets a copy because the collector is cleared right after.
      mLifeCycleListener.failedToShow(new ArrayList<FailedToShow>(mFailedToShow));
      mFailedToShow.clear();
    } else {
      // Without a lifecycle listener the collector is not cleared, so failed entries accumulate
      // across attempts.
      LOG.logError(mTag, "Can not mark component as a failed! Set lifecycle listener before!");
    }
  }

  /**
   * @return true if the business logic of the current SDK means that <b>ONLY</b> {@link ViewSwitcher} should be used to switch between the banners.
   * Only if this condition is false, {@link CustomInterstitialStarter} will be showed.
   */
  private boolean isSwapControllers() {
     return !isInterstitial();
  }

  /**
   * @return true if according business logic ad must be shown as an interstitial.
   */
  private boolean isInterstitial() {
    // True when the adaptor reported an interstitial, or when it reported a banner that the server
    // forces to an interstitial. Only a reported banner without the force flag gives false.
    return handleAsBanner() && forceInterstitial() || !handleAsBanner();
  }


  /**
   * @return true if the ad was received as a banner from server.
   */
  private boolean handleAsBanner() {
    return !mIsInterstitial;
  }

  /**
   * @return true if server wants to force interstitial. Please see method code
   * for implementation details.
   */
  private boolean forceInterstitial() {
    Integer isInterstitial = mCurrentAdData.getIsInterstitial();
    // The server value is null-safe; only 1 forces an interstitial, and null or any other number
    // means no. This needs mCurrentAdData to be set, or the call throws a NullPointerException.
    return isInterstitial !=null && isInterstitial == 1;
  }

  /**
   * <p>
   * Notify outer listeners about succefully operation completed.
   * </p>
   */
  private void notifySuccessfullyShowed() {
    // The parent must be a RentavikView, or this cast throws a ClassCastException.
    RentavikView rentavikView = (RentavikView) mParent;
    IAdaptorController displayedComponent = rentavikView.getDisplayedAdaptorController();
    // Interstitials leave the displayed controller of the RentavikView untouched. Only banners take
    // over that slot.
    if (isSwapControllers()) {
      if (displayedComponent != null) {
        // check if there was something showed before
        if (!this.getNetworkName().equals(displayedComponent.getNetworkName())) {
          // swap controllers here if network names are different
          displayedComponent.hideComponent();
          rentavikView.setDisplayedAdaptorController(this);
        }
      } else {
        // display for the first time in the current SweetSpot
        rentavikView.setDisplayedAdaptorController(this);
      }
    }
    showComponent();
    mDebugger.logAll();
    if (mRentavikListener != null) {
      mRentavikListener.didLoad(mNetworkName, isInterstitial());
    }
    mAdaptor.endTransaction(IRentavikAdaptor.TransactionCode.CODE_SUCCESS);
    if (mLifeCycleListener != null) {
      mLifeCycleListener.successToshow(new ArrayList<FailedToShow>(mFailedToShow));
      mFailedToShow.clear();
    } else {
      LOG.logError(mTag, "Can not execute success callback! Set lifecycle listener before!");
    }
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#getAdaptor()
   */
  @Override
  public IRentavikAdaptor getAdaptor() {
    return mAdaptor;
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#destroy()
   */
  @Override
  public void destroy() {
    mDestroyed = true;
    mAdaptor.destroy();
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#pause()
   */
  @Override
  public void pause() {
    mAdaptor.pause();
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#resume()
   */
  @Override
  public void resume() {
    mAdaptor.resume();
  }



  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#hideComponent()
   */
  @Override
  public void hideComponent() {
    // This removes every child of the parent, not only the view of this controller.
    mParent.removeAllViews();
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#showComponent()
   */
  @Override
  public void showComponent() {
    // Prefetch requests never show anything here, and ads the adaptor reported as interstitials
    // are not shown by this method either.
    if (!mIsPrefetchRequest && handleAsBanner()) {
      if (!forceInterstitial()) {
        mActivity.runOnUiThread(new ViewSwitcher(this));
      } else {
        // A forced interstitial shows the precached view if there is one, otherwise the current
        // view, for the showtime the server sent.
        CustomInterstitialStarter starter = new CustomInterstitialStarter(mContext, getView(),
            mNetworkName, mCurrentAdData.getInterstitialShowtime());
        starter.showActivity();
      }
    }
  }

  /**
   * <p>
   * Return precached view holding by current {@link ViewHolder} if any or current displayed
   * view.
   * </p>
   *
   * @return precached {@link View} if any or current displayed view or null.
   */
  View getView() {
    // A precached view takes precedence over the displayed one.
    View precachedAdView = mViewHolder.getPrecachedAdView();
    return (precachedAdView != null) ? precachedAdView : mViewHolder.getAdView();
  }

  /**
   * <p>
   * Add newly created component to parent {@link ViewGroup}
   * </p>
   *
   * @param component - add this component to parent.
   */
  void addComponentToParent(View component) {
    // Nothing is added once the controller is destroyed or while the parent or view is null; an
    // error is logged instead.
    if (mParent != null && component != null && !mDestroyed) {
      // Math.abs keeps Integer.MIN_VALUE negative, so in that one case the view id is negative.
      component.setId(Math.abs(SECURE_RANDOM.nextInt()));
      mParent.addView(component);
    } else {
      LOG.logError(mTag, "Parent or component view is NULL or has been destroyed! Can not add component  to parent.");
    }
  }

  /**
   * Send to server information about current ad data that was shown to user.
   */
  public void sendTrackShowRequest() {
    // Nothing is tracked while the prefetch flag is set. showPrecachedAd reaches this method too,
    // so a precached banner is tracked only if the flag was cleared beforehand.
    if (mIsPrefetchRequest) return;
    ComponentState state = getPersistedState();
    if (state == null) return;

    ResponseBean.ResponseData currentAdData = state.getResponseData();
    ResponseBean fullResponse = state.getFullResponse();
    RequestData requestData = state.getRequestData();
    TrackRequest.Request data = mTrackShowRequest.getData();
    data.setPublisher(requestData.getPublisher());
    data.setZone(requestData.getZone());
    // Publisher and zone are filled in even when ad data is missing, but the request is only sent
    // when both the ad data and the full response are present.
    if (currentAdData != null && fullResponse != null) {
      data.setEncData(currentAdData.getiTrkData());
      data.setCookie(fullResponse.getCookie());
      executeTrackShowRequest(mTrackShowRequest);
      String cbi[] = currentAdData.getValidCbiArray();
      if (cbi != null && cbi.length > 0) {
        sendPixelsShowRequest(cbi);
      }
    } else {
      LOG.logError(mTag, "No current data! Can not track show request!");
    }
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#showPrecachedAd()
   */
  @Override
  public void showPrecachedAd() {
    mIsShowPrecached = true;
    IRentavikAdaptor.RentavikAdType adType = mAdaptor.getAdType();
    // For a precached interstitial the adaptor shows the ad itself. Cookie saving, show tracking
    // and success notification are not done in this branch.
    if (adType == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
      mAdaptor.showPrecachedInterstitialAd();
    } else {
      saveCookies();
      sendTrackShowRequest();
      notifySuccessfullyShowed();
    }
  }

  /**
   * Send tracking pixel requests for every given url.
   */
  private void sendPixelsShowRequest(String[] cbi) {
    for (String url : cbi) {
      RequestManager.makeTrackEventRequest(url, getViewId());
    }
  }

  /**
   * Save cookies from most recently saved {@link ComponentState}
   */
  private void saveCookies() {
    ComponentState state = getPersistedState();
    if (state != null) {
      // Unlike sendTrackShowRequest, this assumes the persisted state always holds response data.
      CookieManager.saveCookies(state.getResponseData().getCookie());
    }
  }

  /* (non-Javadoc)
   * @see com.rentavik.lib.component.IAdaptorController#setRentavikAdListener(com.rentavik.lib.ui.IRentavikAdListener)
   */
  @Override
  public void setRentavikAdListener(IRentavikAdListener rentavikListener) {
    // The listener is told about the load attempt before it is stored. A null listener fails the
    // assertion and is never stored.
    Assert.assertNotNull("Rentavik listener can not be null", rentavikListener);
    rentavikListener.attemptingToLoad(mNetworkName);
    mRentavikListener = rentavikListener;
  }

  private void sendTrackClickRequest() {
    ComponentState state = getPersistedState();
    if (state == null) {
      LOG.logWarning(mTag, "Can not track click. No current data.");
      return;
    }
    ResponseBean.ResponseData currentAdData = state.getResponseData();
    ResponseBean fullResponse = state.getFullResponse();
    if (currentAdData != null && fullResponse != null) {
      // Each click gets a new id, so repeated clicks are sent as separate events.
      String id = Utils.generateUID();
      TrackClickRequest.Request data = mTrackClickRequest.getData();
      data.setId(id);
      data.setEncData(currentAdData.getClkData());
      data.setCookie(fullResponse.getCookie());
      data.setDeviceID(Utils.getDeviceId(mContext));
      executeClickTask(mTrackClickRequest);
      sendExternalUrlsTrack(currentAdData);
    } else {
      LOG.logError(mTag, "No current data! Can not track click request!");
    }
  }

  private void sendExternalUrlsTrack(ResponseBean.ResponseData currentAdData) {
    String[] externalTrackUrls = currentAdData.getCbca();
    // A null or empty url list sends no requests.
    if (externalTrackUrls != null && externalTrackUrls.length > 0) {
      for (String exUrl : externalTrackUrls) {
        RequestManager.makeTrackEventRequest(exUrl, getViewId());
      }
    }
  }

  private AbortableAsyncTask<TrackClickResult> executeClickTask(TrackClickRequest trackClickRequest) {
    RequestManager.RequestDataObject<TrackClickResult> requestTO = new RequestManager.RequestDataObject<TrackClickResult>(
        Constants.SINGLE_TRACK_CLICK_URI, trackClickRequest, getViewId(),
        new ClickComponentRequestCallback(this, mTag), TrackClickResult.class);
    return RequestManager.makeAdRequest(requestTO, false);
  }

  @Override
  public String getViewId() {
    return mRentavikViewId;
  }

  @Override
  public void setXMLAttributes(AttributeSet configAttributes) {
  }

  protected void defaultPostClickCallback(TrackClickResult responseBean) {

  }

  private AbortableAsyncTask<String> executeTrackShowRequest(TrackRequest tRequest) {
    RequestManager.RequestDataObject<String> requestTO = new RequestManager.RequestDataObject<String>(
        Constants.SINGLE_TRACK_URI, tRequest, getViewId(), new ShowComponentRequestCallback(this, mTag),
        String.class);
    return RequestManager.makeTrackShowRequest(requestTO);
  }

  @Override
  public void setParent(ViewGroup parent) {
    // The parent can be set only once; later calls are ignored. A null parent is rejected only on
    // the first call.
    if (mParent == null) {
      Assert.assertNotNull("Parent can not be null", parent);
      this.mParent = parent;
    }
  }

  @Override
  public void addAdvertise(ResponseBean.ResponseData newAd) {
    mAdverts.add(newAd);
  }

  @Override
  public void setFullResponse(ResponseBean fullResponse) {
    mFullResponse = fullResponse;
  }

  @Override
  public void setRequestData(RequestData requestData) {
    mRequestData = requestData;
  }

  @Override
  public ResponseBean.ResponseData getCurrentAdData() {
    return mCurrentAdData;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("\n");
    sb.append(mTag);
    sb.append(", ").append("Advertise`s crids are: ");
    // Crids are joined with commas, for example "a,b,c". An empty queue prints "empty.".
    if (mAdverts.size() != 0) {
      int len = mAdverts.size();
      for(int i = 0; i < len; i++) {
        sb.append(mAdverts.get(i).getCrid());
        if (i + 1 != len) {
          sb.append(",");
        }
      }
    } else {
      sb.append("empty.");
    }
    return sb.toString();
  }

  @Override
  public void setLifeCycleListener(IComponentQueueLifecycleListener lcListener) {
    mLifeCycleListener = lcListener;
  }

  /**
   * @return the collector with failed {@link ResponseBean.ResponseData}
   */
  public List<FailedToShow> getFailedToShow() {
    return mFailedToShow;
  }

  /**
   * Both notify methods clear this list after copying it, so a list passed in here gets emptied.
   */
  public void setFailedToShow(List<FailedToShow> failedToShow) {
    mFailedToShow = failedToShow;
  }

  @Override
  public boolean isPrefetchRequest() {
    return mIsPrefetchRequest;
  }

  @Override
  public void setPrefetchedRequest(boolean isPrefetchedRequest) {
    mIsPrefetchRequest = isPrefetchedRequest;
  }

  /**
   * @return list of pending adverts
   */
  @Override
  public List<ResponseBean.ResponseData> getAdverts() {
    return mAdverts;
  }

  /**
   * @return {@link IComponentQueueLifecycleListener} implementation
   */
  public IComponentQueueLifecycleListener getLifeCycleListener() {
    return mLifeCycleListener;
  }

  /**
   * Returns current saved component state.
   *
   * @return current saved component state
   */
  public ComponentState getPersistedState() {
    return mPersistedState;
  }

  public void setPersistedState(ComponentState persistedState) {
    mPersistedState = persistedState;
  }

  public RequestData getRequestData() {
    return mRequestData;
  }

  /**
   * Handle successful load. In prefetch mode delegates to {@link #handleSuccessToPrecache()}.
   */
  void handleSuccessToLoad() {
    // The prefetch path stores state and cookies but never shows, tracks or calls
    // notifySuccessfullyShowed.
    if (isPrefetchRequest()) {
      handleSuccessToPrecache();
    } else {
      // Persisted state must be set first, because saveCookies and sendTrackShowRequest both read
      // it. notifySuccessfullyShowed runs last so the view is shown only after tracking has been
      // dispatched.
      setPersistedState(new ComponentState(mFullResponse, mCurrentAdData, mRequestData));
      saveCookies();
      sendTrackShowRequest();
      notifySuccessfullyShowed();
    }
  }

  /**
   * Handle success in prefetch mode. View or Interstitial is just precached. Main goal is to
   * update persisted state and wait will first non-prefetched response from server.
   */
  void handleSuccessToPrecache() {
    // Storing state here lets a later showPrecachedAd save cookies and track from the data of this
    // precache.
    setPersistedState(new ComponentState(mFullResponse, mCurrentAdData, mRequestData));
    saveCookies();
    LOG.logInfo(mTag, "Component was created in prefetch mode. It will not be shown until request next ad.");
    if (mRentavikListener != null)
      mRentavikListener.didPrecacheAd(mNetworkName);
  }

  /**
   * mParams is stored before the adaptor starts, so handleErrorFlow can log the response that
   * caused an exception.
   */
  void beginTransaction(ResponseObject response) {
    mParams = response;
    mAdaptor.startTransaction(response);
  }

  protected static void fillUpWithCurrentResponseData(final ResponseObject result,
      final AdaptorController controller) {
    if (result != null) {
      // A parsed result carries the full response and current ad data under these keys. A null
      // result is left unchanged.
      result.put("fullResponse", controller.getFullResponse());
      result.put("currentAdData", controller.getCurrentAdData());
    }
  }

  /**
   * Process delayed parsing of 3rd party network parameters.
   *
   * @param data
   */
  @SuppressWarnings("unchecked")
  protected void getDataForComponent(ResponseBean.ResponseData data) {
    // Parsing runs off the UI thread, and its result is handled in
    // ParseParamsAsyncTask.onPostExecute.
    new ParseParamsAsyncTask(this).execute();
  }

  /**
   * A null params fails. Otherwise autorefresh may be updated as a side effect. In prefetch mode,
   * an UNKNOWN ad type is rejected, an interstitial passes only if the adaptor supports
   * PRECACHE_INTERSTITIAL, and any other type passes.
   */
  boolean isContinueProcessing(ResponseObject params) {
    boolean isValid = (params != null);
    if (isValid) {
      initAutorefresh(params);
      if (mIsPrefetchRequest) {
        IRentavikAdaptor.RentavikAdType type = mAdaptor.getAdType();
        if (type == IRentavikAdaptor.RentavikAdType.UNKNOWN_AD_TYPE) {
          isValid = false;
          LOG.logInfo(mTag, "Current adaptor does not support precaching because " +
                  "RentavikAdType returned from adaptor is RentavikAdType.UNKNOWN_AD_TYPE.");
        } else if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
          isValid = mAdaptor.supports(IRentavikAdaptor.AdaptorAction.PRECACHE_INTERSTITIAL.getCode());
          if (!isValid)
            LOG.logInfo(mTag, "Current adaptor does not support interstitial precaching.");
        }
      }
    }
    return isValid;
  }

  /**
   * Handle any error which can occur while parsing this response. See {@link AdaptorController#getDataForComponent(com.rentavik.lib.network.beans.ResponseBean.ResponseData)} for detail.
   *
   * @param controller
   * @param exc
   */
  static void handleErrorFlow(final AdaptorController controller, final Throwable exc) {
    // The exception is logged, then the current ad is recorded as failed, and only then are the
    // listeners notified.
    String stackTrace = Log.getStackTraceString(exc);
    String causedResponse = (controller.mParams != null) ? controller.mParams.toString() : null;
    LOG.logError(controller.mTag, "Caught an exception while showing ad for {0} component." +
        "\nCaused response: {1}\nStacktrace : {2}", controller.mNetworkName, causedResponse, stackTrace );
    controller.addComponentToFailedCollector();
    controller.notifyFailed();
  }

  /**
   * Depending of adaptor and ad types select proper view creation or precaching method. After that
   * wraps created view with hierarchy aware layout for further analyze whether child has been
   * added to parent or not.
   *
   * @param controller - owner
   */
  static void handleServerResponse(final AdaptorController controller) {
    final IRentavikAdaptor adaptor = controller.mAdaptor;
    final ViewHolder viewHolder = controller.mViewHolder;
    IRentavikAdaptor.RentavikAdType type = adaptor.getAdType();
    View view;
    // A prefetched interstitial produces no view. A prefetched banner is kept in the precached
    // slot, separate from the displayed ad view.
    if (controller.isPrefetchRequest()) {
      if (type == IRentavikAdaptor.RentavikAdType.INTERSTITIAL_AD_TYPE) {
        adaptor.precacheInterstitialAd();
      } else {
        view = adaptor.precacheAd();
        checkHasNoParent(view);
        viewHolder.setPrecachedAdView(wrap(controller, adaptor, view));
      }
    } else {
      view = adaptor.getNewAd();
      checkHasNoParent(view);
      viewHolder.setAdView(wrap(controller, adaptor, view));
    }
  }

  /**
   * Construct new {@link HierarchyAwareLayout} wrapping given view.
   *
   * @param controller - owner
   * @param adaptor - current processing adaptor
   * @param view - child for wrapping
   * @return new {@link HierarchyAwareLayout}
   */
  private static ViewGroup wrap(final AdaptorController controller, final IRentavikAdaptor adaptor,
      final View view) {
    // A null view stays null and gets no wrapper.
    return (view != null) ? new HierarchyAwareLayout(controller.mContext, view, adaptor) : null;
  }

  /**
   * View can not have a parent.
   *
   * @param view - child to be checked.
   *
   * @throws IllegalStateException if view already has a parent.
   */
  private static void checkHasNoParent(final View view)  throws IllegalStateException {
    // A null view passes this check.
    if (view != null && view.getParent() != null) {
      throw new IllegalStateException("View MUST NOT have a parent!");
    }
  }

  /**
   * A Number is returned as it is, and a String is parsed as an int, so "30" gives 30. Strings
   * like "30.5" or "abc" log a warning and give null, as does any other type or a missing key.
   */
  private Number getSessionLength(final ResponseObject params) {
    Object sessionLength = params.get("sessionLength");
    try {
      if (sessionLength instanceof Number) {
        return (Number) sessionLength;
      }
      if (sessionLength instanceof String) {
        return Integer.parseInt((String)sessionLength);
      }
    } catch (Exception e) {
      LOG.logWarning(mTag, "sessionLength is not a number.");
    }
    return null;
  }

  /**
   * Check whether {@link ResponseObject} contains session length and starts
   * or update autorefresh according to this value.
   *
   * @param params - current response parameters
   */
  private void initAutorefresh(final ResponseObject params) {
    // Prefetch requests never change autorefresh.
    if (!mIsPrefetchRequest) {
      Number autorefresh = getSessionLength(params);
      IComponentQueueLifecycleListener lifeCycleListener = getLifeCycleListener();
      // if autorefresh value presents in response, use it instead default autorefresh
      if (autorefresh != null && autorefresh.intValue() > 0 && lifeCycleListener != null) {
        LOG.logInfo(mTag, "Session length presents in response: {0}. Overriding " +
            "current autorefresh state...", autorefresh.toString());
        lifeCycleListener.startAutorefreshByParam(autorefresh.intValue());
      }
    }
  }

  /**
   * Set {@link AdaptorListener} on the adaptor for inner events processing.
   */
  private void setAdaptorListener() {
    // Each start installs a new listener, and each listener starts its own watchdog.
    mAdaptor.setAdaptorListener(new AdaptorListener(this));
  }

  @Override
  public void start() {
    mIsShowPrecached = false;
    LOG.logInfo(mTag, "Server has passed an {0} advertise...", String.valueOf(mNetworkName));
    LOG.logInfo(mTag, "Try to get data for this component if any...");
    setAdaptorListener();
    // poll removes the head of the pending queue. If the queue is empty, nothing is parsed, but
    // the watchdog started above will still fire and report a failure.
    mCurrentAdData = mAdverts.poll();
    if (mCurrentAdData != null) {
      LOG.logInfo(mTag, mCurrentAdData.toString());
      getDataForComponent(mCurrentAdData);
    }
  }

  @Override
  public String getNetworkName() {
    return mAdaptor.getNetworkName();
  }

  /**
   * Initialize internal variables requiring the rentavik view id.
   *
   * @param rentavikViewId
   */
  void setRentavikViewId(String rentavikViewId) {
    mRentavikViewId = rentavikViewId;
    // For view id "v1" and network "net" the tag is "v1 adaptor controller-> net".
    mTag = rentavikViewId + " adaptor controller-> " + mNetworkName;
    mDebugger = Utils.DebugWrapper.getDebugger(mTag);
  }

  @Override
  public String dump() {
    return "AdaptorController [mActivity=" + mActivity + ", mAdaptor=" + mAdaptor
        + ", mAdverts=" + mAdverts + ", mAnimation=" + mAnimation + ", mRentavikListener="
        + mRentavikListener + ", mRentavikViewId=" + mRentavikViewId + ", mContext=" + mContext
        + ", mCurrentAdData=" + mCurrentAdData + ", mDestroyed=" + mDestroyed
        + ", mFailedToShow=" + mFailedToShow + ", mFullResponse=" + mFullResponse
        + ", mIsInterstitial=" + mIsInterstitial
        + ", mIsPrefetchRequest=" + mIsPrefetchRequest + ", mIsShowPrecached=" + mIsShowPrecached
        + ", mLifeCycleListener=" + mLifeCycleListener + ", mParams=" + mParams
        + ", mParent=" + mParent + ", mPersistedState=" + mPersistedState
        + ", mNetworkName=" + mNetworkName + ", mRequestData=" + mRequestData + ", mTag=" + mTag
        + ", mTrackClickRequest=" + mTrackClickRequest + ", mTrackShowRequest="
        + mTrackShowRequest + ", mViewHolder=" + mViewHolder + "]";
  }

  protected ResponseBean getFullResponse() {
    return mFullResponse;
  }

  @Override
  public IRentavikAdListener getRentavikAdListener() {
    return mRentavikListener;
  }

  /**
   * Implementation of {@link IRentavikAdaptorListener}.
   * <p>
   * Its main responsibility is manage different event received from adaptor and guard the
   * adaptor request with a global timeout.
   * </p>
   */
  private static class AdaptorListener implements IRentavikAdaptorListener {

    /**
     * Main watchdog. Using it we can access to pending runnable in Handler thread queue
     */
    private final Runnable mTimeout;
    /**
     * Weak references keep the pending timeout from holding the controller alive. If the
     * controller has been collected, events are dropped.
     */
    private final WeakReference<AdaptorController> mController;
    private final Handler mHandler;
    /**
     * 35000 ms is passed as the default for the global adaptor timeout.
     */
    private static final int GLOBAL_TIMEOUT = Utils.getIntValue(Constants.GLOBAL_ADAPTOR_TIMEOUT, 35000);

    private boolean mTimedOut;

    private AdaptorListener(final AdaptorController controller) {
      mController = new WeakReference<AdaptorController>(controller);
      // Handler() binds to the looper of the thread that calls start, so the timeout runs on that
      // thread.
      mHandler = new Handler();
      mTimeout = new Runnable() {

        @Override
        public void run() {
          // The timeout calls failedToLoad before setting mTimedOut, so that one call still passes
          // the mTimedOut check and reports the failure. After that, mTimedOut makes any late
          // didLoad or failedToLoad from the adaptor a no-op.
          AdaptorController comp = mController.get();
          if (comp != null) {
            LOG.logDebug(comp.mTag, "Adaptor request timed out!");
            failedToLoad(comp.getNetworkName(), false, "Request timed out!");
          }
          mTimedOut = true;
        }
      };
      LOG.logInfo(controller.mTag, "Starting global watchdog with {0} ms timeout...", String.valueOf(GLOBAL_TIMEOUT));
      mHandler.postDelayed(mTimeout, GLOBAL_TIMEOUT);
    }

    @Override
    public void adWasClicked(String networkName, boolean isInterstitial) {
      AdaptorController comp = mController.get();
      if (comp != null) {
        LOG.logDebug(comp.mTag, "Adaptor was clicked");
        comp.click();
      }
    }

    @Override
    public void didLoad(String networkName, boolean isInterstitial) {
      AdaptorController comp = mController.get();
      // Stopping the watchdog first keeps the timeout from firing after the success has been
      // handled.
      if (comp != null && !mTimedOut && !comp.mDestroyed) {
        stopWatching(comp.mTag);
        // Remember the type here.
        comp.mIsInterstitial = isInterstitial;
        comp.handleSuccessToLoad();
      }
    }

    @Override
    public void failedToLoad(String networkName, boolean isInterstitial, String causeOfFailure) {
      AdaptorController comp = mController.get();
      if (comp != null && !mTimedOut && !comp.mDestroyed) {
        stopWatching(comp.mTag);
        if (causeOfFailure != null && causeOfFailure.length() > 0) {
          LOG.logWarning(comp.mTag, causeOfFailure);
        }
        // Remember the type here.
        comp.mIsInterstitial = isInterstitial;
        
        comp.addComponentToFailedCollector();
        comp.notifyFailed();
      }
    }

    private void stopWatching(String logTag) {
      mHandler.removeCallbacks(mTimeout);
      LOG.logDebug(logTag, "Released global adaptor watchdog.");
    }
  }


  /**
   * Process <b>3rd party</b> network parameters parsing in separate asynchronous task
   * to prevent blocking current thread. The result is processed afterwards in main thread.
   */
  private static class ParseParamsAsyncTask extends SafeAsyncTask<ResponseObject> {

    private final WeakReference<AdaptorController> mController;

    private ParseParamsAsyncTask(final AdaptorController comp) {
      mController = new WeakReference<AdaptorController>(comp);
    }

    @Override
    protected ResponseObject doInBackground(Void... args) {
      // If the controller has been collected, the result is null and onPostExecute does nothing.
      AdaptorController comp = mController.get();
      ResponseObject object;
      if (comp == null) {
        object = null;
      } else {
        super.doInBackground(args);
        String params = Utils.get3rdPartySdkParams(comp.mCurrentAdData.getParms());
        object = Utils.fromJson(params);
      }
      return object;
    }

    @Override
    protected void onPostExecute(ResponseObject result) {
      AdaptorController controller = mController.get();
      if (controller != null) {
        // A destroyed controller skips the rest of the lifecycle without reporting either success
        // or failure.
        if (!controller.mDestroyed) {
          // set full response + curent ad data in each ResponseObject result
          fillUpWithCurrentResponseData(result, controller);
          // Any Throwable from the adaptor, including the IllegalStateException from
          // checkHasNoParent, is routed into the failure flow instead of escaping onPostExecute.
          try {
            controller.beginTransaction(result);
            if (controller.isContinueProcessing(result)) {
              controller.mDebugger.logAll();
              handleServerResponse(controller);
            } else {
              LOG.logError(controller.mTag, "Parsed response is null or parameters for this " +
                  "network are incorrect.");
              controller.addComponentToFailedCollector();
              controller.notifyFailed();
            }
          } catch (Throwable exc) {
            handleErrorFlow(controller, exc);
          }
        } else {
          LOG.logWarning(controller.mTag, "Old Rentavik View has been destroyed so safely " +
              "skip rest of lifecycle.");
        }
      }
    }
  }

  /**
   * Switches instance of previously shown ad with new one or precached.
   */
  private static class ViewSwitcher implements Runnable {

    private final WeakReference<AdaptorController> mController;

    private ViewSwitcher(final AdaptorController controller) {
      mController = new WeakReference<AdaptorController>(controller);
    }

    @Override
    public void run() {
      AdaptorController controller = mController.get();
      if (controller != null && !controller.mDestroyed) {
        ViewHolder viewHolder = controller.mViewHolder;
        View precachedView = viewHolder.getPrecachedAdView();
        View adView = viewHolder.getAdView();
        // A precached view takes precedence over the current one. Once switched, it becomes the ad
        // view, and the precached slot is emptied even when no view was found.
        View ad = (precachedView != null) ? precachedView : adView;

        if (ad != null ) {
          // The parent is emptied before the new view is added, so it holds at most one ad view.
          controller.hideComponent();
          controller.addComponentToParent(ad);
          viewHolder.setAdView(ad);
        }
        viewHolder.setPrecachedAdView(null);
      }
    }
  }

  private static class ClickComponentRequestCallback extends DefaultRequestCallback<TrackClickResult> {

    private final String mLogTag;
    private final WeakReference<AdaptorController> mComponent;


    private ClickComponentRequestCallback(AdaptorController component, String logTag) {
      mLogTag = logTag;
      mComponent = new WeakReference<AdaptorController>(component);
    }

    @Override
    public void preExecute() {
      LOG.logInfo(mLogTag, "Tracking advertise click...");
    }

    @Override
    public void onFailUi(TrackClickResult param) {
      LOG.logInfo(mLogTag, "Click track response is not valid.");
    }

    @Override
    public void onSuccessUi(TrackClickResult param) {
      AdaptorController comp = mComponent.get();
      if (comp != null) {
        CookieManager.saveCookies(param.cookie);
        comp.defaultPostClickCallback(param);
        LOG.logInfo(mLogTag, "Click tracked.");
      }
    }
  }

  private static class ShowComponentRequestCallback extends DefaultRequestCallback<String> {

    private final String mLogTag;
    private final WeakReference<AdaptorController> mComponent;

    private ShowComponentRequestCallback(AdaptorController component, String logTag) {
      mLogTag = logTag;
      mComponent = new WeakReference<AdaptorController>(component);
    }

    @Override
    public void onFailUi(String param) {
      LOG.logError(mLogTag, "Error tracking show. Track result is null");
    }

    @Override
    public void onSuccessUi(String param) {
      AdaptorController comp = mComponent.get();
      if (comp != null) {
        // parseBoolean ignores case and returns false for null or any text other than "true".
        if (Boolean.parseBoolean(param)) {
          LOG.logInfo(mLogTag, "Showing advertise successfully tracked on server. Track result: {0}", param);
        } else {
          LOG.logInfo(mLogTag, "Showing advertise wasn't tracked on server. Track result: {0}", param);
        }
        // The pending adverts are cleared on every successful callback, whatever the track result.
        comp.mAdverts.clear();
      }
    }
  }
}
