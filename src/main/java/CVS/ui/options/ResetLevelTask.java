/*
 * On a worker thread, moves the quote subscriptions for the underlyings of the given call and put
 * quote models from one bid/ask mode to another. Quotes are fetched at the new level first, and
 * the old level is unregistered after. The strikes model is suspended during the switch and
 * resumed afterwards. markFinished releases the contract list only once.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.WorkerThread;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Objects;

class ResetLevelTask extends WorkerThread {
    final OptionsView view;

    private ObjectList contracts;

    private BidAskMode oldLevel;
    private BidAskMode newLevel;

    /**
     * The hashtables are read only here. Either level may be null, which skips the fetch or the
     * unregister step.
     */
    public ResetLevelTask(OptionsView view, Hashtable calls, Hashtable puts, BidAskMode oldLevel, BidAskMode newLevel) {
        super("AO - OptionsView: reset level");
        Objects.requireNonNull(view);
        this.view = view;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
        // There is no deduplication: three calls and three puts that share one underlying add six
        // entries.
        contracts = new ObjectList(calls.size() + puts.size());
        for (QuoteModel model : (Collection<QuoteModel>) calls.values()) {
            contracts.add(model.getUnderlying());
        }
        for (QuoteModel model : (Collection<QuoteModel>) puts.values()) {
            contracts.add(model.getUnderlying());
        }
    }

    @Override
    public void markFinished() {
        if (isFinished()) {
            return;
        }
        contracts.release();
        super.markFinished();
    }

    @Override
	public void doWork() {
        // An empty list returns before the strikes model is suspended, so suspend and resume stay
        // paired.
        if (contracts.size() == 0) {
            return;
        }
        view.strikesModel.suspend();
        try {
            if (view.debugEnabled) {
                StringBuilder buff = StringBuilderPool.borrow();
                final ObjectListView p = contracts.getView();
                // The log line names both levels and lists the contracts separated by commas; the
                // pooled buffer is recycled after printing.
                buff.append("[.]AO:@" + oldLevel + " reset level to " + newLevel + " for contracts:");
                for (int i1 = 0; i1 < p.size(); i1++) {
                    if (i1 > 0) {
                        buff.append(", ");
                    }
                    buff.append(p.get(i1));
                }
                ConsoleLogger.println(buff.toString());
                StringBuilderPool.recycle(buff);
            }
            QuotesApi qh = ServiceLocator.getInstance().getQuoteHandler();
            // The new level is requested before the old one is unregistered.
            if (newLevel != null) {
                qh.fetchQuotes(contracts.getView(), newLevel);
            }
            if (oldLevel != null) {
                qh.unregisterQuotes(contracts.getView(), oldLevel);
            }
        } catch (Throwable t) {
            // Errors are reported and not thrown again, so the resume below still runs.
            ErrorReporter.report(t, getClass(), "AO: reset quotes level");
        }
        view.strikesModel.resume();
    }
}
