package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.Queue2;

import java.util.Iterator;

import qst.trading.bridge.ITradingId;

/**
 * Runs actions either inline on enqueue or from its own worker thread, depending on the execution
 * mode. The worker is started in the constructor.
 */
public class ActionQueue extends LifecycleObject {
    // a queue with all pending actions
    private Queue2 p_Actions;

    // the running thread
    private ActionThread p_Thread;

    private ExecutionMode p_ExecutionMode = ExecutionMode.IN_THE_PROCESSING_THREAD;

    public ActionQueue(ITradingId owner) {
        p_Actions = new Queue2();

        p_Thread = new ActionThread(this, owner.id());
        p_Thread.start();
    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        // The worker is told to stop before the queue is destroyed.
        p_Thread.markFinished();

        p_Actions.destroy();

        super.release();
    }

    // schedule an action
    public void enqueue(Action2 action) {
        // In scheduled mode the action runs on the caller's thread and never enters the queue.
        if (p_ExecutionMode == ExecutionMode.WHEN_ACTIONS_ARE_SCHEDULED)
            action.run();
        else
            p_Actions.push(action);
    }

    // iterates over the pending actions
    public Iterator actionIterator() {
        return p_Actions.iterator();
    }

    // remove the specified action from the queue and execute it right away
    public void addImmediate(Action2 action) {
        // The action runs whether or not it was queued.
        p_Actions.remove(action);
        action.run();
    }

    // runs pending actions, at most DEFAULT_ACTION_COUNT per call
    final void drainActions() {
        Action2 action = null;
        // The cap bounds one drain pass, so the worker re-checks its finished flag at least every
        // 1000 actions.
        int loops = DEFAULT_ACTION_COUNT;

        // check if we have to process pending actions
        while (p_Actions.size() > 0 && loops > 0) {
            action = (Action2) p_Actions.pop();

            action.run();
            loops--;
        }
    }

    private static final int DEFAULT_ACTION_COUNT = 1000;

    /// <summary>
    /// Removes all queued actions that match the specified filter from the internal action queue
    /// </summary>
    /// <param name="filter"> filter is the predicate that identify action instances that
    /// have to be removed.</param>
    public void filterActions(ActionFilter filter) {
        if (filter == null)
            return;

        // Holds the queue's monitor for the whole rebuild; this excludes only code that also
        // synchronizes on p_Actions.
        synchronized (p_Actions) {
            // Non-matching actions are moved into this buffer and then pushed back; matching ones
            // are dropped without being run or released.
            Queue2 buffer = new Queue2(p_Actions.size());

            Action2 action;
            while (p_Actions.size() > 0) {
                // walk through the internal action queue
                action = (Action2) p_Actions.pop();

                // check against the filter
                if (filter.matches(action) == true)
                    continue;
                // keep actions that do not match
                buffer.push(action);
            }

            // we may clear the internal list now
            p_Actions.clear();

            while (buffer.size() > 0) {
                // we walk through the temp list now
                action = (Action2) buffer.pop();

                p_Actions.push(action);
            }

            buffer.destroy();
        }
    }

    public void setMode(ExecutionMode mode) {
        p_ExecutionMode = mode;
    }
}
