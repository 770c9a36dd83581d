// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.navigation.event;

import com.teamdev.jxbrowser.net.NetError;

/** A load has ended, well or with an error. */
public final class NavigationFinished {
    private final String url;
    private final NetError error;

    public NavigationFinished(String url, NetError error) {
        this.url = url;
        this.error = error;
    }

    public String url() {
        return url;
    }

    public NetError error() {
        return error;
    }
}
