/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.http.impl;

import java.util.HashMap;

/**
 * The parameters of a request, by name.
 */
public class LetvBaseParameter extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
}
