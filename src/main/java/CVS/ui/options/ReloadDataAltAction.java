/*
 * A task that asks the view to center on the futures' last row; it holds no state besides the
 * view.
 */
package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that calls centerOnFuturesLastRow on the view.
 */
class ReloadDataAltAction extends RunnableTask {
    
    final OptionsView view;

    ReloadDataAltAction(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	public void execute() {
        view.centerOnFuturesLastRow();
    }
}
