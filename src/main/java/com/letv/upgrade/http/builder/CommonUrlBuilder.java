/*
 * Builds request URLs from a domain, an endpoint path and a parameter set. The first two
 * constructors supply a fixed domain written into the class, while the last lets the caller choose
 * the domain.
 */
package com.letv.upgrade.http.builder;

import com.letv.core.http.parameter.HttpUrlBuilder;
import com.letv.coresdk.http.impl.LetvBaseParameter;

public class CommonUrlBuilder extends HttpUrlBuilder {

    public CommonUrlBuilder(String baseUrl, LetvBaseParameter httpParam) {
        super("http://192.168.1.6:8080/", baseUrl, httpParam);
    }

    public CommonUrlBuilder(String baseUrl, LetvBaseParameter httpParam, int httpMethod) {
        super("http://192.168.1.6:8080/", baseUrl, httpParam, httpMethod);
    }

    public CommonUrlBuilder(String domain, String baseUrl, LetvBaseParameter httpParam, int httpMethod) {
        super(domain,  baseUrl, httpParam, httpMethod);
    }
}
