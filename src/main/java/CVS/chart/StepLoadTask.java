package CVS.chart;

import java.util.Objects;

/**
 * Shows one import step in the popup; queued on the event thread.
 */
class StepLoadTask implements Runnable {
    final ContractSelectionPanel owner;
    final ImportWizard step;

    StepLoadTask(ContractSelectionPanel owner, ImportWizard step) {
        this.owner = Objects.requireNonNull(owner);
        this.step = Objects.requireNonNull(step);
    }

    @Override
    public void run() {
        owner.showPanel(step);
    }
}
