/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.http.impl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a request's URL from a domain, a path after it and the parameters: in the query for GET,
 * in the body for POST. While the domain is being polled, another domain stands in for it.
 */
public class LetvHttpBaseUrlBuilder {

    public static final int METHOD_GET = 8193;
    public static final int METHOD_POST = 8194;

    private final String mSourceDomain;
    private final String mBaseUrl;
    private final LetvBaseParameter mParameter;
    private final int mHttpMethod;
    private String mChangeDomain;

    public LetvHttpBaseUrlBuilder(String domain, String baseUrl, LetvBaseParameter parameter, int httpMethod) {
        mSourceDomain = domain;
        mBaseUrl = baseUrl;
        mParameter = parameter;
        mHttpMethod = httpMethod;
    }

    public String getSourceDomain() {
        return mSourceDomain;
    }

    public String getChangeDomain() {
        return mChangeDomain;
    }

    public void setChangeDomain(String changeDomain) {
        mChangeDomain = changeDomain;
    }

    public boolean isChangeDomainRequest() {
        return mChangeDomain != null;
    }

    public boolean isPost() {
        return mHttpMethod == METHOD_POST;
    }

    public String buildUrl() {
        String domain = isChangeDomainRequest() ? mChangeDomain : mSourceDomain;
        String url = (domain == null ? "" : domain) + mBaseUrl;
        String query = buildParameter();
        if (isPost() || query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    public String buildParameter() {
        StringBuilder builder = new StringBuilder();
        if (mParameter == null) {
            return "";
        }
        try {
            for (Map.Entry<String, Object> entry : mParameter.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                Object value = entry.getValue();
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }
}
