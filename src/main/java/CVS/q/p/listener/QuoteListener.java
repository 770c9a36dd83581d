/*
 * Callback that QuoteData invokes after storing a new Last row value.
 */
package CVS.q.p.listener;

import CVS.quotes.QuoteModel;

public interface QuoteListener {

    public void onUpdate(String key, QuoteModel newSnapshot);

}
