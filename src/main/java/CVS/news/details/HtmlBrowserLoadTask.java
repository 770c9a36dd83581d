/*
 * Deferred load queued by HtmlBrowserPanel.setHtml while the panel has no browser; execute passes
 * the markup to loadHtml.
 */
package CVS.news.details;

import CVS.util.RunnableTask;

class HtmlBrowserLoadTask extends RunnableTask {
    final String html;
    final HtmlBrowserPanel panel;

    HtmlBrowserLoadTask(HtmlBrowserPanel panel, String html) {
        this.html = html;
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.loadHtml(html);
    }
}
