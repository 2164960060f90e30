/* Stand-in for the maker's core SDK, which no registry serves: only the members that this library calls. */
package com.letv.coresdk.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds one HttpDomainManager for each domain.
 */
public class DomainManagerController {

    private static final DomainManagerController sInstance = new DomainManagerController();

    private final Map<String, HttpDomainManager> mManagers = new HashMap<String, HttpDomainManager>();

    public static DomainManagerController getInstance() {
        return sInstance;
    }

    public synchronized HttpDomainManager getOrCreatManager(String sourceDomain, String[] ips) {
        HttpDomainManager manager = mManagers.get(sourceDomain);
        if (manager == null) {
            manager = new HttpDomainManager(sourceDomain, ips);
            mManagers.put(sourceDomain, manager);
        }
        return manager;
    }
}
