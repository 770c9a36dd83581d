/*
 * Task that, when run, asks the quote handler to find the quote for the model's underlying in top
 * bid/ask mode; the board argument is only null-checked and is not kept.
 */
package CVS.quoteboard;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.RunnableTask;

import java.util.Objects;

class ShowTopBidAskTask extends RunnableTask
{
    final QuoteModel quote;
    
    ShowTopBidAskTask(final QuoteBoard t, final QuoteModel n) {
        this.quote = n;
        Objects.requireNonNull(t);
    }
    
    @Override
    public void execute() {
        ServiceLocator.getInstance().getQuoteHandler().findQuote(this.quote.getUnderlying(), BidAskMode.TOP_BID_ASK);
    }
}
