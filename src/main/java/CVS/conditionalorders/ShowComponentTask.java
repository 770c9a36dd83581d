/*
 * Shows the manager's ConditionalOrdersPanel for the given component, creating the panel on the
 * first run and storing it in the manager so that later runs reuse it.
 */
package CVS.conditionalorders;

import java.awt.Component;
import java.util.Objects;

class ShowComponentTask extends CVS.util.RunnableTask {

    final Component component;
    final ConditionalOrdersManager owner;

    ShowComponentTask(ConditionalOrdersManager owner, Component component) {
        super();
        this.component = component;
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute() {
        if (this.owner.orderPanel == null) {
            this.owner.orderPanel = new ConditionalOrdersPanel();
        }
        this.owner.orderPanel.show(this.component, false);
    }
}
