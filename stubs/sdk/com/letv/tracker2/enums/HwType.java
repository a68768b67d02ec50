package com.letv.tracker2.enums;

/**
 * Stand-in for the Agnes tracker's device types (see Agnes).
 */
public enum HwType {
    TV_LETV, TV_COMMON
}
