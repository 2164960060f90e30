package com.letv.upgrade.provider;

/**
 * Sends a request and hands its result to the caller.
 */
public interface IProvider {

    void request();

    void onGettingResult(int statusCode, String reasonString, String errorMsg, Object... args);
}
