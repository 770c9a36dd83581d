// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.navigation;

import com.teamdev.jxbrowser.net.NetError;

/** A load failed. */
public class NavigationException extends RuntimeException {
    private final NetError netError;

    public NavigationException(NetError netError, String url) {
        super(netError + ": " + url);
        this.netError = netError;
    }

    public NetError netError() {
        return netError;
    }
}
