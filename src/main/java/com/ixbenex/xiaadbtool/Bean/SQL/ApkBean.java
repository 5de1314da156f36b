/*
 * Row type for installed apps. BaseSqlUtil turns each non-static field here into a same-named
 * column, so renaming or retyping a field changes the column it reads and writes.
 */
package com.ixbenex.xiaadbtool.Bean.SQL;

/**
 * An installed app as the scan finds it; id is null for a new row.
 */
public class ApkBean {
    /**
     * Boxed Long so it can be null; a null id is written as NULL, and SQLite then assigns the next
     * row id.
     */
    private Long id;
    private String packageName;
    private String appName;
    private String versionName;
    /**
     * Read back through BaseSqlUtil's int branch; it is stored as an INTEGER column.
     */
    private int versionCode;
    private String appPath;
    /**
     * A String, so it is kept as text exactly as given, not as a byte count.
     */
    private String apkSize;
    private String iconUrl;
    private String downUrl;
    private String uninstallUrl;
    /**
     * Stored as INTEGER 1 or 0 and read back as true for any non-zero value.
     */
    private boolean systemApp;
    private String time;

    /**
     * searchAll does not call this constructor; it fills each field directly by reflection
     * instead.
     */
    public ApkBean(Long id, String packageName, String appName, String versionName, int versionCode, String appPath, String apkSize, String iconUrl, String downUrl, String uninstallUrl, boolean systemApp, String time) {
        this.id = id;
        this.packageName = packageName;
        this.appName = appName;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.appPath = appPath;
        this.apkSize = apkSize;
        this.iconUrl = iconUrl;
        this.downUrl = downUrl;
        this.uninstallUrl = uninstallUrl;
        this.systemApp = systemApp;
        this.time = time;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getApkSize() {
        return apkSize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public String getTime() {
        return time;
    }
}
