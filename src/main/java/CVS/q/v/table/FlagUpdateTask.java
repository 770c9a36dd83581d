package CVS.q.v.table;

import CVS.q.v.positions.RiskSnapshot;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Carries a risk snapshot onto the event thread. The empty check happens only when onEvent
 * runs there.
 */
class FlagUpdateTask extends RunnableTask
    {
        final RiskSnapshot flag;
        final ProductTabs owner;

        FlagUpdateTask(ProductTabs owner, RiskSnapshot flag)
        {
            this.flag = flag;
            this.owner = Objects.requireNonNull(owner);
        }

        protected void execute()
        {
            owner.onEvent(flag);
        }
    }
