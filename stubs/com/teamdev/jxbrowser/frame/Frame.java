// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.frame;

import com.teamdev.jxbrowser.js.JsObject;

/** The frame of a loaded page: its address and text. */
public class Frame {
    private final String url;
    private volatile String html;
    private final JsObject window = new JsObject();

    public Frame(String url, String html) {
        this.url = url;
        this.html = html;
    }

    public String url() {
        return url;
    }

    /** The page as it was loaded, or as loadHtml last set it. */
    public String html() {
        return html;
    }

    /** Shows the given text as the page. */
    public void loadHtml(String html) {
        this.html = html;
    }

    /**
     * No script engine runs here: "window" gives the frame's window object, which keeps the
     * properties put on it, and any other script gives null.
     */
    public Object executeJavaScript(String script) {
        return "window".equals(script.trim()) ? window : null;
    }
}
