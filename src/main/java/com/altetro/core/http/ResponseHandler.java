package com.altetro.core.http;

/**
 * Receives the outcome of {@link HttpExecutor#execute}: the error (null on success) and the object
 * the response parser made (null on error). The return value tells whether the response was used.
 */
public interface ResponseHandler {
    boolean handleResponse(Exception error, Object result);
}
