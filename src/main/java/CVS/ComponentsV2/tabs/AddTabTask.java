/*
 * Holds the full argument set of an insertTab call (title, icon, component, tip and index) so the
 * pane can pass it to ThreadSupport.invokeAndWait when called off the event thread. execute
 * replays it through superInsertTab, which goes around the pane's own insertTab override and its
 * thread check.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.Objects;

import javax.swing.Icon;

class AddTabTask extends RunnableTask {

    final String title;
    final Icon icon;
    final Component component;
    final String tip;
    final int index;
    final CloseAndMaxTabbedPane owner;

    AddTabTask(CloseAndMaxTabbedPane owner, String title, Icon icon, Component component, String tip,
    int index) {
        super();
        this.title = title;
        this.icon = icon;
        this.component = component;
        this.tip = tip;
        this.index = index;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.superInsertTab(title, icon, component, tip, index);
    }

}
