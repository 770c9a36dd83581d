package CVS.H.chart.history;

import CVS.dom.connection.OrderEntry;
import CVS.algo.InstrumentAdapter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.PositionWrapper;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IOrder;

public class OrderAdapter extends PositionWrapper {
    private AlgoOrder algoOrder;

    public OrderAdapter(ESource eSource, OrderEntry orderEntry, InstrumentAdapter instrument, AlgoOrder algoOrder1) {
        super(eSource, orderEntry,  instrument, null);
        this.algoOrder = algoOrder1;
    }

    /**
     * Returns the AlgoOrder given to the constructor, not anything built from the order entry
     * passed to the superclass.
     */
    @Override
    public IOrder order() {
        return this.algoOrder;
    }
}
