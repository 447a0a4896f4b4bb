/*
 * Lazily builds one Apache HttpClient with a pooled connection manager and 20-second connect and
 * socket timeouts, and returns that same instance on every later call. Creation is synchronized,
 * so concurrent first callers still share one client.
 */
package com.meizu.media.common.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HTTP client the library's downloads share; its connection pool is safe across threads.
 */
public class CustomerHttpClient {
    /**
     * 20 * 1000 ms = 20 s, applied to both connecting and waiting for data on the socket.
     */
    private static final int TIMEOUT_MS = 20 * 1000;
    private static HttpClient sClient;

    public static synchronized HttpClient getInstance() {
        if (sClient == null) {
            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
            // At most 16 open connections overall and 8 to any one route, so one host can take
            // half the pool.
            manager.setMaxTotal(16);
            manager.setDefaultMaxPerRoute(8);
            RequestConfig config = RequestConfig.custom()
                    .setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS)
                    .build();
            sClient = HttpClients.custom()
                    .setConnectionManager(manager)
                    .setDefaultRequestConfig(config)
                    .build();
        }
        return sClient;
    }
}
