// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.profile;

import com.teamdev.jxbrowser.cookie.CookieStore;

/** The user data of browsers: their cookies and saved passwords. */
public class Profile {
    private final CookieStore cookieStore = new CookieStore();
    private final PasswordStore passwordStore = new PasswordStore();

    public CookieStore cookieStore() {
        return cookieStore;
    }

    public PasswordStore passwordStore() {
        return passwordStore;
    }
}
