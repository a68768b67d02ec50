package com.renmetor.launcher.webapi;

/**
 * Holds one lazily created ApiConfig shared by all callers; getInstance always builds the Release
 * variant.
 */
public class ApiConfigFactory {

    static ApiConfig instance;

    private static ApiConfig createConfig(Type type) {
        if (type.equals(Type.Vmoters)) {
            return new VmotersApiConfig();
        } else if (type.equals(Type.Release)) {
            return new ReleaseApiConfig();
        }
        // Reached only for a Type added later without a branch here.
        return null;
    }

    public enum Type {
        Vmoters, Release
    }

    public static ApiConfig getInstance() {
        if (instance == null) {
            instance = createConfig(Type.Release);
        }

        return instance;
    }

}
