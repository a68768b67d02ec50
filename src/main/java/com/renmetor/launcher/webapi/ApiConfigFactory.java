package com.renmetor.launcher.webapi;

import com.altetro.live.webapi.VmotersWebApiConfig;
import com.altetro.live.webapi.WebApiConfig;

/**
 * Holds one lazily created WebApiConfig shared by all callers; getInstance always builds the Release
 * variant.
 */
public class ApiConfigFactory {

    static WebApiConfig instance;

    private static WebApiConfig createConfig(Type type) {
        if (type.equals(Type.Vmoters)) {
            return new VmotersWebApiConfig();
        } else if (type.equals(Type.Release)) {
            return new ReleaseApiConfig();
        }
        // Reached only for a Type added later without a branch here.
        return null;
    }

    public enum Type {
        Vmoters, Release
    }

    public static WebApiConfig getInstance() {
        if (instance == null) {
            instance = createConfig(Type.Release);
        }

        return instance;
    }

}
