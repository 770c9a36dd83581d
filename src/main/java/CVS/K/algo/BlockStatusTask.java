/*
 * Carries one block status change from a thread other than the algorithm thread. When run, it
 * replays the change through its owner's dispatchBlockStatusChanged, using the values captured at
 * construction.
 */
package CVS.K.algo;

import CVS.util.MonitorTask;

import java.util.Objects;

class BlockStatusTask extends MonitorTask
{
    final AlgorithmNotifier owner;

    private String algorithmName;
    private String blockName;
    private ExecutionState oldStatus;
    private ExecutionState newStatus;

    public BlockStatusTask(AlgorithmNotifier creator, String algorithmName, String blockName,
            ExecutionState oldStatus, ExecutionState newStatus)
    {
        super();
        // A null creator fails here rather than later, in execute.
        Objects.requireNonNull(creator);
        this.owner = creator;
        this.algorithmName = algorithmName;
        this.blockName = blockName;
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    @Override
    public void execute()
    {
        owner.dispatchBlockStatusChanged(algorithmName, blockName, oldStatus, newStatus);
    }
}
