/*
 * Places the next slice of a random iceberg strategy as a limit day order priced at the owner's
 * average price. assure asks the owner for the next leg and slice quantity, marks the strategy
 * COMPLETED when that quantity is zero, and otherwise sends the order at once through placeOrder4
 * or hands it to a DelayedAssureTask on the "iceberg" timer group. Unless it returned early, it
 * then refreshes the owner's slices and notifies listeners when nothing was sent immediately and
 * refresh is set. The work is synchronized on the assurer, so concurrent calls run one at a time.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry2.AccountDescription;
import CVS.order.algo.DelayMode;
import CVS.order.algo.RandomIcebergOrder;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.TimerRegistry;

import java.util.Objects;

// 1) get average price, set it as order limit price
// 2) compute it's required quantity
// 3) send the new order if necessary

class QuantityPriceAssurer {
    final RandomIcebergStrategy owner;

    QuantityPriceAssurer(RandomIcebergStrategy owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void onAssured(QuoteSnapshot req) {
    }

    public void assure(boolean recalculate){
        assure(recalculate,true);
    }

    /**
     * Does nothing unless the owner is registered. A first call (no current order id) builds a
     * slice even when recalculate is false; later calls build one only when recalculate is true.
     * Any Throwable is reported and swallowed, so callers never see a failure.
     */
    public synchronized void assure(boolean recalculate , boolean refresh) {

        if(!owner.isRegistered())
            return;

        boolean isFirstTime = (owner.currentOrderId == null);
        boolean assure = isFirstTime || recalculate;
        boolean sent = false;
        try {

            if (assure) {
                //  get the leg with remaining quantity
                MessageView leg = owner.selectNextInstrument();

                //  get the quantity available for the leg
                int qty = owner.computeSliceQuantity(leg);

                // A zero quantity and a null order both return straight away, skipping the refresh
                // and notify step below.
                if (qty == 0) { //exit 0: nothing left to assure
                    owner.setStatus(OrderState2.COMPLETED, "Assure qty&price." + owner.describeQuantity());
                    return;
                }

                OrderType type = OrderType.LIMIT;
                MultiLegOrder order = OrderEntryFactory.buildDayOrder(null, owner.getOrderType(), qty , owner.getContract(), owner.getAveragePrice(), type, Double.NaN);
                if (order == null) //exit 1: failed to create order
                    return;

                RandomIcebergOrder settings = owner.getIcebergSettings();
                // Delay is in seconds and stays 0 on the first slice, so the first order always
                // goes out at once. For example, random mode with min 2 and max 5 takes
                // MathUtil.randomInt(2, 5), and a result of 3 is scheduled 3000 ms later.
                int delay=0;

                //random or plain delay.
                if (settings.isEnableDelay() &&  !isFirstTime)
                {
                    if (settings.getDelayMode() == DelayMode.RANDOM)
                    {
                        delay = MathUtil.randomInt(settings.getMinRandomDelay() , settings.getMaxRandomDelay());
                    }
                    else {
                        delay = settings.getDelay();
                    }
                }

                String report = "assureQuantityAndPrice, delay="+delay;

                AccountDescription account = owner.findPosition(leg);

                // With no delay the order is placed on the calling thread and its result decides
                // whether the refresh below runs; a delayed order counts as not sent.
                if (delay == 0){
                    sent = owner.placeOrder4(account, order, report);
                }
                else{
                    // set a timer to send the order!
                    DelayedAssureTask task = new DelayedAssureTask(this,account,order,report);
                    TimerRegistry.getInstance().getGroup("iceberg").scheduleAfter(task, delay*1000);
                }
            }

            // Refresh runs when nothing was sent now: after a delayed schedule, when no slice was
            // built, or when placeOrder4 returned false.
            if (refresh && !sent) {
                owner.refreshSlices();
                owner.notifyOrderChange();
            }
        } catch (Throwable thx) {
            ErrorReporter.report(thx, this.getClass());
        }
    }
}
