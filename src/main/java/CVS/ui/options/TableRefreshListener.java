/*
 * On each event, tells the strikes, calls and puts models that all their data changed, then has
 * the strikes model update its Atm row and notify its modules.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

/**
 * Refreshes the strikes, calls and puts table models.
 */
class TableRefreshListener implements SimpleListener {

    final OptionsView view;

    TableRefreshListener(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	public void onEvent() {
        view.strikesModel.fireTableDataChanged();
        view.callsModel.fireTableDataChanged();
        view.putsModel.fireTableDataChanged();
        // This runs after the data-changed events are fired.
        view.strikesModel.updateAtmRow();
        view.strikesModel.notifyModules();
    }
}
