/*
 * Selects the tab a drag has hovered over once the delay set by TabDropTarget ends. A hoverIndex
 * of -1, set on drag enter and exit, turns a late run into a no-op.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.ScheduledTask;

import java.util.Objects;

class HoverTabTask extends ScheduledTask {

    HoverTabTask(CloseAndMaxTabbedPane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public int hoverIndex = -1;
    final CloseAndMaxTabbedPane owner;

    @Override
    public void execute() {
        if (hoverIndex == -1) {
            return;
        }
        owner.setSelectedIndexSafely(hoverIndex);
    }

}
