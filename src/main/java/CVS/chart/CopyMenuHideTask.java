package CVS.chart;

import CVS.util.RunnableTask;

/**
 * Task whose execute hides and releases the owner's copy menu, after the menu has finished closing.
 */
class CopyMenuHideTask extends RunnableTask {

    final ChartPopupHandler owner;

    CopyMenuHideTask(ChartPopupHandler _owner) {
        super();
        if (_owner == null) throw new NullPointerException();
        owner = _owner;
    }

    @Override
    public void execute() {
        owner.hideCopyMenu();
    }

}
