/*
 * Queued by SobAccountLoader through SwingUtils.invokeLater, it asks the loader's owning editor to
 * rebuild its shares panel.
 */
package CVS.login.connection;

import CVS.util.RunnableTask;

class LoaderCallback extends RunnableTask {
    final SobAccountLoader loader;

    LoaderCallback(SobAccountLoader loader) {
        this.loader = loader;
    }

    @Override
    protected void execute() {
        loader.owner.updateSharesPanel();
    }
}
