/*
 * An immutable pair of a package name and its installed version. The upgrade check sends the name
 * as terminalApplication and the version under a key that depends on which check runs.
 */
package com.letv.upgrade.entity;

/**
 * 待检测升级的应用：包名及其已安装的版本
 */
public class UpgradeQuery {

    private final String name;
    private final String version;

    public UpgradeQuery(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "UpgradeQuery [name=" + name + ", version=" + version + "]";
    }
}
