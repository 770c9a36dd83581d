// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.engine;

import com.teamdev.jxbrowser.cookie.CookieStore;
import com.teamdev.jxbrowser.net.HttpCache;
import com.teamdev.jxbrowser.profile.Profile;

/** What browsers share: the profile with its cookies, and the HTTP cache. */
public class Engine {
    private final Profile profile = new Profile();
    private final HttpCache httpCache = new HttpCache();

    public Profile profile() {
        return profile;
    }

    public CookieStore cookieStore() {
        return profile.cookieStore();
    }

    public HttpCache httpCache() {
        return httpCache;
    }
}
