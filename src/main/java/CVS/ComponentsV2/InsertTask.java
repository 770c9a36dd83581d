package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

import javax.swing.event.DocumentEvent;

/**
 * Filters the items after a character was typed in, once the document has finished notifying.
 */
class InsertTask extends RunnableTask {
    final SearchableComboBox combo;
    final DocumentEvent event;

    InsertTask(final SearchableComboBox combo, final DocumentEvent event) {
        super();
        this.combo = Objects.requireNonNull(combo);
        this.event = event;
    }

    @Override
    protected void execute() {
        this.combo.filterItems(this.event, true);
    }
}
