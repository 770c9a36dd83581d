/*
 * Delivers algorithm status changes, block status changes, and start and stop events to registered
 * AlgoListener objects. Each notify method reads the algorithm's name when it is called. If
 * isAlgoThread reports true, it calls the matching dispatch method directly; otherwise it wraps
 * the values in a task, passes it to dispatch, and that task calls the dispatch method later.
 * After release the descriptor is null, so later notifications are dropped.
 */
package CVS.K.algo;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class AlgorithmNotifier extends AlgoNotifDispatcher
{
    private Algorithm descriptor;
    /**
     * The dispatch methods hold this list's monitor while they walk it.
     */
    private ObjectList listeners;

    public AlgorithmNotifier(Algorithm descriptor)
    {
        this.descriptor = descriptor;
        listeners = new ObjectList(1);
    }

    @Override
    public void release()
    {
        if (isReleased2())
        {
            return;
        }

        listeners.release();
        descriptor = null;
        super.release();
    }

    public void addListener(AlgoListener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(AlgoListener listener)
    {
        listeners.removeIdentity(listener);
    }

    public void notifyStatusChanged(LifecycleState oldState, LifecycleState newState)
    {
        Algorithm algo = descriptor;

        // A released notifier ignores the event.
        if (algo == null)
        {
            return;
        }

        String algorithmName = algo.getName();

        if (isAlgoThread())
        {
            dispatchStatusChanged(algorithmName, oldState, newState);
        }
        else
        {
            // The name is captured now, so a queued task still carries it even if the notifier is
            // released before the task runs.
            dispatch(new AlgorithmStatusTask(this, algorithmName, oldState, newState));
        }
    }

    final void dispatchStatusChanged(String name, LifecycleState oldState, LifecycleState newState)
    {
        try
        {
            AlgoListener listener;

            // One try covers the whole loop, so a listener that throws stops delivery to every
            // listener after it for this event.
            synchronized (listeners)
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listener = (AlgoListener) listeners.get(i);
                    listener.onLinkChanged(name, oldState, newState);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - notify - algo status changed");
        }
    }

    public void notifyBlockStatusChanged(String targetId, ExecutionState oldState, ExecutionState newState)
    {
        Algorithm algo = descriptor;

        if (algo == null)
        {
            return;
        }

        String algorithmName = algo.getName();

        if (isAlgoThread())
        {
            dispatchBlockStatusChanged(algorithmName, targetId, oldState, newState);
        }
        else
        {
            dispatch(new BlockStatusTask(this, algorithmName, targetId, oldState, newState));
        }
    }

    final void dispatchBlockStatusChanged(String algorithmName, String targetId, ExecutionState oldState, ExecutionState newState)
    {
        try
        {
            AlgoListener listener;

            // As in dispatchStatusChanged, one throwing listener ends delivery of this event to
            // the listeners after it.
            synchronized (listeners)
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listener = (AlgoListener) listeners.get(i);
                    listener.onParameterChanged(algorithmName, targetId, oldState, newState);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - notify - block status changed");
        }
    }

    public void notifyStarted()
    {
        Algorithm algo = descriptor;

        if (algo == null)
        {
            return;
        }

        String algorithmName = algo.getName();

        if (isAlgoThread())
        {
            dispatchStarted(algorithmName);
        }
        else
        {
            dispatch(new AlgorithmStartedTask(this, algorithmName));
        }
    }

    final void dispatchStarted(String name)
    {
        try
        {
            AlgoListener listener;

            synchronized (listeners)
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listener = (AlgoListener) listeners.get(i);
                    listener.onBlockRemoved(name);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - notify - started");
        }
    }

    public void notifyStopped()
    {
        Algorithm algo = descriptor;

        if (algo == null)
        {
            return;
        }

        String algorithmName = algo.getName();

        if (isAlgoThread())
        {
            dispatchStopped(algorithmName);
        }
        else
        {
            dispatch(new AlgorithmStoppedTask(this, algorithmName));
        }
    }

    final void dispatchStopped(String name)
    {
        try
        {
            AlgoListener listener;

            synchronized (listeners)
            {
                for (int i = 0; i < listeners.size(); ++i)
                {
                    listener = (AlgoListener) listeners.get(i);
                    listener.onBlockUpdated(name);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, getClass(), "ALGO - notify - stopped");
        }
    }
}
