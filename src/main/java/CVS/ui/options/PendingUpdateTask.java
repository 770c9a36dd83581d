package CVS.ui.options;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Scheduled task that applies collected contract changes to the option models.
 */
public class PendingUpdateTask extends ScheduledTask {

    final OptionsView view;
    /**
     * Contracts which have been modified during the current update interval.
     */
    private ObjectList addedContracts = new ObjectList();
    /**
     * Contracts which have been deleted during the current update interval.
     */
    private ObjectList removedContracts = new ObjectList();
    /**
     * Contracts which will be updated by the scheduled task.
     */
    private ObjectList pendingAdded = new ObjectList();
    /**
     * Removed contracts which will be passed to the models by the scheduled task.
     */
    private ObjectList pendingRemoved = new ObjectList();
    /**
     * If set, the next update shall be a full update, disregarding any
     * incremental updates in 'addedContracts' or 'removedContracts'.
     */
    private boolean resetRequested;
    /**
     * Set when there are changes to apply, and reset when the task takes them.
     */
    private boolean dirty;

    /**
     * Creates new PendingUpdateTask for the given view.
     */
    public PendingUpdateTask(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	public void cancelSafely() {
        // Releases all four lists only once.
        if (isCancelled()) {
            return;
        }
        addedContracts.release();
        removedContracts.release();
        pendingAdded.release();
        pendingRemoved.release();
        super.cancelSafely();
    }

    public void requestReset() {
        synchronized (this) {
            // Once a reset is pending, adds and removes are ignored until execute takes it.
            dirty = true;
            resetRequested = true;
        }
    }

    public void addContract(Contract contract) {
        synchronized (this) {
            if (resetRequested) {
                return;
            }
            dirty = true;
            // There are no duplicates by equality, and adding a contract cancels its pending
            // removal.
            int toBeAdded = addedContracts.indexOfEqual(contract);
            if (toBeAdded < 0) {
                addedContracts.add(contract);
            }
            removedContracts.remove(contract);
        }
    }

    public void removeContract(Contract contract) {
        synchronized (this) {
            if (resetRequested) {
                return;
            }
            dirty = true;
            
                int toBeAdded = addedContracts.indexOfEqual(contract);
                int toBeRemoved = removedContracts.indexOfEqual(contract);
                // A removal is recorded only if the contract is neither pending add nor pending
                // remove. An add followed by a remove in one interval stays as an add.
                if (toBeAdded < 0 && toBeRemoved < 0) {
                    removedContracts.add(contract);
                }
            
        }
    }

    @Override
    public void execute() {
        boolean runTask=true;
        boolean reset;
          
        // The changes are taken and cleared under the lock, then applied outside it, so callers do
        // not wait on the models.
        synchronized (this) {
            if (!dirty || !runTask) {
                return;
            }
            pendingAdded.clear();
            pendingRemoved.clear();
            pendingAdded.addAll(addedContracts.getView());
            pendingRemoved.addAll(removedContracts.getView());
            reset = resetRequested;
            dirty = false;
            resetRequested = false;
            addedContracts.clear();
            removedContracts.clear();
        }
        // Without an active account the changes already taken are dropped.
        if (!FeatureGate.hasActiveAccount()) {
            return;
        }
        // All three models get the same lists; calls and puts are told their SeriesKind.
        view.strikesModel.updatePositions(pendingAdded.getView(), pendingRemoved.getView(), reset);
        view.callsModel.refreshOrderEntry(pendingAdded.getView(), pendingRemoved.getView(), reset, SeriesKind.Call);
        view.putsModel.refreshOrderEntry(pendingAdded.getView(), pendingRemoved.getView(), reset, SeriesKind.Put);
        // The field is read once into a local before the null check and the call.
        QuoteListener droppedContext = view.dropContext;
        if (droppedContext != null) {
            droppedContext.onReset();
        }
    }
}
