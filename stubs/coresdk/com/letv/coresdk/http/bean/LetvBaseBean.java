/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.http.bean;

import java.io.Serializable;

/**
 * A parsed reply.
 */
public interface LetvBaseBean<T> extends Serializable {
}
