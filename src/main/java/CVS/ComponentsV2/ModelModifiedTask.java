package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * After the model was reloaded, tells the combo's listeners of the selection when the former
 * selection is no longer among the items.
 */
class ModelModifiedTask extends RunnableTask {
    final SearchableComboBox combo;
    final boolean selectionKept;

    ModelModifiedTask(final SearchableComboBox combo, final boolean selectionKept) {
        super();
        this.combo = Objects.requireNonNull(combo);
        this.selectionKept = selectionKept;
    }

    @Override
    protected void execute() {
        if (!this.selectionKept) {
            this.combo.fireSelectionChanged();
        }
    }
}
