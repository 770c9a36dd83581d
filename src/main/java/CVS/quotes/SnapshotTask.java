package CVS.quotes;

import java.util.Objects;

/**
 * Request handler that passes a copied list to the owning API and then clears the copy.
 */
class SnapshotTask extends CVS.util.RunnableTask {

    private CVS.collections.ObjectList snapshot;
    private int mode;
    private BookMode listener;
    final DomApi owner;

    /**
     * Construct single use snapshot.
     * @param api      The API that owns this task.
     * @param list     List to copy.
     * @param mode     Mode passed on with the list.
     * @param listener Book mode passed on with the list.
     */
    public SnapshotTask(DomApi api, CVS.collections.ObjectListView list, int mode, BookMode listener) {

        super();

        Objects.requireNonNull(api);
        owner = api;

        // Copied now, so later changes to the caller's list do not affect what is handed over. The
        // list must not be null.
        snapshot = new CVS.collections.ObjectList(list.size());
        snapshot.addAll(list);
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Clear snapshot.
     */
    public void clear() {

        snapshot.release();
    }

    /**
     * Hands the snapshot to the owner and clears it.
     */
    @Override
    public void execute() {
        // The copy is released right after the handoff, so each task is meant to run once.
        owner.unregisterContracts(snapshot.getView(), mode, listener);
        clear();
    }
}
