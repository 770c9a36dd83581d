package CVS.chart;

import java.util.Objects;

/**
 * Moves the import popup on to the next step when a step completes, and back when the user goes
 * back. Steps are named by their wizard id.
 */
class WizardStepListener implements StringSink {
    final ContractSelectionPanel owner;

    WizardStepListener(ContractSelectionPanel owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onConfigurationComplete(String wizardId) {
        owner.selectContract(wizardId);
    }

    @Override
    public void onGoBack(String wizardId) {
        owner.selectPreviousContract(wizardId);
    }
}
