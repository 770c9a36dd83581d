// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.cookie;

import java.net.HttpCookie;

/** A cookie of the store. */
public final class Cookie {
    final HttpCookie cookie;

    Cookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public String domain() {
        return cookie.getDomain();
    }

    public String path() {
        return cookie.getPath();
    }
}
