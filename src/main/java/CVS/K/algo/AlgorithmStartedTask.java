package CVS.K.algo;

import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Carries an algorithm start to be delivered later through the owning notifier.
 */
class AlgorithmStartedTask extends MonitorTask
{
    final AlgorithmNotifier owner;

    private String algorithmName;

    public AlgorithmStartedTask(AlgorithmNotifier creator, String algorithmName)
    {
        super();
        Objects.requireNonNull(creator);
        this.owner = creator;
        this.algorithmName = algorithmName;
    }

    @Override
    public void execute()
    {
        owner.dispatchStarted(algorithmName);
    }
}
