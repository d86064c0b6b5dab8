package com.dalvonia.utils.https;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/**
 * Builds the HttpClient that RestClient uses for one request.
 */
public class HTTPUtils {

    private static final int TIMEOUT_MILLIS = 60000;

    /**
     * An https client takes httpclient's default SSL setup. A plain http client registers only
     * the plain socket factory, so the SSL classes, which Android's own old copies of
     * org.apache.http.conn.ssl shadow, are never loaded for it.
     */
    public static HttpClient getNewHttpClient(boolean isHttps) {
        HttpClientBuilder builder = HttpClients.custom().setDefaultRequestConfig(RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MILLIS).setSocketTimeout(TIMEOUT_MILLIS).build());
        if (!isHttps) {
            builder.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory()).build()));
        }
        return builder.build();
    }
}
