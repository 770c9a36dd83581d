/*
 * Load step started by the panel's startLoading, with a localized loading message. doWork computes
 * matches, clears the composite resolver again, and only then notifies data listeners, so they see
 * the new matches.
 */
package CVS.orderentry6;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.i18n.Messages;

import java.util.Objects;

class LoadContractsTask extends WaitingThread {

    final OrderEntryPanel panel;

	public LoadContractsTask(OrderEntryPanel panel) {
        super(Messages.getMessage("General", "id_loading_contracts"));
        Objects.requireNonNull(panel);
        
        this.panel = panel;
    }

    @Override
    protected void doWork() {
        panel.loadMatches();
        panel.updateResolvers();
        panel.notifyDataListeners();
    }
}
