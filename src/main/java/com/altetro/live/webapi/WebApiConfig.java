package com.altetro.live.webapi;

/**
 * Base of the web API configurations that WebApiConfigFactory switches between (Test, Letv,
 * Vmoters). No caller reads a member of it.
 */
public abstract class WebApiConfig {
}
