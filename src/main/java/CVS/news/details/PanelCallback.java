/*
 * Bridges DetailsPane results to a NewsDetailPanel: each outcome is wrapped in a task that
 * receives this callback and is queued through SwingUtils.invokeLater. The story argument is
 * ignored.
 */
package CVS.news.details;

import CVS.chart.news.NewsItem;
import CVS.chart.news.NewsContent;
import CVS.util.SwingUtils;

class PanelCallback implements ICallback {
    final NewsDetailPanel panel;

    PanelCallback(final NewsDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onLoaded(NewsItem story, NewsContent content) {
        SwingUtils.invokeLater(new ShowContentTask(this, content));
    }

    @Override
    public void onError(NewsItem story, String message) {
        SwingUtils.invokeLater(new ShowErrorTask(this, message));
    }
}
