/*
 * Repeating task that ends a resize session after more than 500 ms without a touch. execute posts
 * at most one ResizeIdleFire at a time, guarded by the volatile fired flag. touch, called on every
 * tracked bounds change, resets the idle clock.
 */
package CVS.ladder.view2;

import java.util.Objects;

class ResizeIdleTimer extends CVS.util.ScheduledTask
{
    private long lastTouchTime = System.currentTimeMillis();
    volatile boolean fired;
    final BoundsTracker owner;

    public ResizeIdleTimer(BoundsTracker aBoundsTracker)
    {
        Objects.requireNonNull(aBoundsTracker);
        owner = aBoundsTracker;
    }

    @Override
    public void execute()
    {
        if (fired)
            return;
        if (hasIdleElapsed())
        {
            fired = true;
            CVS.util.SwingUtils.invokeLater(new ResizeIdleFire(this));
        }
    }

    final boolean hasIdleElapsed()
    {
        return (System.currentTimeMillis() - lastTouchTime) > 500;
    }

    public void touch()
    {
        lastTouchTime = System.currentTimeMillis();
    }
}
