package CVS.news.details;

import CVS.chart.news.NewsContent;
import CVS.util.RunnableTask;

/**
 * Runs on the Swing thread: replaces the loading body of the detail panel with a body that fits
 * the kind of the loaded content.
 */
class ShowContentTask extends RunnableTask {
    final PanelCallback callback;
    final NewsContent content;

    ShowContentTask(PanelCallback callback, NewsContent content) {
        this.callback = callback;
        this.content = content;
    }

    @Override
    protected void execute() {
        switch (content.getKind()) {
            case HTML:
                callback.panel.setBody(new HtmlBrowserPanel(content.getHtml()));
                break;
            case FILE:
                callback.panel.setBody(new FileBrowserPanel(content.getFile()));
                break;
            default:
                callback.panel.setBody(new TextPanel(content.getText()));
                break;
        }
    }
}
