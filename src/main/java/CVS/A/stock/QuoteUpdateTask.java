/*
 * Runs one deferred quote download for a batch of contracts. The constructor copies the given view
 * into a list of its own, so the caller can release its list right after submitting. execute
 * passes the copy to the provider's updateQuotes and then releases it.
 */
package CVS.A.stock;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.util.RunnableTask;

import java.util.Objects;

class QuoteUpdateTask extends RunnableTask
{
    private ObjectList/* <Contract> */ quotes;

    private BidAskMode type;

    final YahooDataProvider owner;

    public QuoteUpdateTask(YahooDataProvider owner, ObjectListView/* <Contract> */ quotes, BidAskMode type)
    {
        this.owner = Objects.requireNonNull(owner);

        this.type = type;

        this.quotes = new ObjectList/* <Contract> */(quotes.size());

        this.quotes.addAll(quotes);
    }

    @Override
    public void execute()
    {
        owner.updateQuotes(quotes.getView(), type);

        quotes.release();
    }
}
