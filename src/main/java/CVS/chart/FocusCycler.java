/*
 * Defers a focus request for the owner dialog until it is shown. Each focus method either stores a
 * target code or, once shown, moves focus directly. focusInitial marks the dialog shown and
 * replays whichever target was stored last, defaulting to the contract field.
 */
package CVS.chart;

import CVS.LifecycleObject;

import java.util.Objects;

// Remembers the requested focus target until the dialog is shown.
class FocusCycler extends LifecycleObject {
    final NewChartDialog owner;

    /**
     * Codes 0 to 3 name the contract field, chart type combo, resolution spinner and the help
     * handler's "Ok" control; only their distinctness matters.
     */
    private byte focusTargetFirst = 0;
    private byte focusTargetSecond = 1;
    private byte focusTargetThird = 2;
    private byte focusTargetOk = 3;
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
     * Before focusInitial only the target is stored. Afterwards focus moves at once. The other
     * methods follow the same rule.
     */
    public void focusFirst() {
        if (shown)
            owner.contractField.requestFocus();
        else
            focusTarget = focusTargetFirst;
    }

    public void focusChartType() {
        if (shown)
            owner.chartTypeCombo.requestFocus();
        else
            focusTarget = focusTargetSecond;
    }

    public void focusResolution() {
        if (shown)
            owner.resolutionSpinner.requestFocus();
        else
            focusTarget = focusTargetThird;
    }

    public void focusOkButton() {
        if (shown)
            owner.helpHandler.requestControlFocus("Ok");
        else
            focusTarget = focusTargetOk;
    }

    public void focusInitial() {
        // Set before dispatch so the called method moves focus instead of storing the target
        // again; e.g. an earlier focusResolution stored 2, and this call then focuses the
        // resolution spinner.
        shown = true;
        if (focusTarget == focusTargetFirst)
            focusFirst();
        else if (focusTarget == focusTargetSecond)
            focusChartType();
        else if (focusTarget == focusTargetThird)
            focusResolution();
        else if (focusTarget == focusTargetOk)
            focusOkButton();
    }
}
