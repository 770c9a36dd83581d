package CVS.news.details;

import CVS.modules.panels.news.data.NewsItem;
import CVS.modules.panels.news.data.StoryContent;
import CVS.util.SwingThread;

/**
 * Hands load results over to the Swing thread. DetailsPane calls these methods from its background
 * task.
 */
class PanelCallback implements ICallback {
    final NewsDetailPanel panel;

    PanelCallback(final NewsDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onLoaded(NewsItem story, StoryContent content) {
        SwingThread.invokeLater(new ShowContentTask(this, content));
    }

    @Override
    public void onError(NewsItem story, String message) {
        SwingThread.invokeLater(new ShowErrorTask(this, message));
    }
}
