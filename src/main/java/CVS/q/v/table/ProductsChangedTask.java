/*
 * Moves a product add/remove change onto the event thread. The model, the customerFacingClass
 * array of added entries and the removed array are captured, and execute replays them through
 * ProductTabs.onRequestsChanged.
 */
package CVS.q.v.table;

import CVS.pricing.columns.PositionEntry;
import CVS.q.v.positions.PositionRiskModel;
import CVS.util.RunnableTask;

import java.util.Objects;

class ProductsChangedTask extends RunnableTask
    {
        final PositionRiskModel voila;
        final PositionEntry[] customerFacingClass;
        final PositionEntry[] removed;
        final ProductTabs owner;

        ProductsChangedTask(ProductTabs owner, PositionRiskModel voila, PositionEntry[] add, PositionEntry[] remove)
        {
            this.voila   = voila;
            this.customerFacingClass = add   ;
            this.removed = remove;
            // Only the owner is null-checked; onRequestsChanged reads both arrays' lengths, so
            // neither may be null.
            this.owner = Objects.requireNonNull(owner);
        }

        protected void execute()
        {
            owner.onRequestsChanged(voila, customerFacingClass, removed);
        }
    }
