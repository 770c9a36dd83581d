/*
 * Places iceberg slices and keeps the owner's remainder slice current. It writes the owner's
 * currentOrderId, displayQty and sliceIndex directly. Placing an order, recording its id and size,
 * advancing the sequence and saving happen together inside one synchronized method.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryFactory;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;
import java.util.Objects;

class IcebergRefresher {

    final IcebergOrder2 owner;

    IcebergRefresher(final IcebergOrder2 p)
    {
        super();
        this.owner = Objects.requireNonNull(p);
    }

    public void handleEvent(final QuoteSnapshot iQuote)
    {

    }

    public void refresh(
            final boolean needNew)
    {
        // Always marks the quantity as changed, so the remainder is rebuilt and listeners notified
        // even when no order is placed.
        refreshQuantityAndPrice(needNew, true);
    }

    public synchronized void refreshQuantityAndPrice(
            final boolean mustRefresh,
            final boolean quantityChanged)
    {
        // An unregistered owner is left untouched.
        if (!owner.isRegistered()) {
            return;
        }
        // a new slice order is placed when none is working or a refresh is forced
        boolean sendNew = owner.currentOrderId == null || mustRefresh;
        try {
            int nextSliceQty = owner.nextSliceQty();
            // Zero means filled plus partially filled quantity has reached the total, so the
            // contingency completes without an order.
            if (nextSliceQty == 0) {
                owner.setStatus(
                        OrderState2.COMPLETED, "Assure qty&price."
                            + owner.describeQuantities());
                return;
            }
            if (sendNew) {
                OrderType mill = owner.getConfig()
                    .getIcebergOrderType();
                MultiLegOrder subordinateOrderState = OrderEntryFactory
                    .buildDayOrder(null, owner.getOrderType(), nextSliceQty,
                            owner.getContract(), owner.getAveragePrice(),
                            mill, Double.NaN);
                if (null == subordinateOrderState) {
                    return;
                }
                // The previous slice id, null on the first slice, is kept as a contingency id
                // before it is replaced.
                owner.addContingencyId(owner.currentOrderId);

                owner.currentOrderId = owner.placeOrder(owner.findPosition(owner.getAccount()),
                    subordinateOrderState, "assureQuantityAndPrice").getOrderIdStr();
                // updateSlice subtracts this leg size from the remaining quantity.
                owner.displayQty = subordinateOrderState.getCurrentLegQuantity();
                owner.sliceIndex++;
                owner.save();
            }
            if (sendNew || quantityChanged) {
                owner.updateSlice();
                owner.notifyOrderChange();
            }
        } catch (ContingencyException iErr) {
            // Contingency errors go to the owner; anything else is only reported.
            owner.onError(iErr);
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass());
        }
    }

}
