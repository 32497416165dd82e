/*
 * Holds one request's settings in final fields. Each call to execute starts a new thread that
 * calls HttpClient.request, so calling execute twice sends the request twice.
 */
package com.tallano.location.toolkit.task;

/**
 * Runs one HttpClient request on a background thread and hands the response to the callback,
 * when one is given.
 */
public class HttpRequestTask {

    public interface Callback {
        void onResponse(HttpResponse response);
    }

    private final int timeout;
    private final String userAgent;
    private final String method;
    private final String url;
    private final String body;
    private final boolean gzip;
    private final Callback callback;

    public HttpRequestTask(int timeout, String userAgent, String method, String url, String body, boolean gzip, Callback callback) {
        this.timeout = timeout;
        this.userAgent = userAgent;
        this.method = method;
        this.url = url;
        this.body = body;
        this.gzip = gzip;
        this.callback = callback;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The argument order differs from the constructor: url and method come first, and
                // userAgent comes last.
                HttpResponse response = HttpClient.request(url, method, timeout, body, gzip, userAgent);
                // The callback runs on this background thread, not the caller's, so UI work in it
                // must be posted to the main thread; with no callback the response is dropped.
                if (callback != null) {
                    callback.onResponse(response);
                }
            }
        }).start();
    }
}
