package CVS.q.k.session;

import CVS.quotes.QuoteModel;
import CVS.quotes.SyncSession;
import CVS.contract.ContractDetails;
import CVS.eventbased.strikes.QuoteListener;
import CVS.eventbased.strikes.QuoteMonitor2;
import CVS.eventbased.strikes.SessionData;
import CVS.util.TimerRegistry;

import java.util.Random;

/**
 * Writes randomly adjusted ask/bid values into the quote.
 */

public class ParameterRandomizer extends QuoteMonitor2 {

    private AdjustTask updater;

    private Random random;

    private SyncSession parameters;

    /**
     * Takes over the quote's watcher session and adjusts its ask and bid once a second.
     */
    public ParameterRandomizer(SessionData session, ContractDetails contractDetails, QuoteListener listener) {
        super(session, contractDetails, listener);
        random = new Random();
        final QuoteModel model = getQuote();
        if (model != null) {
            parameters = model.createWatcher();
        }
        updater = new AdjustTask();
        // The back-reference is set before scheduling, so the first run already has a target.
        updater.strategy = this;
        // The first run comes 1000 ms after construction, and later runs come every 1000 ms.
        TimerRegistry.getInstance().getDefaultGroup().scheduleRepeating(updater, 1000L, 1000L);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        updater.cancelSafely();

        final QuoteModel model = getQuote();
        if (model != null) {
            model.removeWatcher(parameters);
        }
        super.release();
    }

    final void getExchangeTime() {
        final QuoteModel model = getQuote();
        if (model == null) {
            return;
        }

        double ask = model.getValueFor("ak");
        double bid = model.getValueFor("bd");

        // Ask rises only while it is below 20, and falls only if it would still sit above the bid.
        // For example, ask 19.5 and bid 19 give 20 on heads. On tails ask stays at 19.5, because
        // 19 is not above 19.
        if (random.nextBoolean() && Double.compare(ask, 20.0) < 0) {
            ask += 0.5;
        } else if (Double.compare(ask - 0.5, bid) > 0) {
            ask -= 0.5;
        }

        // Bid is compared against the ask just computed. It rises only if it stays strictly below
        // that ask, and otherwise falls while it is above 0.5. For example, ask 20 and bid 19.5
        // give 19.
        if (random.nextBoolean() && Double.compare(bid + 0.5, ask) < 0) {
            bid += 0.5;
        } else if (Double.compare(bid, 0.5) > 0) {
            bid -= 0.5;
        }

        parameters.addNumeric("ak", ask);
        parameters.addNumeric("bd", bid);

        // Both new values are pushed in one flush after being staged.
        parameters.flush();
    }
}
