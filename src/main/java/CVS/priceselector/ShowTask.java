/*
 * Event-thread task that creates the panel's window; the panel schedules it from its constructor.
 */
package CVS.priceselector;

import CVS.util.RunnableTask;

import java.util.Objects;

class ShowTask extends RunnableTask {
    final PriceSelectorPanel2 panel;

    ShowTask(PriceSelectorPanel2 panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        this.panel.initWindow();
    }
}
