// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.navigation;

import java.util.ArrayList;
import java.util.List;

import com.teamdev.jxbrowser.net.HttpHeader;

/** An address to load with extra request headers. */
public final class LoadUrlParams {
    private final String url;
    private final List<HttpHeader> headers;

    private LoadUrlParams(Builder b) {
        this.url = b.url;
        this.headers = List.copyOf(b.headers);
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

    public static final class Builder {
        private final String url;
        private final List<HttpHeader> headers = new ArrayList<>();

        private Builder(String url) {
            this.url = url;
        }

        public Builder addExtraHeader(HttpHeader header) {
            headers.add(header);
            return this;
        }

        public LoadUrlParams build() {
            return new LoadUrlParams(this);
        }
    }
}
