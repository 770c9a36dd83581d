/*
 * Drop target given to the pane's delegate. It refuses drags, but switches tabs when a drag stays
 * over one. Each move onto a different tab cancels the pending HoverTabTask and schedules it again
 * for 700 ms, so the tab is selected only after the pointer has stayed on it that long.
 */
package CVS.ComponentsV2.tabs;

import CVS.util.TaskSchedulerHolder;

import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Objects;

class TabDropTarget extends DropTarget {

    final CloseAndMaxTabbedPane owner;

    TabDropTarget(CloseAndMaxTabbedPane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public synchronized void dragEnter(DropTargetDragEvent evt) {
        // Rejecting the drag here refuses the drag. Clearing hoverIndex makes any task still
        // pending select nothing.
        owner.hoverTask.hoverIndex = -1;
        evt.rejectDrag();
        super.dragEnter(evt);
    }

    @Override
    public synchronized void dragExit(DropTargetEvent dte) {
        owner.hoverTask.hoverIndex = -1;
        super.dragExit(dte);
    }

    @Override
    public synchronized void dragOver(DropTargetDragEvent dtde) {
        // The pointer x is in visible coordinates, so the strip's scroll offset is added: x 50
        // with an offset of 200 looks up x 250.
        int index = ( (TabbedPaneUI) owner.getUI()).getTabIndexAt(dtde
            .getLocation().x
            + owner.getViewOffset().x, dtde.getLocation().y);
        // Off any tab, the method returns early without calling super.dragOver, and the hover
        // state stays as it was.
        if (index == -1) {
            return;
        }
        if (index != owner.hoverTask.hoverIndex) {
            // we are over a new tab, so cancel the last one
            TaskSchedulerHolder.getInstance().getDefaultGroup().cancel(owner.hoverTask);
            owner.hoverTask.hoverIndex = index;
            TaskSchedulerHolder.getInstance().getDefaultGroup().schedule(owner.hoverTask, 700L);
        }

        super.dragOver(dtde);
    }

}
