// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.net;

/** A header sent with a request. */
public final class HttpHeader {
    private final String name;
    private final String value;

    private HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static HttpHeader of(String name, String value) {
        return new HttpHeader(name, value);
    }

    public String name() {
        return name;
    }

    public String value() {
        return value;
    }
}
