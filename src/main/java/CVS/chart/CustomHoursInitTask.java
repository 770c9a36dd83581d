/*
 * Worker thread that fetches a quote for a contract and passes its open and close session
 * timestamps back to the owning filter pane.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.WorkerThread;

import java.util.Objects;

class CustomHoursInitTask extends WorkerThread
{
    private Contract session;
    final TimeBasedFilterPane owner;

    public CustomHoursInitTask(TimeBasedFilterPane owner, Contract session)
    {
        super("Charts-TimeBasedFilterPane-NewCustomHours-Init");
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.session = session;
    }

    @Override
    public void doWork()
    {
        // A null contract ends the task without any call to the owner.
        if (this.session == null) {
            return;
        }
        ContractFactory cf = ContractFactory.getInstance();
        QuoteModel quote = null;
        // Only simple contracts and strategies are looked up, both without bid/ask data; any other
        // kind leaves quote null, so the owner is not updated.
        if (cf.isSimpleContract(this.session))
        {
            quote = ServerAPI.getInstance().getQuoteHandler().getQuote(cf.asSimple(this.session), BidAskMode.NO_BID_ASK);
        }
        else if (cf.isStrategy(this.session))
        {
            quote = ServerAPI.getInstance().getQuoteHandler().getQuote(cf.asStrategy(this.session), BidAskMode.NO_BID_ASK);
        }

        if (quote != null) {
            // The close timestamp is read first but passed second, matching the open-then-close
            // order that SurfaceUpdateTask also uses for updateHours.
            long closeTime = quote.getTimestamp("clsts");
            long openTime = quote.getTimestamp("opsts");
            this.owner.updateHours(openTime, closeTime);
        }
    }
}
