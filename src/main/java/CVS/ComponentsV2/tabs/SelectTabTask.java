/*
 * Removal task used by removeTabAt off the event thread. execute removes the tab at index through
 * superRemoveTabAt, skipping the override's thread check.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.RunnableTask;

import java.util.Objects;

class SelectTabTask extends RunnableTask {

    final int index;
    final CloseAndMaxTabbedPane owner;

    SelectTabTask(CloseAndMaxTabbedPane owner, int index) {
        super();
        this.index = index;
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.superRemoveTabAt(index);
    }

}
