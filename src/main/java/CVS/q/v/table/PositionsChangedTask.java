/*
 * Moves a positions change onto the event thread. The constructor captures the manager and both
 * position arrays, and execute passes them back to ProductTabs.onPositionsChanged, which then runs
 * its panel update there.
 */
package CVS.q.v.table;

import CVS.orderentry2.NetPosition;
import CVS.q.v.positions.ProductPositionManager;
import CVS.util.RunnableTask;

import java.util.Objects;

class PositionsChangedTask extends RunnableTask
    {
        final ProductPositionManager account;
        final NetPosition[] positions;
        final NetPosition[] previous;
        final ProductTabs owner;

        PositionsChangedTask(ProductTabs owner, ProductPositionManager voila, NetPosition[] add, NetPosition[] remove)
        {
            this.account = voila;
            this.positions = add;
            this.previous = remove;
            // Only the owner is null-checked; the manager and arrays are kept as given.
            this.owner = Objects.requireNonNull(owner);
        }

        protected void execute()
        {
            owner.onPositionsChanged(account, positions, previous);
        }
    }
