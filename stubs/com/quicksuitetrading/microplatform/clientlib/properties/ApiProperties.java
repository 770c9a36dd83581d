// Stand-in for the micro-platform news client library, which no registry serves: written from this project's calls. It reaches no news server.
package com.quicksuitetrading.microplatform.clientlib.properties;

import java.time.Duration;

/** How to reach the platform. */
public final class ApiProperties {
    private final String uri;
    private final String authToken;
    private final int maxContentLength;
    private final int reconnectMaxAttempts;
    private final Duration heartbeatInterval;
    private final Duration connectTimeout;
    private final Duration requestTimeout;

    private ApiProperties(Builder b) {
        uri = b.uri;
        authToken = b.authToken;
        maxContentLength = b.maxContentLength;
        reconnectMaxAttempts = b.reconnectMaxAttempts;
        heartbeatInterval = b.heartbeatInterval;
        connectTimeout = b.connectTimeout;
        requestTimeout = b.requestTimeout;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getUri() { return uri; }
    public String getAuthToken() { return authToken; }
    public int getMaxContentLength() { return maxContentLength; }
    public int getReconnectMaxAttempts() { return reconnectMaxAttempts; }
    public Duration getHeartbeatInterval() { return heartbeatInterval; }
    public Duration getConnectTimeout() { return connectTimeout; }
    public Duration getRequestTimeout() { return requestTimeout; }

    public static final class Builder {
        private String uri;
        private String authToken;
        private int maxContentLength;
        private int reconnectMaxAttempts;
        private Duration heartbeatInterval;
        private Duration connectTimeout;
        private Duration requestTimeout;

        public Builder uri(String uri) { this.uri = uri; return this; }
        public Builder authToken(String authToken) { this.authToken = authToken; return this; }
        public Builder maxContentLength(int length) { this.maxContentLength = length; return this; }
        public Builder reconnectMaxAttempts(int attempts) { this.reconnectMaxAttempts = attempts; return this; }
        public Builder heartbeatInterval(Duration interval) { this.heartbeatInterval = interval; return this; }
        public Builder connectTimeout(Duration timeout) { this.connectTimeout = timeout; return this; }
        public Builder requestTimeout(Duration timeout) { this.requestTimeout = timeout; return this; }

        public ApiProperties build() {
            return new ApiProperties(this);
        }
    }
}
