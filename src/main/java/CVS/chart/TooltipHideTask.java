/*
 * Timer task whose execute switches the given non-null ViewSwitcherPanel to its bottom panel.
 */
package CVS.chart;

import CVS.util.RunnableTask;

class TooltipHideTask extends RunnableTask {

    final ViewSwitcherPanel owner;

    TooltipHideTask(ViewSwitcherPanel _owner) {
        super();
        if (_owner == null) throw new NullPointerException();
        owner = _owner;
    }

    @Override
    public void execute() {
        owner.showBottomPanel();
    }

}
