/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.http.parameter;

import com.letv.coresdk.http.impl.LetvBaseParameter;
import com.letv.coresdk.http.impl.LetvHttpBaseUrlBuilder;

/**
 * The URL of an interface: domain followed by the interface's path; GET unless another method is given.
 */
public class HttpUrlBuilder extends LetvHttpBaseUrlBuilder {

    public HttpUrlBuilder(String domain, String baseUrl, LetvBaseParameter httpParam) {
        this(domain, baseUrl, httpParam, METHOD_GET);
    }

    public HttpUrlBuilder(String domain, String baseUrl, LetvBaseParameter httpParam, int httpMethod) {
        super(domain, baseUrl, httpParam, httpMethod);
    }
}
