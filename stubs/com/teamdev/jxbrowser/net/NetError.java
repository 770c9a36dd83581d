// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.net;

/** How a load ended. */
public enum NetError {
    OK, ABORTED, CONNECTION_TIMED_OUT
}
