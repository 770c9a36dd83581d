// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.navigation;

import java.util.ArrayList;
import java.util.List;

import com.teamdev.jxbrowser.net.HttpHeader;

/** An address to load with extra request headers and, for a POST, the data to send. */
public final class LoadUrlParams {
    private final String url;
    private final List<HttpHeader> headers;
    private final String postData;

    private LoadUrlParams(Builder b) {
        this.url = b.url;
        this.headers = List.copyOf(b.headers);
        this.postData = b.postData;
    }

    public static Builder newBuilder(String url) {
        return new Builder(url);
    }

    public String url() {
        return url;
    }

    public List<HttpHeader> extraHeaders() {
        return headers;
    }

    /** The form data sent with a POST, or null for a GET. */
    public String postData() {
        return postData;
    }

    public static final class Builder {
        private final String url;
        private final List<HttpHeader> headers = new ArrayList<>();
        private String postData;

        private Builder(String url) {
            this.url = url;
        }

        public Builder addExtraHeader(HttpHeader header) {
            headers.add(header);
            return this;
        }

        /** Sends the page request as a POST of this URL-encoded form data. */
        public Builder postData(String postData) {
            this.postData = postData;
            return this;
        }

        public LoadUrlParams build() {
            return new LoadUrlParams(this);
        }
    }
}
