package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Queued after model-change filtering, so document events resume only once the queued events have
 * run.
 */
class ModelChangeDoneTask extends RunnableTask {
    final SearchableComboBox combo;

    ModelChangeDoneTask(final SearchableComboBox combo) {
        super();
        this.combo = Objects.requireNonNull(combo);
    }

    @Override
    protected void execute() {
        /* reenable special events releated to document and model changing */
        this.combo.documentEventsEnabled = true;
    }

}
