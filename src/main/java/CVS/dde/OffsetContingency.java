package CVS.dde;

import CVS.quotes.DomBook;
import CVS.quotes.StateListener;

/**
 * Watches the DOM books of a BookDdeSubscriber and marks a book's contract as changed on each
 * update.
 */
class OffsetContingency implements StateListener
{
    private final BookDdeSubscriber owner;

    OffsetContingency(BookDdeSubscriber owner)
    {
        this.owner = owner;
    }

    /**
     * Marks a newly registered book as changed, so its first values are published.
     */
    void attach(DomBook book)
    {
        onStateChanged(book);
    }

    @Override
    public void onStateChanged(DomBook book)
    {
        if (book == null || book.getContract() == null)
            return;
        owner.markChanged(book.getContract().toString());
    }
}
