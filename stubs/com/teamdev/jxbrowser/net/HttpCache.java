// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.net;

/** The HTTP cache. Pages are fetched afresh on every load, so nothing is kept and clear has nothing to drop. */
public class HttpCache {
    public void clear() {
    }
}
