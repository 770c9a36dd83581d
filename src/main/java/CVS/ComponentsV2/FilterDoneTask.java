package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued after filtering, so document events turn back on only after the events filtering caused.
 */
class FilterDoneTask extends RunnableTask {
    final SearchableComboBox combo;

    FilterDoneTask(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    protected void execute() {
        /* Reenable document events at the end of event loop. */
        this.combo.documentEventsEnabled = true;
    }

}
