/*
 * Sends one request with host failover. makeRequest picks the host provider and lets a
 * cookie-carrying object add its cookies. It then tries the level one hosts in order, then the
 * level two hosts, and stops at the first 200 answer or at an abort. tryToConnect does one POST
 * and turns any error or other status into null, which moves on to the next host.
 * convertServerResponse then turns the body into the target type.
 */
package com.rentavik.lib.network.request;

import com.rentavik.lib.network.beans.cookie.ICookieRequest;
import com.rentavik.lib.service.HostsProviderManager;
import com.rentavik.lib.service.IHostProvider;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;

/**
 * POSTs an object as JSON to each level one host, then each level two host, of its host
 * provider until one answers HTTP 200. A String target gets the body as it is, others the parsed
 * JSON.
 */
public class RentavikRequestTask<T> extends AbortableAsyncTask<T> {

    private static final LoggerExt LOG = LoggerExt.getInstance();

    /**
     * Typed as Object so that TrackDownloadRequest can post a plain map through the
     * package-private constructor; only ICookieRequest bodies get cookies.
     */
    private final Object mObjectToPost;
    private final Class<T> mTargetClass;
    /**
     * Null until set; makeRequest then fills in the ad provider.
     */
    private IHostProvider mHostProvider;

    public RentavikRequestTask(ICookieRequest objectToPost, String uri, Class<T> targetClass,
            String rentavikViewId) {
        this((Object) objectToPost, uri, targetClass, rentavikViewId);
    }

    RentavikRequestTask(Object objectToPost, String uri, Class<T> targetClass, String rentavikViewId) {
        super(uri, rentavikViewId);
        mObjectToPost = objectToPost;
        mTargetClass = targetClass;
    }

    public void setHostProvider(IHostProvider hostProvider) {
        mHostProvider = hostProvider;
    }

    @Override
    protected String makeRequest() {
        if (mHostProvider == null) {
            mHostProvider = HostsProviderManager.getAdProvider();
        }
        // Cookies are set before tryHosts serialises the body, so every attempt includes them.
        if (mObjectToPost instanceof ICookieRequest) {
            ((ICookieRequest) mObjectToPost).setValidCookies();
        }
        // Asked first, so that the server list is fetched and kept while level one answers.
        List<String> levelTwoHosts = getLevelTwoHosts(mHostProvider);
        String response = tryHosts(mHostProvider.getLevelOneHosts());
        // Level two is tried only when no level one host answered and the task was not aborted.
        if (response == null && !isAborted()) {
            response = tryHosts(levelTwoHosts);
        }
        return response;
    }

    /**
     * @return hosts to try when no level one host answers
     */
    protected List<String> getLevelTwoHosts(IHostProvider provider) {
        // Overridable hook; DownloadServerListTask returns an empty list here.
        return provider.getLevelTwoHosts();
    }

    private String tryHosts(List<String> hosts) {
        // Serialised once per host list, so every host in the list gets the same bytes.
        byte[] body = Utils.getParamsBytes(Utils.toJson(mObjectToPost));
        for (String host : hosts) {
            // Abort is checked between hosts; an attempt already under way runs to its end.
            if (isAborted()) {
                break;
            }
            setHost(host);
            HttpPost post = new HttpPost(getUri());
            ByteArrayEntity entity = new ByteArrayEntity(body);
            entity.setContentType("application/json");
            post.setEntity(entity);
            // HttpHost.create takes the host or host:port forms the constants use. For example,
            // with level one hosts [A, B], where A throws and B answers 200, B's body is returned.
            String response = tryToConnect(HttpHost.create(host), post);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    @Override
    protected String tryToConnect(HttpHost host, HttpPost post) {
        try {
            HttpResponse response = Utils.getClient().execute(host, post);
            // The body is read before the status check, so the entity is consumed on non-200
            // answers too.
            String body = EntityUtils.toString(response.getEntity());
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return body;
            }
            LOG.logWarning(getRentavikViewId(), "{0}{1} answered {2}.", host, getUri(),
                    response.getStatusLine().toString());
        } catch (Exception e) {
            LOG.logWarning(getRentavikViewId(), "Can not reach {0}{1}: {2}", host, getUri(), String.valueOf(e));
        }
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected T convertServerResponse(String response) {
        // A String target gets the raw body; any other target is parsed from JSON.
        return mTargetClass == String.class ? (T) response : Utils.fromJson(response, mTargetClass);
    }
}
