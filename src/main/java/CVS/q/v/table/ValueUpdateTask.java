package CVS.q.v.table;

import CVS.q.v.positions.Position2;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Carries a single position update onto the event thread, then replays it through
 * onNodeChanged.
 */
class ValueUpdateTask extends RunnableTask
    {
        final Position2 update;
        final ProductTabs owner;

        ValueUpdateTask(ProductTabs owner, Position2 update)
        {
            this.update = update;
            this.owner = Objects.requireNonNull(owner);
        }

        protected void execute()
        {
            owner.onNodeChanged(update);
        }
    }
