/*
 * Requests download information from a server and hands the raw response text to the callback
 * instead of a parsed bean. When given a separate domain, it builds the URL from that domain and
 * the base path parsed out of the full path; otherwise it posts to the full path as an absolute
 * URL. Any response with a body counts as new data, and only an empty one enters the retry path,
 * which can poll a semicolon-separated IP list when enabled.
 */
package com.letv.upgrade.http.request;

import android.content.Context;

import com.letv.core.http.parameter.AbsoluteHttpUrlBuilder;
import com.letv.core.http.parameter.G3DownLoadUrlBuilder;
import com.letv.core.http.request.LetvHttpBaseRequest;
import com.letv.core.log.Logger;
import com.letv.core.utils.StringUtils;
import com.letv.core.utils.Utils;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.bean.LetvBaseBean;
import com.letv.coresdk.http.bean.LetvDataHull;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.coresdk.http.impl.LetvHttpBaseUrlBuilder;
import com.letv.coresdk.http.impl.LetvHttpClient;
import com.letv.coresdk.utils.ApnChecker;
import com.letv.coresdk.utils.DomainManagerController;
import com.letv.coresdk.utils.HttpDomainManager;

public class G3DownloadUrlsRequest extends LetvHttpBaseRequest {
    private static final String TAG = "G3DownloadUrlsRequest";
    private final TaskCallBack mCallBack;
    private String domain = "";
    private String mBaseUrl = "";
    private String mFullPath = "";
    private String mLoopDomainIps = "";
    private boolean isNeedIpLoop = false;

    public G3DownloadUrlsRequest(Context context, TaskCallBack callBack, String fullPath) {
        super(context, callBack);
        mCallBack = callBack;
        mFullPath = fullPath;
    }

    public G3DownloadUrlsRequest(Context context, TaskCallBack callBack, String domain, String fullPath, String loopDomainIps, boolean isNeedIpLoop) {
        this(context, callBack, fullPath);
        this.domain = domain;
        this.mLoopDomainIps = loopDomainIps;
        // Polling is switched off whenever the IP list is empty, whatever the caller asked for.
        if (StringUtils.equalsNull(loopDomainIps)) {
            this.isNeedIpLoop = false;
        } else {
            this.isNeedIpLoop = isNeedIpLoop;
        }
        this.mBaseUrl = Utils.parseBaseUrl(domain, fullPath);
    }

    @Override
    public void onDataResponse(LetvDataHull result) {
        Logger.i(TAG, "LetvDataHull = " + result.sourceData);
        // Codes passed to the callback: 0 with the raw body for new data, 2 for a failed request,
        // 3 for a server error, and 1 with the hull's message for any other case, including new
        // data whose body is null.
        if (mCallBack != null) {
            // 259: fresh data received
            if (result.dataType == LetvDataHull.DATA_IS_NEW && result.sourceData != null) {
                mCallBack.callback(0, "", "", result.sourceData);
            } else if (result.dataType == LetvDataHull.DATA_REQUEST_FAIL) {
                mCallBack.callback(2, "", "", null);
            } else if (result.dataType == LetvDataHull.DATA_SERVER_ERROR) {
                mCallBack.callback(3, "", "", null);
            } else {
                mCallBack.callback(1, result.message, "", null);
            }
        }
    }

    @Override
    protected LetvDataHull requestData(LetvHttpBaseUrlBuilder httpParameter) {
        LetvHttpClient client = new LetvHttpClient();
        client.setRedirectCount(getRedirectCount());
        LetvDataHull rawDataHull = client.requestData(httpParameter, ApnChecker.getProxy(context), getReadTimeOut(),
                getConnectTimeOut(), isSupportGzip(), getHeader(), getCookies());
        // A non-null body overrides whatever type the client reported, so such a response is
        // delivered as data and never retried.
        if (rawDataHull.sourceData != null) {
            // 强制设置为新数据类型 (259)
            rawDataHull.dataType = LetvDataHull.DATA_IS_NEW;
        }

        // 不成功才重试
        if (rawDataHull.dataType != LetvDataHull.DATA_IS_NEW) {
            // A failed request on a changed domain is reported before the base class retries.
            if (httpParameter.isChangeDomainRequest()) {
                onChangeDomainRequestFail(httpParameter);
            }
            return retryRequest(rawDataHull, client.getResponseHeader(), httpParameter);
        }
        return rawDataHull;
    }

    @Override
    protected HttpDomainManager getHttpDomainManager(LetvHttpBaseUrlBuilder params) {
        // Returns null when the parameters or the IP list are null. Otherwise a list such as "a;b"
        // is split into two entries, passed through Utils.getRandomStringArray and registered
        // under the request's source domain.
        if (params != null && mLoopDomainIps != null) {
            return DomainManagerController.getInstance().getOrCreatManager(
                    params.getSourceDomain(), Utils.getRandomStringArray(mLoopDomainIps.split(";")));
        }
        return null;
    }

    @Override
    public LetvHttpBaseUrlBuilder getRequestUrl(LetvBaseParameter params) {
        // Falls back to an absolute POST of the full path when either the domain or the parsed
        // base URL is missing; the domain-based builder gets no explicit method.
        if (StringUtils.equalsNull(domain) || StringUtils.equalsNull(mBaseUrl)) {
            return new AbsoluteHttpUrlBuilder(null, mFullPath, params, LetvHttpBaseUrlBuilder.METHOD_POST);
        } else {
            return new G3DownLoadUrlBuilder(domain, mBaseUrl, params);
        }
    }

    @Override
    public LetvBaseBean<?> parseData(String sourceData) throws Exception {
        Logger.i(TAG, "parseData sourceData = " + sourceData);
        return null;
    }

    @Override
    protected boolean isNeedIpPolling() {
        return isNeedIpLoop;
    }
}
