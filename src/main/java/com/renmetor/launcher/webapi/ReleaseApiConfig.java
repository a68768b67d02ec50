package com.renmetor.launcher.webapi;

import com.altetro.live.webapi.WebApiConfig;

/**
 * The web API configuration of the release build, the one ApiConfigFactory hands out; it sets
 * nothing of its own.
 */
public class ReleaseApiConfig extends WebApiConfig {
}
