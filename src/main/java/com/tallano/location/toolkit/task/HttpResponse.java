package com.tallano.location.toolkit.task;

/**
 * Result of one HttpClient request: status code, status message and response body.
 */
public class HttpResponse {
    public int code;
    public String message;
    /**
     * The response body as text; nothing here checks that it parses as JSON.
     */
    public String jsonData;
}
