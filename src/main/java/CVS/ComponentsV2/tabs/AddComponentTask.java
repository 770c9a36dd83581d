/*
 * Carries a title and component so that an addTab call made off the event thread can be replayed
 * through ThreadSupport.invokeAndWait. execute calls superAddTab, which avoids repeating the
 * pane's thread check.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class AddComponentTask extends RunnableTask {

    final String title;
    final Component component;
    final CloseAndMaxTabbedPane owner;

    AddComponentTask(CloseAndMaxTabbedPane owner, String title, Component component) {
        super();
        this.title = title;
        this.component = component;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.superAddTab(title, component);
    }

}
