/*
 * Task that, when run, asks the quote handler to load the quote's underlying in top bid/ask mode;
 * the board argument is only null-checked and is not kept.
 */
package CVS.quoteboard;

import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.RunnableTask;

import java.util.Objects;

class HideTopBidAskTask extends RunnableTask
{
    final QuoteModel quote;
    
    HideTopBidAskTask(final QuoteBoard t, final QuoteModel n) {
        this.quote = n;
        Objects.requireNonNull(t);
    }
    
    @Override
    public void execute() {
        ServiceLocator.getInstance().getQuoteHandler().loadQuote(this.quote.getUnderlying(), BidAskMode.TOP_BID_ASK);
    }
}
