/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.utils;

/**
 * The addresses that a domain may be reached at, in the order they are polled.
 */
public class HttpDomainManager {

    private final String mSourceDomain;
    private final String[] mIps;

    public HttpDomainManager(String sourceDomain, String[] ips) {
        mSourceDomain = sourceDomain;
        mIps = ips;
    }

    /**
     * @param domain the domain last tried, or null for the source domain itself
     * @return the source domain at the address after the one last tried, or null when all are tried
     */
    public String getNextDomain(String domain) {
        int next = 0;
        for (int i = 0; i < mIps.length; i++) {
            if (toDomain(mIps[i]).equals(domain)) {
                next = i + 1;
            }
        }
        return next < mIps.length ? toDomain(mIps[next]) : null;
    }

    /**
     * "http://host:port/" at address "ip:port" is "http://ip:port/".
     */
    private String toDomain(String ip) {
        int start = mSourceDomain.indexOf("://") + 3;
        int end = mSourceDomain.indexOf('/', start);
        return mSourceDomain.substring(0, start) + ip + (end < 0 ? "" : mSourceDomain.substring(end));
    }
}
