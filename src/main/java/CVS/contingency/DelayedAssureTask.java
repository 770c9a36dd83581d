/*
 * Timer task that holds one prepared order with its account and report text, and when it fires
 * sends them through placeOrder4 on the assurer's owner; QuantityPriceAssurer creates it for
 * delayed slices.
 */
package CVS.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.r.order.MultiLegOrder;
import CVS.util.ScheduledTask;

import java.util.Objects;

// This timer task does the actual sending of orders with specific delay.

class DelayedAssureTask extends ScheduledTask {

    final AccountDescription account;
    final MultiLegOrder order;
    final String message ;
    final QuantityPriceAssurer assurer;

    DelayedAssureTask(QuantityPriceAssurer assurer, AccountDescription account , MultiLegOrder order , String message ) {
        this.account = account;
        this.order = order;
        this.message = message;
        // Only the assurer is checked here; account, order and message are stored as given, even
        // when null.
        Objects.requireNonNull(assurer);
        this.assurer = assurer;
    }

    @Override
    public void execute() {
        assurer.owner.placeOrder4(account, order, message);
    }

}
