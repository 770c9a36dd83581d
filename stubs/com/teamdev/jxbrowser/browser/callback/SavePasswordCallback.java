// Stand-in for the JxBrowser embedded browser, which no registry serves: written from this project's calls. It loads pages over HTTP but renders nothing and runs no script.
package com.teamdev.jxbrowser.browser.callback;

/** Asked whether a password typed into a page is to be saved. The stand-in has no forms, so it is never asked. */
public interface SavePasswordCallback {
    void on(Params params, Action action);

    final class Params {
        private final String url;

        public Params(String url) {
            this.url = url;
        }

        public String url() {
            return url;
        }
    }

    /** The answer: set once. */
    final class Action {
        private boolean neverSave;

        public void neverSave() {
            neverSave = true;
        }

        public boolean isNeverSave() {
            return neverSave;
        }
    }
}
