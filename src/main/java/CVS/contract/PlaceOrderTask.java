/*
 * Worker thread that carries one clicked contract, its model column and its mouse button, and
 * passes them unchanged to the panel's submitOrder from doWork instead of from the click handler.
 */
package CVS.contract;

import CVS.util.WorkerThread;

class PlaceOrderTask extends WorkerThread {
    final Contract instrument;
    final int column;
    final int button;
    final QuotesPanel panel;

    PlaceOrderTask(QuotesPanel panel, String name, Contract instrument, int column, int button) {
        super(name);
        this.instrument = instrument;
        this.column = column;
        this.button = button;
        this.panel = panel;
    }

    @Override
    public void doWork() {
        this.panel.submitOrder(this.instrument, this.column, this.button);
    }
}
