/*
 * Keeps a formatted last price for a contract source and tells the source whenever it changes.
 * Construction and release post subscribe and unsubscribe tasks to a context named "PRC - " plus
 * the contract name, so the indicator is created and released there rather than inline. Once
 * subscribed, the indicator pushes each update through onIndicatorChanged, which stores the new
 * text and notifies the source.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.trend.DualTimeframeIndicator;
import CVS.trend.IndicatorListener;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.DoubleStrings;

class PriceMonitor
    extends LifecycleObject
    implements IndicatorListener {

    private ContractSource source;
    private DualTimeframeIndicator valueSubscription;
    private String value;

    public PriceMonitor(ContractSource instrumentD) {
        this.source = instrumentD;
        ConsoleLogger.println("[.]QM-PRC: register: " + this.source.getUnderlying());

        Contract contract = instrumentD.getUnderlying();
        // Without a contract nothing is posted, so no subscription is made and the value stays
        // null.
        if (contract != null) {
            ContextRegistry.getOrCreateInstance().getContext(
                new StringBuilder().append("PRC - ").append(contract.getName()).toString()).post(
                new SubscribeTask(this));
        }
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        ConsoleLogger.println("[.]QM-PRC: unregister: " + this.source.getUnderlying());

        Contract contract = this.source.getUnderlying();
        if (contract != null) {
            ContextRegistry.getOrCreateInstance().getContext(
                new StringBuilder().append("PRC - ").append(contract.getName()).toString()).post(
                new UnsubscribeTask(this));
        }

        // Clearing the source makes a subscribe task that runs after release do nothing and stops
        // further price notifications.
        this.source = null;
        super.release();
    }

    final void subscribe() {
        if (this.source != null) {
            this.valueSubscription = new DualTimeframeIndicator(this.source.getUnderlying());
            this.valueSubscription.addListener(this);

            // Calling the handler once fills the value right away instead of waiting for the first
            // indicator update.
            onIndicatorChanged(this.valueSubscription);
        }
    }

    final void unsubscribe() {
        if (this.valueSubscription != null) {
            this.valueSubscription.removeListener(this);
            this.valueSubscription.release();
        }
        this.valueSubscription = null;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public void onIndicatorChanged(DualTimeframeIndicator change) {
        double priceLastValue = change.getLastValue();

        // A missing price becomes an empty string; any other value is formatted with formatDecimal
        // and 4 as its second argument.
        this.value = Double.isNaN(priceLastValue)
            ? ""
            : DoubleStrings.formatDecimal(priceLastValue, 4);

        if (this.source != null)
            this.source.onPriceChanged();
    }
}
