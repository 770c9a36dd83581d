/*
 * Used by addTabAt off the event thread. It keeps the title, component and index, and execute
 * inserts them through superInsertTab with a null icon and a null tip, matching addTabAt's direct
 * branch.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

class AddTabWithoutIconTask extends RunnableTask {

    final String title;
    final Component component;
    final int index;
    final CloseAndMaxTabbedPane owner;

    AddTabWithoutIconTask(CloseAndMaxTabbedPane owner, String title, Component component, int index) {
        super();
        this.title = title;
        this.component = component;
        this.index = index;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.superInsertTab(title, null, component, null, index);
    }

}
