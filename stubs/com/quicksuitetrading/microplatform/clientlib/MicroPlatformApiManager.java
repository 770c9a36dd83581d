// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.clientlib;

import com.quicksuitetrading.microplatform.clientlib.news.NewsApi;
import com.quicksuitetrading.microplatform.clientlib.properties.ApiProperties;

/** Holds the one connection to the platform: made by init, dropped by shutdown. */
public final class MicroPlatformApiManager {
    private static NewsApi newsApi;

    public static synchronized void init(ApiProperties properties) {
        newsApi = new NewsApi(properties);
    }

    /** The news API of the connection; throws IllegalStateException before init. */
    public static synchronized NewsApi getNewsApi() {
        if (newsApi == null) throw new IllegalStateException("MicroPlatformApiManager is not initialised");
        return newsApi;
    }

    /** Sends later requests with the new access token. */
    public static synchronized void renewToken(String token) {
        if (newsApi != null) newsApi.setAuthToken(token);
    }

    public static synchronized void shutdown() {
        newsApi = null;
    }
}
