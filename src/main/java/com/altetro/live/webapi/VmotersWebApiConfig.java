package com.altetro.live.webapi;

/**
 * A web API configuration that WebApiConfigFactory hands out for its type; it sets nothing of
 * its own.
 */
public class VmotersWebApiConfig extends WebApiConfig {
}
