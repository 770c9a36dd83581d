package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Gives a linked chart desktop the focus by selecting its first frame (or, with no frames, the
 * workspaces window's focus target).
 */
class FocusRunnable extends RunnableTask {

    final ChartLinkedDesktopPane desktop;

    FocusRunnable(ChartLinkedDesktopPane desktop) {
        this.desktop = Objects.requireNonNull(desktop);
    }

    @Override
    protected void execute() {
        desktop.activateFrame(0);
    }
}
