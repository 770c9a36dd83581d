package CVS.equity.derivatives;

import CVS.derivatives2.Contract;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Loads the derivatives of an equity into the view on the EQT Frame runner, then puts back the
 * tab and selection state captured before, if any.
 */
class ColumnDef extends RunnableTask {

    final ViewPanel view;
    final Contract equity;
    final ViewState state;

    ColumnDef(ViewPanel view, Contract equity, ViewState state) {
        super();
        this.view = Objects.requireNonNull(view);
        this.equity = equity;
        this.state = state;
    }

    @Override
    protected void execute() {
        view.loadEquity(equity);
        view.restoreState(state);
    }
}
