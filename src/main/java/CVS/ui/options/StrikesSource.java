/*
 * Exposes listener registration alongside accessors for a PriceProvider and a QuoteModel of strike
 * data.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.quotes.QuoteModel;

public interface StrikesSource {
    void addListener(SimpleListener listener);

    void removeListener(SimpleListener listener);

    PriceProvider getPriceProvider();

    QuoteModel getStrikeData();
}
