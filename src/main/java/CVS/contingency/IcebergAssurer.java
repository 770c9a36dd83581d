/*
 * Decides when an iceberg order places its next slice, and places it through the owning order.
 * Quotes reach onExecution and explicit requests reach assureNow; both end in assure, which acts
 * only while the owner is registered and NEW. assure takes the next slice quantity from the owner
 * and builds a day order at the owner's price. It hands that order to the owner under the owner's
 * orderUpdateLock, so placement never overlaps order-update handling. It then saves and has the
 * owner rebuild and announce its remaining slices.
 */
package CVS.contingency;

import CVS.orderentry.OrderEntryFactory;
import CVS.order.OrderType;
import CVS.util.ErrorReporter;

// Places the next slice of an iceberg order and rebuilds the remaining slices.
class IcebergAssurer {
    /**
     * Set by a forced assure and cleared only once a slice order has been built, so if a forced
     * call cannot build its order, a later unforced call still places the slice.
     */
    private boolean assuring;
    final IcebergOrder owner;

    IcebergAssurer(final IcebergOrder owner) {
        this.owner = owner;
        this.assuring = false;
    }

    public boolean isAssuring() {
        return this.assuring;
    }

    public void setAssuring(final boolean assuring) {
        this.assuring = assuring;
    }

    public void onExecution(@SuppressWarnings("unused") final QuoteSnapshot q) {
        // A minimum quantity of zero turns off quote-driven placement; any other value lets every
        // quote trigger an unforced assure.
        final var minimumQty = ((Integer) this.owner.getAttribute(OrderParameter.MINIMUM_QUANTITY)).intValue();
        if (minimumQty == 0) {
            return;
        }
        assure(false, false);
    }

    public void assureNow(final boolean force) {
        assure(force, true);
    }

    /**
     * force places a slice even with no request outstanding; force2 rebuilds and announces the
     * slices even when nothing is placed.
     */
    public synchronized void assure(final boolean force, final boolean force2) {
        if (!this.owner.isRegistered()) {
            return;
        }

        if (this.owner.getStatus() != OrderState2.NEW) {
            return;
        }

        // Until the first slice order exists, a slice is placed without any force, so the first
        // assure after registration opens the iceberg.
        final var beforeFirstOrder = (this.owner.contingencyOrderId == null) &&
                                     this.owner.initialQuantityPending;
        final var assureQuantity = force || this.assuring || beforeFirstOrder;

        if (force) {
            this.assuring = true;
        }

        var overlay = false;

        try {
            final var sliceQty = this.owner.nextSliceQuantity();
            // Zero means fills and pending fills already cover the total, so the iceberg completes
            // instead of placing another slice.
            if (sliceQty == 0) {
                this.owner.setStatus(OrderState2.COMPLETED, "Assure qty&price." + this.owner.describeQuantities());
                return;
            }

            if (assureQuantity && !overlay) {
                final var orderType = (OrderType) this.owner.getAttribute(OrderParameter.ORDER_TYPE);
                final var instructions = (String) this.owner.getAttribute(OrderParameter.SPECIAL_INSTRUCTIONS);
                final var entry = OrderEntryFactory.buildDayOrder(null, this.owner.getOrderType(),
                        sliceQty, this.owner.getOrder(), this.owner.getAveragePrice(),
                        orderType, Double.NaN);

                if (entry == null) {
                    if (force2) {
                        this.owner.createSlices();
                        this.owner.notifyOrderChange();
                    }
                    return;
                }
                this.assuring = false;
                if (instructions != null) {
                    entry.setSpecialInstructions(instructions);
                }

                // A failure while placing is carried out of the synchronized block and rethrown,
                // so a ContingencyException still reaches owner.onError and anything else goes to
                // the error reporter.
                Throwable toRethrow = null;

                // shares the lock with the owner's order update handling
                synchronized (this.owner.orderUpdateLock) {
                    try {
                        this.owner.assureQuantityAndPrice(entry);
                    } catch (Throwable x) {
                        toRethrow = x;
                    }
                }
                if (toRethrow != null) {
                    throw toRethrow;
                }

                // Saved only after a placement that did not throw.
                this.owner.save();
            }
            if ((assureQuantity && !overlay) || force2) {
                this.owner.createSlices();
                this.owner.notifyOrderChange();
            }
        } catch (ContingencyException toExecute) {
            this.owner.onError(toExecute);
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass());
        }
    }
}
