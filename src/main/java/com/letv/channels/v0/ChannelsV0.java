/*
 * Holds the client id that ChannelsV0ListReq adds as its clientId field.
 */
package com.letv.channels.v0;

public class ChannelsV0 {
    final static String ClientId = "1014";
}
