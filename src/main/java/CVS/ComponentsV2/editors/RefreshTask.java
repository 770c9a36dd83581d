package CVS.ComponentsV2.editors;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that refreshes the owner's layout when property changes.
 */
class RefreshTask extends RunnableTask
{
    /**
     * Reference to the owning property change handler.
     */
    final PropertyChangeHandler2 owner;

    RefreshTask(PropertyChangeHandler2 owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    /**
     * Requests the integer editor to rebuild its layout.
     */
    @Override
    public void execute()
    {
        // owner.owner is the IntegerEditor; rebuildLayout rebuilds buttons and field for the
        // current layout setting.
        this.owner.owner.rebuildLayout();
    }
}
