/*
 * Computes one deviation result for each filled time-and-sale entry of a single net position at a
 * fixed deviation level. AccountDeviationTracker builds one of these per position, calls execute,
 * feeds getDeviations into its aggregator and then releases it. execute converts the instrument's
 * currency value to USD, copies the fills and looks up each entry's result through DeviationCache,
 * using a DeviationKey2 as the key.
 */
package CVS.deviation;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.OrderEntry;
import CVS.util.Executable;

class PositionDeviationCalculator extends LifecycleObject implements Executable {
    // deviation level to compute
    private int deviationLevel;
    // our position data
    private NetPosition position;
    // calculation results processing
    private ObjectList deviations;

    public PositionDeviationCalculator(AccountDeviationTracker agent, NetPosition position, int deviationLevel) {
        this.position = position;
        this.deviationLevel = deviationLevel;
        // Capacity hint only; execute adds at most one result for each entry it copies.
        deviations = new ObjectList(position.getPositionSnapshot().size());
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        deviations.release();
        super.release();
    }

    public NetPosition getPosition() {
        return position;
    }

    public ObjectListView getDeviations() {
        return deviations.getView();
    }

    @Override
    public void execute() {
        // get the contract's currency value
        Money value = position.getInstrument().getCurrency();
        // convert into USD
        if (value != null) value = CurrencyConverter.getInstance().convert(position.getMessageView(), value, CurrencyCode.USD);
        // lock the position for traversal
        ObjectListView timesales = position.getPositionSnapshot();
        ObjectList filledPositions;
        // Copies the entries while holding the backing list's lock, so the cache lookups below run
        // without that lock.
        synchronized (timesales.getList()) {
            // get all filled positions
            filledPositions = new ObjectList(timesales.size());
            filledPositions.addAll(timesales);
        }
        // traverse through every single time & sale
        for (int j = 0; j < filledPositions.size(); j++) {
            OrderEntry order = (OrderEntry) filledPositions.get(j);
            // An entry whose key construction or lookup throws is dropped, so the result list can
            // be shorter than the snapshot.
            try {
                DeviationKey2 key = new DeviationKey2(
                        order.getPrice(),
                        order.getOrderQuantity(),
                        order.getSide(),
                        order.getQuantity(),
                        value,
                        true,
                        Double.NaN,
                        TrendDirection.UNCHANGED,
                        DeviationMode.ABSOLUTE,
                        0.0,
                        deviationLevel);
                // calculate/get the deviations for each "deviation-level"
                DeviationResult result = DeviationCache.getInstance().getDeviations(key);
                deviations.add(result);
            } catch (Throwable e) {
                // skip entries that fail
            }
        }
        // done with those...
        filledPositions.release();
    }
}
