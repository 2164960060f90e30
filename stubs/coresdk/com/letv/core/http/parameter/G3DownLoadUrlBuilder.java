/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.http.parameter;

import com.letv.coresdk.http.impl.LetvBaseParameter;

/**
 * The G3 scheduling request on a domain whose addresses may be polled; sent as a POST.
 */
public class G3DownLoadUrlBuilder extends HttpUrlBuilder {

    public G3DownLoadUrlBuilder(String domain, String baseUrl, LetvBaseParameter httpParam) {
        super(domain, baseUrl, httpParam, METHOD_POST);
    }
}
