package CVS.chart;

import CVS.util.RunnableTask;

/**
 * Task whose execute hides and releases the owner's main menu, after the menu has finished closing.
 */
class MainMenuHideTask extends RunnableTask {

    final ChartPopupHandler owner;

    MainMenuHideTask(ChartPopupHandler _owner) {
        super();
        if (_owner == null) throw new NullPointerException();
        owner = _owner;
    }

    @Override
    public void execute() {
        owner.hideMainMenu();
    }

}
