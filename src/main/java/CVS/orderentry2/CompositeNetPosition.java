/*
 * Presents two net positions as one: it sums values across both sides, joins their snapshots and
 * passes recalculation down to each side. The constructor registers one inner listener on each
 * non-null side. That listener re-announces every side event to this composite's own observers,
 * naming the composite as the position. After release the sides are unhooked and dropped, value
 * getters return NaN and the snapshot returns null.
 */
package CVS.orderentry2;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.Side;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;

public class CompositeNetPosition extends NetPosition {
    private NetPosition left;
    private NetPosition right;

    /**
     * Reused by every getPositionSnapshot call; it is cleared and refilled each time.
     */
    private ObjectList resultBuffer;
    private ObjectList observers;

    /**
     * The single listener registered on both sides, kept so release can unregister the same
     * object.
     */
    private Instrument subscription;

    /**
     * Net position of two sides together; the changes of either side are passed on to this
     * position's listeners.
     */
    public CompositeNetPosition(MessageView connection, ContractProfitEngine pos, NetPosition left, NetPosition right) {
        super(connection, pos);
        this.left = left;
        this.right = right;
        resultBuffer = new ObjectList();
        observers = new ObjectList();
        subscription = new Instrument();
        if (left != null)
            left.addListener(subscription);
        if (right != null)
            right.addListener(subscription);
    }

    /** Forwards the sides' price and position changes. */
    private class Instrument implements ConnectionDataListener {
        /**
         * Each side's onAdded is relayed as onAdded and each onRemoved as onRemoved, with the
         * composite passed in place of the side.
         */
        public void onAdded(MessageView connection, NetPosition position) {
            notifyPriceUpdated(connection);
        }

        public void onRemoved(MessageView connection, NetPosition position) {
            notifyPositionUpdated(connection);
        }
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        // The sides are unhooked before their references are cleared. The profit engine from
        // getPosition is released here along with the composite.
        if (left != null)
            left.removeListener(subscription);

        if (right != null)
            right.removeListener(subscription);

        subscription = null;
        observers.release();

        left = null;
        right = null;

        resultBuffer.release();
        ContractProfitEngine p = getPosition();
        if (p != null)
            p.release();

        super.release();
    }

    public NetPosition getLeft() {
        return left;
    }

    public NetPosition getRight() {
        return right;
    }

    @Override
    public boolean equals(Object other) {
        try {
            // A null or non-composite argument makes the cast or getLeft throw, and the catch
            // turns that into false. Two composites are equal when their sides match pairwise,
            // left with left and right with right.
            CompositeNetPosition net = (CompositeNetPosition) other;

            return SwingUtils2.equalsNullSafe(net.getLeft(), left) &&
                   SwingUtils2.equalsNullSafe(net.getRight(), right);
        }

        catch (Throwable t) {
            return false;
        }
    }

    @Override
    public ObjectListView getPositionSnapshot() {
        if (isReleased2())
            return null;
            
        // The same buffer backs every call, so its contents reflect the latest call. For example,
        // a left side with two entries and a right side with one yield three entries, left first.
        resultBuffer.clear();

        if (left != null)
            resultBuffer.addAll(left.getPositionSnapshot());

        if (right != null)
            resultBuffer.addAll(right.getPositionSnapshot());

        return resultBuffer.getView();
    }

    // NaN only when both sides are NaN; otherwise a NaN side counts as zero.
    private double sumIgnoringNaN(double left, double right) {
        // For example, NaN and 4.5 give 4.5, 2 and 3 give 5, and NaN and NaN give NaN. A missing
        // side is passed in as NaN, so a one-sided composite returns that side's value.
        if (Double.isNaN(left) && Double.isNaN(right))
            return Double.NaN;

        double sum = 0;
        if (!Double.isNaN(left))
            sum += left;

        if (!Double.isNaN(right))
            sum += right;

        return sum;
    }

    @Override
    public double getNetValue() {
        if (isReleased2())
            return Double.NaN;
            
        return sumIgnoringNaN(left != null ? left.getNetValue() : Double.NaN,
                              right != null ? right.getNetValue() : Double.NaN);
    }

    @Override
    public double getNetValueFor(OrderEntry client) {
        if (isReleased2())
            return Double.NaN;
            
        return sumIgnoringNaN(left != null ? left.getNetValueFor(client) : Double.NaN,
                              right != null ? right.getNetValueFor(client) : Double.NaN);
    }

    @Override
    public synchronized double getFirstValue() {
        if (isReleased2())
            return Double.NaN;

        return sumIgnoringNaN(left != null ? left.getFirstValue() : Double.NaN,
                              right != null ? right.getFirstValue() : Double.NaN);
    }

    @Override
    public synchronized double getSecondValue() {
        if (isReleased2())
            return Double.NaN;
            
        return sumIgnoringNaN(left != null ? left.getSecondValue() : Double.NaN,
                              right != null ? right.getSecondValue() : Double.NaN);
    }

    @Override
    protected void recalculate() {
        if (isReleased2())
            return;
            
        // Recalculate both sides.
        if (left != null)
            left.recalculate();

        if (right != null)
            right.recalculate();
    }

    @Override
    public void addListener(ConnectionDataListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice; removal matches
        // by identity.
        observers.add(listener);
    }

    @Override
    public void removeListener(ConnectionDataListener listener) {
        observers.removeIdentity(listener);
    }

    private void notifyPriceUpdated(MessageView description) {
        // A failing observer is reported and the loop moves on, so later observers still get the
        // event.
        for (int i = 0; i < observers.size(); i++) {
            ConnectionDataListener listener = (ConnectionDataListener) observers.get(i);

            try {
                listener.onAdded(description, this);
            }

            catch (Exception e) {
                ErrorReporter.report(e, getClass(), "OrderEntry/Server/CVSCompositeNetPosition - marketPriceUpdated");
            }
        }
    }

    private void notifyPositionUpdated(MessageView description) {
        // Same error handling as notifyPriceUpdated, but each observer is called through
        // onRemoved.
        for (int i = 0; i < observers.size(); i++) {
            ConnectionDataListener listener = (ConnectionDataListener) observers.get(i);

            try {
                listener.onRemoved(description, this);
            }

            catch (Exception e) {
                ErrorReporter.report(e, getClass(), "OrderEntry/Server/CVSCompositeNetPosition - positionSetUpdated");
            }
        }
    }

    @Override
    public int getOrderQuantity() {
        // Each side counts positive when buying and negative otherwise, and a null side throws
        // inside the try and counts as zero. For example, buy 5 and sell 3 give 5 - 3 = 2, and
        // sell 5 with buy 3 gives |-2| = 2.
        int leftQuantity = 0;
        try {
            leftQuantity = left.getSide() == Side.BUY ? left.getOrderQuantity() : -left.getOrderQuantity();
        }
        catch (Throwable t) {;}
        
        int rightQuantity = 0;
        try {
            rightQuantity = right.getSide() == Side.BUY ? right.getOrderQuantity() : -right.getOrderQuantity();
        }
        catch (Throwable t) {;}
        
        return Math.abs(leftQuantity + rightQuantity);
    }
}
