package CVS.news.ui;

import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

/**
 * Reads the text of a news item off the event thread, then has the panel render it on the event
 * thread; the client data is told once the text is shown.
 */
class ItemRenderTask extends WorkerThread {
    private final NewsTabPanel window;
    private final AbstractDataset item;
    private final Refreshable clientData;

    ItemRenderTask(NewsTabPanel window, AbstractDataset item, Refreshable clientData) {
        super("news item render");
        this.window = window;
        this.item = item;
        this.clientData = clientData;
    }

    @Override
    protected void doWork() {
        if (item == null) {
            return;
        }
        try {
            // The text is the item's description; reading it here keeps a slow load off the
            // event thread.
            item.getDescription();
            SwingUtils.invokeLater(() -> window.onItemRendered(item, clientData));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - render item: " + item);
        }
    }
}
