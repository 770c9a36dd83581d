/*
 * Rebuilds a waiting window's content, runs its action, and marks its gradient for repainting, in
 * that order; queued by refresh().
 */
package CVS.ComponentsV2.state;

import CVS.util.RunnableTask;

import java.util.Objects;

class WindowRefresher extends RunnableTask {

    final WaitingWindow window;

    WindowRefresher(WaitingWindow window) {
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void execute() {
        window.rebuildContent();
        window.onAction();
        window.triggerGradientUpdate();
    }

}
