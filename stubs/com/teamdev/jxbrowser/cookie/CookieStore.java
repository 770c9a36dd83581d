// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.cookie;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** The cookies that loaded pages set; it is the cookie handler of the browsers' HTTP requests. */
public class CookieStore extends CookieManager {
    public CookieStore() {
        super(null, CookiePolicy.ACCEPT_ALL);
    }

    public List<Cookie> cookies() {
        return wrap(getCookieStore().getCookies());
    }

    /** The cookies sent to that address. */
    public List<Cookie> cookies(String url) {
        return wrap(getCookieStore().get(URI.create(url)));
    }

    public void delete(Cookie cookie) {
        java.net.CookieStore store = getCookieStore();
        for (URI uri : store.getURIs()) store.remove(uri, cookie.cookie);
        store.remove(null, cookie.cookie);
    }

    private static List<Cookie> wrap(List<HttpCookie> cookies) {
        List<Cookie> list = new ArrayList<>(cookies.size());
        for (HttpCookie c : cookies) list.add(new Cookie(c));
        return list;
    }
}
