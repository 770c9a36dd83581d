// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.clientlib.news;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.quicksuitetrading.microplatform.clientlib.exceptions.QstPlatformApiException;
import com.quicksuitetrading.microplatform.clientlib.properties.ApiProperties;
import com.quicksuitetrading.microplatform.protos.NewsProtos;
import com.quicksuitetrading.microplatform.protos.QstMicroPlatformProtos;

/**
 * Requests to the news service. No news server can be had for this build, so every request fails
 * with a QstPlatformApiException naming the address it was meant for.
 */
public class NewsApi {
    private final ApiProperties properties;
    private volatile String authToken;

    public NewsApi(ApiProperties properties) {
        this.properties = properties;
        this.authToken = properties.getAuthToken();
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public NewsProtos.GetNewsEventPageResponse getNewsPage(NewsPageQuery query) throws QstPlatformApiException {
        throw unavailable("news page");
    }

    public NewsProtos.GetNewsEventResponse getNewsEvent(long id) throws QstPlatformApiException {
        throw unavailable("news event " + id);
    }

    public NewsProtos.GetSharedLinkResponse getSharedLink(String bucketLink) throws QstPlatformApiException {
        throw unavailable("shared link");
    }

    public QstMicroPlatformProtos.SubscribeResponse subscribeToNews(Map<NewsProtos.MarketDataType, String> filter,
            Consumer<QstMicroPlatformProtos.AsyncMessage> listener) throws QstPlatformApiException {
        throw unavailable("subscribe");
    }

    public QstMicroPlatformProtos.SubscribeResponse subscribeToNews(List<String> categories,
            Consumer<QstMicroPlatformProtos.AsyncMessage> listener) throws QstPlatformApiException {
        throw unavailable("subscribe");
    }

    public void unsubscribeFromNews(long subscriptionId) throws QstPlatformApiException {
        throw unavailable("unsubscribe");
    }

    public void unsubscribeFromAllNews() throws QstPlatformApiException {
        throw unavailable("unsubscribe");
    }

    private QstPlatformApiException unavailable(String request) {
        return new QstPlatformApiException("no news server for " + request + " at " + properties.getUri());
    }
}
