package CVS.H.chart.history;

import CVS.dom.connection.order.model.OrderEntry;
import CVS.algo.InstrumentAdapter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.gui.chart.order.PositionWrapper;
import qst.trading.bridge.ESource;
import qst.trading.bridge.IOrder;

public class DrawerListener extends PositionWrapper {
    private AlgoOrder algoOrder;

    public DrawerListener(ESource eSource, OrderEntry orderEntry, InstrumentAdapter instrument, AlgoOrder algoOrder1) {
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
