/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.async;

/**
 * Receives the result of a request on the main thread.
 */
public interface TaskCallBack {

    void callback(int what, String message, String statusCode, Object result);
}
