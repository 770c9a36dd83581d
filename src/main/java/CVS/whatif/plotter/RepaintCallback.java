package CVS.whatif.plotter;

import CVS.util.RunnableTask;

/**
 * Forwarder to the current panel's repaint method. This overrides the RunnableTask in order to be able to call the
 * repaint method during the next Event Queue cycle.
 */
class RepaintCallback extends RunnableTask {
    /**
     * The creator of this forwarder and the object being forwarded to.
     */
    final RepaintingPanel panel;

    /**
     * Creates a forwarder to the current panel's repaint method.
     *
     * @param panel The creator of this forwarder and the object being forwarded to.
     */
    RepaintCallback(RepaintingPanel panel) {
        super();

        this.panel = panel;
    }

    /**
     * Repaints the panel.
     */
    @Override
    protected void execute() {
        // Runs when the event queue reaches the task that RepaintingPanel.repaintWhenReady queued
        // from another thread.
        panel.repaint();
    }
}
