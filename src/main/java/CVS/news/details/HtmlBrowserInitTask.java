/*
 * Runs the first-time setup of an HtmlBrowserPanel: execute creates the browser, then queues
 * buildLayout and then setHtml with the given markup through SwingUtils.invokeLater.
 */
package CVS.news.details;

import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

class HtmlBrowserInitTask extends RunnableTask {
    final String html;
    final HtmlBrowserPanel panel;

    HtmlBrowserInitTask(HtmlBrowserPanel panel, String html) {
        this.html = html;
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.initBrowser();
        SwingUtils.invokeLater(() -> panel.buildLayout());
        String html = this.html;
        SwingUtils.invokeLater(() -> panel.setHtml(html));
    }
}
