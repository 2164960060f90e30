/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.http.parameter;

import com.letv.coresdk.http.impl.LetvBaseParameter;

/**
 * A whole URL given as it is; with a null domain nothing goes before it.
 */
public class AbsoluteHttpUrlBuilder extends HttpUrlBuilder {

    public AbsoluteHttpUrlBuilder(String domain, String url, LetvBaseParameter httpParam, int httpMethod) {
        super(domain, url, httpParam, httpMethod);
    }
}
