package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Puts a content pane's toolbar into the pane (show) or takes it out (hide). Internal frames
 * show the toolbar in their title bar, so their panes hide it; external windows show it.
 */
class ToolBarPlacementTask extends RunnableTask {

    final AbstractContentPane pane;
    final boolean show;

    ToolBarPlacementTask(AbstractContentPane pane, boolean show) {
        this.pane = Objects.requireNonNull(pane);
        this.show = show;
    }

    @Override
    protected void execute() {
        if (show)
            pane.onShow2();
        else
            pane.onHide2();
    }
}
