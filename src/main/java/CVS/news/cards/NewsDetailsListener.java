package CVS.news.cards;

import CVS.quotes.AbstractDataset;

/**
 * Told by NewsBodyFetcher, on the event thread, that the body of an article is ready.
 */
public interface NewsDetailsListener {

    void setBody(AbstractDataset article);
}
