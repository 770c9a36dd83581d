package CVS.K.algo;

import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Carries an algorithm status change to be delivered later through the owning notifier.
 */
class AlgorithmStatusTask extends MonitorTask
{
    final AlgorithmNotifier owner;

    private String algorithmName;
    private LifecycleState oldState;
    private LifecycleState newState;

    public AlgorithmStatusTask(AlgorithmNotifier creator, String algorithmName,
            LifecycleState oldState, LifecycleState newState)
    {
        super();
        Objects.requireNonNull(creator);
        this.owner = creator;
        this.algorithmName = algorithmName;
        this.oldState = oldState;
        this.newState = newState;
    }

    @Override
    public void execute()
    {
        owner.dispatchStatusChanged(algorithmName, oldState, newState);
    }
}
