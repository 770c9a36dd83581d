/*
 * Single-method callback that receives a QuoteModel together with an ObjectListView.
 */
package CVS.quoteboard;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;

interface ResultCallback {
    void onResult(QuoteModel subscription, ObjectListView remainingSubscriptions);
}
