/*
 * Event-thread half of the idle check: ends the session if still idle, otherwise clears fired so
 * the repeating timer checks again.
 */
package CVS.ladder.view2;

import java.util.Objects;

class ResizeIdleFire extends CVS.util.RunnableTask
{
    final ResizeIdleTimer idleTimer;

    ResizeIdleFire(ResizeIdleTimer aResizeIdleTimer)
    {
        Objects.requireNonNull(aResizeIdleTimer);
        idleTimer = aResizeIdleTimer;
    }

    @Override
    protected void execute()
    {
        if (idleTimer.hasIdleElapsed())
        {
            idleTimer.owner.stopResizeTimer();
        } else
        {
            idleTimer.fired = false;
        }
    }
}
