package CVS.chart.orderentry;

import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Builds the order column's first tooltip for a price on its own thread, so the mouse handler
 * does not wait for it.
 */
class FrameTree extends Thread {
    final SensibleOrdersColumn column;
    private final double price;

    FrameTree(SensibleOrdersColumn column, String name, double price) {
        super(name);
        this.column = Objects.requireNonNull(column);
        this.price = price;
    }

    @Override
    public void run() {
        try {
            column.updateTooltip(price);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "show tooltip");
        }
    }
}
