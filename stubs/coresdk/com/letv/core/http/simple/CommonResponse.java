/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.core.http.simple;

import com.letv.coresdk.http.bean.LetvBaseBean;

/**
 * The envelope of an interface's JSON reply; its "data" holds the answer.
 */
public class CommonResponse<T> implements LetvBaseBean<T> {

    private static final long serialVersionUID = 1L;

    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
