/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.http.parameter;

import com.letv.coresdk.http.impl.LetvBaseParameter;

/**
 * The parameters of the G3 scheduling request: the answer is wanted as JSON.
 */
public class G3DownloadParameter extends LetvBaseParameter {

    private static final long serialVersionUID = 1L;

    public LetvBaseParameter combineCommonParams() {
        put("format", "json");
        return this;
    }
}
