/*
 * Holds one side of a depth book as a list of SeriesSample quotes, created on first add or load
 * and released with the book. addQuote inserts in quantity order, while loadQuotes replaces the
 * contents in the cache's order. size and levelAt treat a missing list as empty.
 */
package CVS.dom;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

class QuoteBook extends LifecycleObject implements DomSide {

    private ObjectList quotes = null;


    public QuoteBook(DomBook2 parentBook) {
        super();

        Objects.requireNonNull(parentBook);
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        this.clearQuotes();

        if (this.quotes != null) {
            this.quotes.release();
            this.quotes = null;
        }

        super.release();
    }

    public void clearQuotes() {
        ObjectList l = this.quotes;
        if (l != null) l.clear();
    }

    public int size() {
        ObjectList l = this.quotes;
        return (l == null) ? 0 : l.size();
    }

    public DomLevel levelAt(int i) {
        ObjectList l = this.quotes;
        return (l == null) ? null : (DomLevel) l.get(i);
    }

    public void addQuote(SeriesSample quote) {

        if (quote == null) return;

        if (this.quotes == null) {
            this.quotes = new ObjectList(5);
        }
        else if (this.quotes.indexOf(quote) >= 0) {
            return;
        }

        synchronized(this.quotes) {
            // keep the quotes ordered by quantity
            for (int i=this.quotes.size()-1; i>=0; i--) {
                // Scanning from the end, the quote goes after the last smaller quantity, so it
                // lands ahead of equal ones. Adding 3 to [1,3,5] gives [1,3(new),3,5].
                if (((SeriesSample)this.quotes.get(i)).quantity() < quote.quantity()) {
                    this.quotes.insert(quote, i+1);
                    return;
                }
            }
            // Reached when no quantity is smaller, including when the list is empty.
            this.quotes.insert(quote, 0);
        }
    }

    /**
     * Does not re-sort: after the previous contents are cleared, the cache order is taken as is.
     */
    public void loadQuotes(SampleCache quotes) {
        if (this.quotes == null) {
            this.quotes = new ObjectList(quotes.size());
        }
        else {
            this.quotes.clear();
        }

        synchronized(this.quotes) {
            for (int i=0; i<quotes.size(); i++) {
                SeriesSample sample = (SeriesSample) quotes.levelAt(i);
                this.quotes.add(sample);
            }
        }
    }
}
