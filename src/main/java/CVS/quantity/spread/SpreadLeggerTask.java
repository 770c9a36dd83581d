/*
 * Captures the arguments of a buy or sell order together with the settings to apply. When its
 * worker runs it, doWork hands them to the spread legger's executeBuySellOrder. This keeps order
 * execution off the thread that created the task.
 */
package CVS.quantity.spread;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;
import CVS.quotes.monitor.QuoteField;
import CVS.util.WorkerThread;

class SpreadLeggerTask extends WorkerThread {
    final AccountDescription account;
    final Side side;
    final long quantity;
    final Contract contract;
    final double price;
    final QuoteField quoteField;
    final SpreadLeggerSettings settings;
    final SpreadLegger spreadLegger;

    SpreadLeggerTask(SpreadLegger spreadLegger, String string, AccountDescription accountDescription, Side side, long l, Contract contract, double d, QuoteField quoteField, SpreadLeggerSettings spreadLeggerSettings) {
        super(string);
        this.account = accountDescription;
        this.side = side;
        this.quantity = l;
        this.contract = contract;
        this.price = d;
        this.quoteField = quoteField;
        this.settings = spreadLeggerSettings;
        this.spreadLegger = spreadLegger;
    }

    @Override
    public void doWork() {
        // Uses the values captured at construction, so any change the caller makes to its own
        // variables afterwards does not affect this order.
        this.spreadLegger.executeBuySellOrder(this.account, this.side, this.quantity, this.contract, this.price, this.quoteField, this.settings);
    }
}
