package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.event.DocumentEvent;

/**
 * Filters the items after a character was removed, once the document has finished notifying.
 */
class RemoveTask extends RunnableTask {
    final SearchableComboBox combo;
    final DocumentEvent event;

    RemoveTask(final SearchableComboBox combo, final DocumentEvent event) {
        super();
        this.combo = Objects.requireNonNull(combo);
        this.event = event;
    }

    @Override
    protected void execute() {
        this.combo.filterItems(this.event, false);
    }
}
