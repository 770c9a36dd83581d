package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Activates a view whose quotes were registered without a bid/ask level: the future's quote is
 * fetched again at the wanted level, the view's options are loaded at that level, then the view is
 * made the active one.
 */
class TabLoadTask extends WorkerThread {
    final TablesManager owner;
    private final QuoteModel quote;
    private final OptionsView view;
    private final BidAskMode mode;

    TabLoadTask(TablesManager owner, QuoteModel quote, OptionsView view, BidAskMode mode) {
        super("AO - load tab " + view.getViewTitle());
        this.owner = Objects.requireNonNull(owner);
        this.quote = quote;
        this.view = view;
        this.mode = mode;
    }

    @Override
    protected void doWork() {
        try {
            if (quote != null && quote.getUnderlying() != null) {
                ObjectList contracts = new ObjectList(1);
                contracts.add(quote.getUnderlying());
                ServiceLocator.getInstance().getQuoteHandler().fetchQuotes(contracts.getView(), mode);
                contracts.release();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "AO - fetch the quote of " + view.getViewTitle());
        }
        view.loadContracts(owner.getOptionsFor(view.getFutureSeries()), quote, mode);
        owner.activateView(view, mode);
    }
}
