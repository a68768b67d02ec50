package com.renmetor.common.data.model;

/**
 * Base of the web answers the launcher parses.
 */
public class ResponseModel {
}
