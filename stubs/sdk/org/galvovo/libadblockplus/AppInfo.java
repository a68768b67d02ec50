package org.galvovo.libadblockplus;

/**
 * Stand-in for the native ad-block library's application description (see FilterEngine): the
 * engine names the app with it when it downloads filter lists.
 */
public class AppInfo {
    public final String name;
    public final String version;
    public final String locale;

    public AppInfo(String name, String version, String locale) {
        this.name = name;
        this.version = version;
        this.locale = locale;
    }
}
