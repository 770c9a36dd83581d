/*
 * Timer task whose execute switches the given non-null ViewSwitcherPanel to its top panel.
 */
package CVS.chart;

import CVS.util.RunnableTask;

class TooltipShowTask extends RunnableTask {

    final ViewSwitcherPanel owner;

    TooltipShowTask(ViewSwitcherPanel _owner) {
        super();
        if (_owner == null) throw new NullPointerException();
        owner = _owner;
    }

    @Override
    public void execute() {
        owner.showTopPanel();
    }

}
