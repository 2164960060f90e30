/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.http.bean;

/**
 * What a request brought back: the reply's text, its parsed bean, and how it went.
 */
public class LetvDataHull {

    /** No answer came: no network, the connection was refused or timed out. */
    public static final int DATA_REQUEST_FAIL = 258;
    /** A fresh answer came. */
    public static final int DATA_IS_NEW = 259;
    /** The answer could not be parsed. */
    public static final int DATA_PARSE_EXCEPTION = 260;
    /** The server answered with an error status. */
    public static final int DATA_SERVER_ERROR = 272;

    public int dataType;
    public String sourceData;
    public String message;
    public LetvBaseBean<?> dataEntity;
}
