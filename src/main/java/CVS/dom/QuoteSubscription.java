/*
 * A DomBook2 fed by an ERIS book data source. The main constructor registers itself as a listener
 * and replays the source's current levels; onUpdate re-reads only the indices reported as changed
 * and then notifies the book's listeners; release detaches it. The copy constructor builds a
 * detached snapshot with no data source, so its init and update paths return at once.
 */
package CVS.dom;

import CVS.collections.IntListView;
import CVS.quotes.BookListener;
import CVS.quotes.DataSource2;
import CVS.quotes.ErisBookData;
import CVS.quotes.QuoteTagHandler;
import CVS.util.ErrorReporter;

class QuoteSubscription extends DomBook2 implements BookListener {

    private ErisBookData dataSource;


    public QuoteSubscription(DomQuoteMode source, QuoteTagHandler handler) {
        super(source, handler.getUnderlying(), DataSource2.ERIS);

        this.dataSource = handler.getSessionHandler();
        this.dataSource.addListener(this);
        this.initFromSource();
    }

    /**
     * Copies state, mode and size from another subscription but leaves dataSource null, so the
     * copy receives no updates.
     */
    public QuoteSubscription(QuoteSubscription book) {
        super(book.mode(), book.getContract(), book.getSource());
        copyFrom(book);
        resetLogs();
        this.setMode(book.depth());
        this.setSize(book.getCount());
    }

    public void release() {
        if (isReleased2()) return;

        // Nulling the source after removing the listener makes any late onUpdate return
        // immediately.
        if (this.dataSource != null) {
            this.dataSource.removeListener(this);
			this.dataSource = null;
        }

        super.release();
    }

    private void initFromSource() {
        ErisBookData bookData = this.dataSource;
		if (bookData == null) return;

		// Errors while reading the source are reported, not thrown, leaving whatever was logged
		// before the failure.
		try {
            for (int i=0; i<bookData.getBidCount(); i++) {
                logAsk(i, bookData.getBidPrice(i), bookData.getBidSize(i));
            }
            for (int i=0; i<bookData.getAskCount(); i++) {
                logBid(i, bookData.getAskPrice(i), bookData.getAskSize(i));
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ERIS DS init");
        }
    }

    public void onUpdate(IntListView askIndices, IntListView bidIndices) {
        ErisBookData bookData = this.dataSource;
		if (bookData == null) return;

       	try {
            // A null index list means that side has no changes.
            if (askIndices != null) {
                for (int i=0; i<askIndices.size(); i++) {
                    int index = askIndices.get(i);
                    logAsk(index, bookData.getBidPrice(index), bookData.getBidSize(index));
                }
            }
            if (bidIndices != null) {
                for (int i=0; i<bidIndices.size(); i++) {
                    int index = bidIndices.get(i);
                    logBid(index, bookData.getAskPrice(index), bookData.getAskSize(index));
                }
            }

            // Listeners are told once per update, after both sides are logged. A failure part way
            // through skips the notification.
            this.notifyListeners();
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "ERIS DS updated");
        }
    }
}
