package CVS.contractview;

import java.util.Objects;

/**
 * Applies a menu selection to a StrategiesPanel on the event thread.
 */
class ApplySelectionTask implements Runnable {
    private final SelectionItem item;
    private final boolean appendToUndoRedo;
    final StrategiesPanel owner;

    ApplySelectionTask(StrategiesPanel owner, SelectionItem item, boolean appendToUndoRedo) {
        this.owner = Objects.requireNonNull(owner);
        this.item = item;
        this.appendToUndoRedo = appendToUndoRedo;
    }

    @Override
    public void run() {
        owner.applySelection(item, appendToUndoRedo);
    }
}
