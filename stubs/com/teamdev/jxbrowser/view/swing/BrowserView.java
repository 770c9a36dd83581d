// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.view.swing;

import javax.swing.JComponent;

import com.teamdev.jxbrowser.browser.Browser;

/** The Swing component that shows a browser; the stand-in draws nothing. */
public class BrowserView extends JComponent {
    private final Browser browser;

    public BrowserView(Browser browser) {
        this.browser = browser;
    }

    public Browser getBrowser() {
        return browser;
    }
}
