package CVS.news.details;

import CVS.util.BackgroundTask;
import CVS.util.SwingThread;

class HtmlBrowserInitTask extends BackgroundTask {
    final String html;
    final HtmlBrowserPanel panel;

    HtmlBrowserInitTask(HtmlBrowserPanel panel, String html) {
        this.html = html;
        this.panel = panel;
    }

    /**
     * Runs on the "JX" executor. It creates the browser here, then queues the layout ahead of the
     * content load so that both run on the Swing thread in that order.
     */
    @Override
    protected void runTask() {
        panel.initBrowser();
        SwingThread.invokeLater(() -> panel.buildLayout());
        String html = this.html;
        SwingThread.invokeLater(() -> panel.setHtml(html));
    }
}
