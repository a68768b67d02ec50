/*
 * Builds a new WebApiConfig for a Type value, one config class per constant.
 */
package com.altetro.live.webapi;

public class WebApiConfigFactory {
    static public enum Type {
         Test, Letv, Vmoters
    }

    public static WebApiConfig  createConfig( Type type){
        // A null type throws NullPointerException from equals.
        return type.equals( Type.Test) ? ( new TestWebApiConfig())
                : ( type.equals( Type.Letv) ? ( new LetvWebApiConfig())
                : ( type.equals( Type.Vmoters) ? ( new VmotersWebApiConfig()) : null));
    }
}
