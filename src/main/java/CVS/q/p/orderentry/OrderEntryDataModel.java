/*
 * Keeps the three display values for an order entry panel (net position, total position and open
 * P&L) and tells a DataModelListener when they change. selectInstrument submits a
 * PositionUpdateTask to the default context, which sets the contract on the OrderEntryDataSource.
 * An OrderEntryListener registered on that data source and on the current position calls back into
 * updatePosition or updateProfit. updatePosition moves that listener to the current position set
 * and formats the net position text, and updateProfit fills the two money values. Both are
 * synchronized on the model, as is getPosition.
 */
package CVS.q.p.orderentry;

import CVS.LifecycleObject;
import CVS.chart.orderentry.OrderEntryDataSource;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.order.Side;
import CVS.order.entry3.ContractUtil;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.NetPosition;
import CVS.quotes.PriceConverter;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Holds the data for an order entry display.
 */

public class OrderEntryDataModel extends LifecycleObject {

    private DataModelListener view;
    private NetPosition position;
    private OrderEntryListener listener;
    OrderEntryDataSource positionSelector;
    /**
     * The constructor seeds the three keys with "-", and no other key is ever put. LinkedHashMap
     * keeps that order, which the panel copies to lay out its labels. Values are Strings or Money
     * objects.
     */
    private final Map values;

    public OrderEntryDataModel(DataModelListener view) {
        this.view = view;
        this.values = new LinkedHashMap();
        this.values.put("net position", "-");
        this.values.put("total position", "-");
        this.values.put("open pl", "-");
        this.positionSelector = new OrderEntryDataSource();
        // One listener object serves both the data source and whichever position is current, so it
        // can be removed from either later.
        this.listener = new OrderEntryListener(this);
        this.positionSelector.addListener(this.listener);
    }

    @Override
    protected void release() {
        if ( isReleased2() ) return;
        this.values.clear();
        if (this.position != null) {
            this.position.release();
        }
        // Detaches from the data source before releasing it, so no further events reach this
        // model.
        this.positionSelector.removeListener(this.listener);
        this.positionSelector.release();
        super.release();
    }

    /**
     * A reference comparison against the selector's current set makes repeated events a no-op, so
     * the listener isn't added twice. On a change, the listener moves from the old position to the
     * new. With a position, the net text is formatted and updateProfit notifies the view; with
     * none, all three values reset to "-" and the view is told directly.
     */
    synchronized final void updatePosition() {
        if (this.position == this.positionSelector.getPositionSet()) {
            return;
        }
        if (this.position != null) {
            this.position.removeListener(this.listener);
        }
        this.position = this.positionSelector.getPositionSet();
        if (this.position != null) {
            this.position.addListener(this.listener);
            this.values.put("net position", this.formatPosition());
            updateProfit();
        } else {
            this.values.put("net position", "-");
            this.values.put("total position", "-");
            this.values.put("open pl", "-");
            notifyView();
        }
    }

    private void notifyView() {
        this.view.onModelUpdated();
    }

    private String formatPosition() {
        final String notAvailable = "Not Available";
        String rtn = null;
        final Side side = this.position.getSide();
        final double averagePrice = this.position.getAveragePrice();
        final int quantity = (int) this.position.getQuantity();
        final Contract instrument = this.position.getInstrument();
        if (side == null) {
            rtn = notAvailable;
        } else {
            // The pooled builder goes back to the pool only after toString has copied its text.
            final StringBuilder sb = StringBuilderPool.borrow();
            if (side == Side.BUY) {
                sb.append("Long ");
            } else {
                sb.append("Short ");
            }
            sb.append(OrderEntryUtilities.formatQty(instrument, quantity)).append(" ");
            if (!Double.isNaN(averagePrice)) {
                final String priceText = PriceConverter.formatPrice(instrument, averagePrice);
                sb.append("@").append(priceText);
            }
            rtn = sb.toString();
            StringBuilderPool.recycle(sb);
        }
        return rtn;
    }

    /**
     * With no position, or a closed one, the two money values keep whatever they held before, but
     * the view is still notified. Each Money is a clone of the instrument's currency, or of the
     * underlying for a TAS contract, so setAmount never changes the instrument's own object. Total
     * position comes from the net value and open P&L from the second value, both through
     * profitLossValue. Any Throwable is reported rather than thrown to the event source.
     */
    synchronized final void updateProfit() {
        try {
            final NetPosition position = this.position;
            Contract instrument = (position == null || position.isClosed()) ? null : position.getInstrument();
            if (instrument != null) {
                Money totalPosition = (Money) instrument.getCurrency().clone();
                if (ContractFactory.getInstance().isTasContract(instrument)) {
                    totalPosition = (Money) ContractUtil.getUnderlying(instrument).clone();
                }
                totalPosition.setAmount(ContractUtil.profitLossValue(instrument, position.getNetValue()));
                this.values.put("total position", totalPosition);

                Money openPl = (Money) instrument.getCurrency().clone();
                if (ContractFactory.getInstance().isTasContract(instrument)) {
                    openPl = (Money) ContractUtil.getUnderlying(instrument).clone();
                }
                openPl.setAmount(ContractUtil.profitLossValue(instrument, position.getSecondValue()));
                this.values.put("open pl", openPl);
            }
            notifyView();
        } catch (final Throwable t) {
            ErrorReporter.report(t, this.getClass(), "OEDataModel.updateProfit() - ");
        }
    }

    /**
     * Returns at once; the selection changes when the task runs on the default context, and the
     * panel hears about it through onModelUpdated.
     */
    public void selectInstrument(Contract instrument) {
        ContextRegistry.getOrCreateInstance()
                .getDefaultContext()
                .submit(new PositionUpdateTask(this, instrument));
    }

    /**
     * Returns the live map, not a copy, and readers use it without the model's lock.
     */
    public Map<String, Object> getValues() {
        return values;
    }
    /**
     * Empty while no position set is selected.
     */
    public synchronized Optional<NetPosition> getPosition(){
        return Optional.ofNullable(position);
    }
}
