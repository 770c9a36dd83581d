package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

// Remembers the requested focus target until the dialog is shown.
class FocusCycler extends LifecycleObject {
    final NewChartDialog owner;

    private byte focusTargetFirst = 0;
    private byte focusTargetSecond = 1;
    private byte focusTargetThird = 2;
    /**
     * Defaults to the contract field, so showing without a request focuses it.
     */
    private byte focusTarget = this.focusTargetFirst;
    private boolean shown = false;

    public FocusCycler(final NewChartDialog owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        super.release();
    }

    /**
     * Before showAndFocus only the target is stored. Afterwards focus moves at once. The other two
     * methods follow the same rule.
     */
    public void focusFirst() {
        if (shown)
            owner.contractField.requestFocus();
        else
            focusTarget = focusTargetFirst;
    }

    public void focusSecond() {
        if (shown)
            owner.chartTypeCombo.requestFocus();
        else
            focusTarget = focusTargetSecond;
    }

    public void focusThird() {
        if (shown)
            owner.resolutionSpinner.requestFocus();
        else
            focusTarget = focusTargetThird;
    }

    public void showAndFocus() {
        // Set first so the call below requests focus instead of storing the target again.
        shown = true;
        if (focusTarget == focusTargetFirst)
            focusFirst();
        else if (focusTarget == focusTargetSecond)
            focusSecond();
        else if (focusTarget == focusTargetThird)
            focusThird();
    }
}
