package CVS.chainpanel;

import CVS.util.RunnableTask;

/**
 * Rebuilds the current pane assuming AWT event thread driven call.
 */
class RebuildAction extends RunnableTask {

    /**
     * the pane to request rebuild.
     */
    final ChainPane pane;

    /**
     * Creates a rebuilder task based on the specified pane.
     * 
     * @param pane the pane to rebuild.
     */
    RebuildAction(ChainPane pane) {
        // keep the input for future use.
        this.pane = pane;
    }

    /**
     * Requests the pane to rebuild.
     */
    @Override
    protected void execute() {
        // invokeLater calls this on the event thread, so rebuild takes its direct branch and does
        // not post again.
        this.pane.rebuild();
    }
}
