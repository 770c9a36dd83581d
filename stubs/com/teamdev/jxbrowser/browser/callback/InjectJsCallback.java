// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.browser.callback;

import com.teamdev.jxbrowser.frame.Frame;

/** Called when a page has loaded into a frame, before the page's own scripts. */
public interface InjectJsCallback {
    Response on(Params params);

    final class Params {
        private final Frame frame;

        public Params(Frame frame) {
            this.frame = frame;
        }

        public Frame frame() {
            return frame;
        }
    }

    final class Response {
        private static final Response PROCEED = new Response();

        private Response() {
        }

        /** Go on loading the page. */
        public static Response proceed() {
            return PROCEED;
        }
    }
}
