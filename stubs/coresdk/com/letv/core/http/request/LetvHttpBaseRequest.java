/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.http.request;

import android.content.Context;

import com.letv.core.log.Logger;
import com.letv.coresdk.async.LetvHttpAsyncRequest;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.bean.LetvBaseBean;
import com.letv.coresdk.http.bean.LetvDataHull;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.coresdk.http.impl.LetvHttpBaseUrlBuilder;
import com.letv.coresdk.http.impl.LetvHttpClient;
import com.letv.coresdk.utils.ApnChecker;
import com.letv.coresdk.utils.HttpDomainManager;

import java.util.List;
import java.util.Map;

/**
 * A request to a server: builds its URL, sends it, parses the reply, and where the domain cannot be
 * reached and polling is on, sends it again to each address that the domain manager holds. The
 * subclass hands the answer to its TaskCallBack in onDataResponse.
 */
public abstract class LetvHttpBaseRequest extends LetvHttpAsyncRequest {

    private static final String TAG = "LetvHttpBaseRequest";

    protected final Context context;

    public LetvHttpBaseRequest(Context context, TaskCallBack callBack) {
        this.context = context;
    }

    public abstract LetvHttpBaseUrlBuilder getRequestUrl(LetvBaseParameter params);

    public abstract LetvBaseBean<?> parseData(String sourceData) throws Exception;

    @Override
    protected LetvDataHull doInBackground(LetvBaseParameter params) {
        LetvDataHull dataHull = requestData(getRequestUrl(params));
        if (dataHull.sourceData != null) {
            try {
                dataHull.dataEntity = parseData(dataHull.sourceData);
            } catch (Exception e) {
                dataHull.dataType = LetvDataHull.DATA_PARSE_EXCEPTION;
                dataHull.message = e.toString();
            }
        }
        return dataHull;
    }

    protected LetvDataHull requestData(LetvHttpBaseUrlBuilder httpParameter) {
        LetvHttpClient client = new LetvHttpClient();
        client.setRedirectCount(getRedirectCount());
        LetvDataHull dataHull = client.requestData(httpParameter, ApnChecker.getProxy(context), getReadTimeOut(),
                getConnectTimeOut(), isSupportGzip(), getHeader(), getCookies());
        if (dataHull.dataType != LetvDataHull.DATA_IS_NEW) {
            if (httpParameter.isChangeDomainRequest()) {
                onChangeDomainRequestFail(httpParameter);
            }
            return retryRequest(dataHull, client.getResponseHeader(), httpParameter);
        }
        return dataHull;
    }

    /**
     * Sends the request again to the next address of the domain when polling is on and no reply came
     * (a server that replied, even with an error, was reached); else returns the failed answer.
     */
    protected LetvDataHull retryRequest(LetvDataHull dataHull, Map<String, List<String>> responseHeader,
            LetvHttpBaseUrlBuilder httpParameter) {
        HttpDomainManager manager = isNeedIpPolling() && responseHeader == null ? getHttpDomainManager(httpParameter) : null;
        String nextDomain = manager == null ? null : manager.getNextDomain(httpParameter.getChangeDomain());
        if (nextDomain == null) {
            return dataHull;
        }
        httpParameter.setChangeDomain(nextDomain);
        return requestData(httpParameter);
    }

    protected void onChangeDomainRequestFail(LetvHttpBaseUrlBuilder httpParameter) {
        Logger.i(TAG, "request to " + httpParameter.getChangeDomain() + " for " + httpParameter.getSourceDomain() + " failed");
    }

    protected HttpDomainManager getHttpDomainManager(LetvHttpBaseUrlBuilder params) {
        return null;
    }

    protected boolean isNeedIpPolling() {
        return false;
    }

    protected int getRedirectCount() {
        return 3;
    }

    protected int getReadTimeOut() {
        return 10 * 1000;
    }

    protected int getConnectTimeOut() {
        return 10 * 1000;
    }

    protected boolean isSupportGzip() {
        return true;
    }

    protected Map<String, String> getHeader() {
        return null;
    }

    protected String getCookies() {
        return null;
    }
}
