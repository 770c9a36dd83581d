/*
 * Event-thread task, queued when a resize session starts, that forwards one resize tick to its
 * tracker.
 */
package CVS.ladder.view2;

import java.util.Objects;

class DeferredResizeStep extends CVS.util.RunnableTask
{
    final BoundsTracker owner;

    DeferredResizeStep(BoundsTracker aBoundsTracker)
    {
        Objects.requireNonNull(aBoundsTracker);
        owner = aBoundsTracker;
    }

    @Override
    protected void execute()
    {
        owner.notifyResizeStep();
    }
}
