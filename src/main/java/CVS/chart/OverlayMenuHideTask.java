package CVS.chart;

import CVS.util.RunnableTask;

/**
 * Task whose execute hides and releases the owner's overlay menu, after the menu has finished closing.
 */
class OverlayMenuHideTask extends RunnableTask {

    final ChartPopupHandler owner;

    OverlayMenuHideTask(ChartPopupHandler _owner) {
        super();
        if (_owner == null) throw new NullPointerException();
        owner = _owner;
    }

    @Override
    public void execute() {
        owner.hideOverlayMenu();
    }

}
