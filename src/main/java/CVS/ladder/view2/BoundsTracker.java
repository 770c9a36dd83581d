/*
 * Watches a workspace frame's position, size and maximized state and turns each change into
 * ResizeHost callbacks. When the host is not tracking, changes are absorbed silently. A
 * maximized-state change calls onMaximize or onRestore. An ordinary move or resize starts a
 * session: onResizeStart and a ResizeIdleTimer, with one onResizeTick for each later change. When
 * the timer sees no change for over 500 ms, stopResizeTimer runs on the event thread, calls
 * onResizeEnd and makes the current bounds the new saved ones.
 */
package CVS.ladder.view2;

import CVS.workspace.MaximizedState;
import CVS.workspace.WorkspaceFrame;

import java.awt.Rectangle;

class BoundsTracker extends CVS.LifecycleObject
{

    /**
     * Bounds at the last settled point: after saveState, after an untracked change, or at the end
     * of a session.
     */
    private java.awt.Rectangle savedBounds;
    private java.awt.Rectangle currentBounds;
    private MaximizedState windowState;
    /**
     * True from startResizeTimer until stopResizeTimer.
     */
    private boolean resizing;

    private ResizeHost host;
    /**
     * Non-null exactly while a resize session runs, so checkBoundsChange uses it as the session
     * flag.
     */
    private ResizeIdleTimer resizeTimer;


    public BoundsTracker(final ResizeHost aHost)
    {

        host = aHost;
        currentBounds = new Rectangle();
        savedBounds = new Rectangle();
        windowState = MaximizedState.MAXIMIZED_NONE;
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;
        if (resizeTimer != null)
        {
            resizeTimer.cancelSafely();
            resizeTimer = null;
        }
        host = null;
        super.release();
    }

    /**
     * Sets both rectangles and the maximized state from the frame, so the next change is measured
     * from here.
     */
    public void saveState()
    {
        WorkspaceFrame frame = host.getFrame();

        currentBounds.setBounds(frame.getX(), frame.getY(), frame.getSize().width, frame.getSize().height);
        savedBounds.setBounds(currentBounds);
        windowState = frame.getMaximizedState();
    }

    public void checkBoundsChange()
    {

        RepaintTracker.logBoundsChange();

        WorkspaceFrame frame = host.getFrame();
        // Any difference counts; e.g. a frame moved from x=100 to x=120 at the same size is a
        // change.
        boolean changed = frame.getX() != currentBounds.x || frame.getY() != currentBounds.y || frame.getSize().width != currentBounds.width || frame.getSize().height != currentBounds.height || frame.getMaximizedState() != windowState;

        if (!changed)
        {
            return;
        }
        // Not tracking: both rectangles follow the frame, so no session starts and the next check
        // begins from the new bounds.
        if (!host.isTracking())
        {
            currentBounds.setBounds(frame.getX(), frame.getY(), frame.getSize().width, frame.getSize().height);
            savedBounds.setBounds(currentBounds);
            windowState = frame.getMaximizedState();
            return;
        }
        // A maximize or restore wins over a resize; savedBounds is left unchanged here.
        if (windowState != frame.getMaximizedState())
        {
            windowState = frame.getMaximizedState();
            currentBounds.setBounds(frame.getX(), frame.getY(), frame.getSize().width, frame.getSize().height);
            if (windowState == MaximizedState.MAXIMIZED_NONE)
            {
                host.onRestore();
            } else
            {
                host.onMaximize();
            }
            return;
        }
        // First change of a session; a tick is queued on the event thread only if the new bounds
        // differ from the saved ones.
        if (resizeTimer == null)
        {
            currentBounds.setBounds(frame.getX(), frame.getY(), frame.getSize().width, frame.getSize().height);
            windowState = frame.getMaximizedState();
            startResizeTimer();
            if (!currentBounds.equals(savedBounds))
            {
                CVS.util.SwingUtils.invokeLater(new DeferredResizeStep(this));
            }
        } else
        {
            currentBounds.setBounds(frame.getX(), frame.getY(), frame.getSize().width, frame.getSize().height);
            windowState = frame.getMaximizedState();
            // Each later change postpones the idle end and sends its tick at once.
            resizeTimer.touch();
            notifyResizeStep();
        }
    }

    private void startResizeTimer()
    {
        resizing = true;
        resizeTimer = new ResizeIdleTimer(this);
        CVS.util.TimerRegistry.getInstance().getGroup("PL").attachRepeating(resizeTimer, 100L, 100L);
        host.onResizeStart();
    }


    final void notifyResizeStep()
    {
        host.onResizeTick();
    }


    /**
     * Expects a running timer; copying currentBounds into savedBounds sets the baseline for the
     * next session.
     */
    final void stopResizeTimer()
    {
        resizeTimer.cancelSafely();
        resizeTimer = null;
        RepaintTracker.logResize();
        host.onResizeEnd();
        savedBounds.setBounds(currentBounds);
        resizing = false;
    }

    /**
     * Does nothing once release has cleared host, and otherwise hands a detected change to
     * checkBoundsChange.
     */
    public void checkBounds()
    {
        WorkspaceFrame frame = (host == null) ? null : host.getFrame();
        boolean changed = false;
        if (frame != null)
        {
            changed = frame.getX() != currentBounds.x || frame.getY() != currentBounds.y || frame.getSize().width != currentBounds.width || frame.getSize().height != currentBounds.height || frame.getMaximizedState() != windowState;
        }
        if (changed)
        {
            checkBoundsChange();
        }
    }

    public boolean isResizing()
    {
        return resizing;
    }

    /**
     * Returns the field itself, so callers see later updates.
     */
    public java.awt.Rectangle getSavedBounds()
    {
        return savedBounds;
    }

    public java.awt.Rectangle getCurrentBounds()
    {
        return currentBounds;
    }
}
