/*
 * Lets removeAll run through ThreadSupport.invokeAndWait. execute calls the pane's own removeAll,
 * which checks the thread again and then clears the tabs.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.RunnableTask;

import java.util.Objects;

class RemoveAllTabsTask extends RunnableTask {

    final CloseAndMaxTabbedPane owner;

    RemoveAllTabsTask(CloseAndMaxTabbedPane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.removeAll();
    }

}
