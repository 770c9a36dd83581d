/*
 * Task that repaints the container holding the status bar view. The status bar controller queues
 * it after removing its connected item.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Repaints the parent of the status bar view.
 */
class RepaintAction extends RunnableTask {
    final StatusBarController controller;

    RepaintAction(final StatusBarController controller) {
        super();
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void execute() {
        // Repainting the parent redraws the whole area around the bar, including space that
        // removed items left.
        controller.statusBarView.getParent().repaint();
    }
}
