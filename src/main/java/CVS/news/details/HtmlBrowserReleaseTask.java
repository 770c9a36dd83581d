/*
 * Task queued by HtmlBrowserPanel.dispose that releases the panel's browser when executed.
 */
package CVS.news.details;

import CVS.util.RunnableTask;

class HtmlBrowserReleaseTask extends RunnableTask {
    final HtmlBrowserPanel panel;

    HtmlBrowserReleaseTask(HtmlBrowserPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.releaseBrowser();
    }
}
