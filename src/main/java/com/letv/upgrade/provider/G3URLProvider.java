/*
 * Turns an upgrade's version URL into a list of download locations by running one of two prebuilt
 * requests, then hands the list to the subclass through onGettingResult. The constructor builds
 * both requests and their callbacks up front, and request() only chooses which one to run. The
 * choice depends on whether a domain and an IP list were supplied. Both callbacks fall back to a
 * one-item list holding the version URL, so onGettingResult always gets at least one entry.
 */
package com.letv.upgrade.provider;

import android.text.TextUtils;

import com.letv.core.http.parameter.G3DownloadParameter;
import com.letv.upgrade.http.request.G3DownloadUrlsRequest;
import com.letv.core.utils.ContextProvider;
import com.letv.core.utils.StringUtils;
import com.letv.coresdk.async.TaskCallBack;
import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.upgrade.entity.UpgradeInfo;
import com.letv.upgrade.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class G3URLProvider implements IProvider {

    private final LetvBaseParameter param;
    private final G3DownloadUrlsRequest requestNoLoop;
    private final G3DownloadUrlsRequest requestLoop;

    private final String domain;
    private final String loopDomainIps;
    private final boolean isNeedIpLoop;
    private final UpgradeInfo info;

    public G3URLProvider(String domain, String loopDomainIps, boolean isNeedIpLoop, final UpgradeInfo info) {
        this.domain = domain;
        this.loopDomainIps = loopDomainIps;
        this.isNeedIpLoop = isNeedIpLoop;
        this.info = info;
        // Built once here and reused by every request() call.
        this.param = new G3DownloadParameter().combineCommonParams();
        TaskCallBack backNoLoop = new TaskCallBack() {
            @Override
            public void callback(int what, String message, String statusCode, Object result) {
                List<String> urls = null;
                // Success for this request is what == 0; parseG3Urls never returns null, so the
                // null check below only matters on failure.
                if (what == 0 && result != null) {
                    urls = FileUtils.parseG3Urls((String) result, info.getVersionUrl());
                }
                if (urls == null) {
                    // Failure path: code, message and status still pass through, but the list is
                    // just the original version URL.
                    urls = new ArrayList<String>();
                    urls.add(info.getVersionUrl());
                }
                onGettingResult(what, message, statusCode, urls);
            }
        };
        // The plain request knows only the version URL.
        requestNoLoop = new G3DownloadUrlsRequest(ContextProvider.getApplicationContext(), backNoLoop, info.getVersionUrl());
        TaskCallBack backLoop = new TaskCallBack() {
            @Override
            public void callback(int what, String message, String statusCode, Object result) {
                List<String> urls = null;
                if (what == 0 && result != null) {
                    urls = FileUtils.parseG3Urls((String)result, info.getVersionUrl());
                }
                if (urls == null) {
                    urls = new ArrayList<String>();
                    urls.add(info.getVersionUrl());
                }
                onGettingResult(what, message, statusCode, urls);
            }
        };
        // The looping request also gets the domain, the IP list and the loop flag. The version URL
        // is read now, at construction time, while the callbacks read it again when they run.
        requestLoop = new G3DownloadUrlsRequest(ContextProvider.getApplicationContext(), backLoop, domain, info.getVersionUrl(), loopDomainIps, isNeedIpLoop);
    }

    @Override
    public void request() {
        String versionUrl = info.getVersionUrl();
        // With no version URL it returns at once, so no request runs and onGettingResult is never
        // called.
        if (TextUtils.isEmpty(versionUrl)) {
            return ;
        }
        // If StringUtils.equalsNull judges either the domain or the IP list empty, the plain
        // request runs instead of the looping one.
        if (StringUtils.equalsNull(domain) || StringUtils.equalsNull(loopDomainIps)) {
            requestNoLoop.execute(param, false);
        } else {
            requestLoop.execute(param, false);
        }
    }

}
