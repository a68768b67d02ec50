package com.renmetor.common.data.model;

/**
 * Answer of the IP lookup service (JSON), of which the app keeps the public address.
 */
public class IpLookupResult {
    public String ip;
}
