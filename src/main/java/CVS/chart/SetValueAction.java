/*
 * A RunnableTask that, when executed, shows or hides the owner dialog's extra panel according to
 * the flag fixed at construction.
 */
package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetValueAction extends RunnableTask {
    final boolean value;
    final NewChartDialog owner;

    SetValueAction(NewChartDialog owner, boolean value) {
        super();
        this.value = value;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        owner.setExtraPanelVisible(value);
    }
}
