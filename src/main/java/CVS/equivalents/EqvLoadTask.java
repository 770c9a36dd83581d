/*
 * Calls EqvPanel.loadProducts, then sets its loaded flag, which EqvUpdateThread polls before
 * restoring group state.
 */
package CVS.equivalents;

import CVS.util.RunnableTask;

class EqvLoadTask extends RunnableTask {

    final EqvPanel panel;

    EqvLoadTask(EqvPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.loadProducts();
        panel.loaded = true;
    }
}
