package CVS.news.cards;

import CVS.quotes.AbstractDataset;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Reads the body of an article off the event thread, then hands the article to its listener on
 * the event thread.
 */
public class NewsBodyFetcher extends WorkerThread {

    private final NewsDetailsListener listener;
    private final AbstractDataset article;

    public NewsBodyFetcher(NewsDetailsListener listener, AbstractDataset article) {
        super("news body fetcher");
        this.listener = Objects.requireNonNull(listener);
        this.article = article;
    }

    @Override
    protected void doWork() {
        if (article == null) {
            return;
        }
        try {
            // The body is the article's description; reading it here keeps a slow load off the
            // event thread.
            article.getDescription();
            SwingUtils.invokeLater(() -> listener.setBody(article));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "News - fetch body: " + article);
        }
    }
}
