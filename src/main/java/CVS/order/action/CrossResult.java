/*
 * Carries the approval flag, the edited fill price and quantity, and the values for each order
 * from CrossOrderDialogTask back to CrossOrderAction.perform.
 */
package CVS.order.action;

import CVS.orderentry3.DoubleSeries;

import java.util.Objects;

class CrossResult {
    volatile boolean approved;

    volatile double fillPrice;

    volatile int crossQuantity;

    volatile DoubleSeries firstOrder;

    volatile DoubleSeries secondOrder;


    CrossResult(CrossOrderAction crossOrderAction) {
        Objects.requireNonNull(crossOrderAction);
    }
}
