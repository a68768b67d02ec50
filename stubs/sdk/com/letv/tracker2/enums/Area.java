package com.letv.tracker2.enums;

/**
 * Stand-in for the Agnes tracker's areas (see Agnes).
 */
public enum Area {
    CN
}
