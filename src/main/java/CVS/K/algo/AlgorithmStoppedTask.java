package CVS.K.algo;

import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Carries an algorithm stop to be delivered later through the owning notifier.
 */
class AlgorithmStoppedTask extends MonitorTask
{
    final AlgorithmNotifier owner;

    private String algorithmName;

    public AlgorithmStoppedTask(AlgorithmNotifier creator, String algorithmName)
    {
        super();
        Objects.requireNonNull(creator);
        this.owner = creator;
        this.algorithmName = algorithmName;
    }

    @Override
    public void execute()
    {
        owner.dispatchStopped(algorithmName);
    }
}
