/*
 * Task the controller queues on each hover exit; when run, it hides the popup if neither the
 * component nor the popup is hovered.
 */
package CVS.priceselector;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask {
    final PriceSelectorController controller;

    RefreshTask(PriceSelectorController controller) {
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    public void execute() {
        this.controller.closeIfIdle();
    }
}
