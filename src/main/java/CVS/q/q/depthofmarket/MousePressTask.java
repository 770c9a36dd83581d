/*
 * Wraps one mouse event in a RunnableTask that, when executed, hands the event to the table
 * reached through the given ConditionChangeListener.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * The MousePressTask runs mouse press tasks.
 */
class MousePressTask extends RunnableTask {

    final MouseEvent e;
    final ConditionChangeListener listener;


    /**
     * @param conditionChangeListener cond
     * @param mouseEvent event
     */
    MousePressTask(ConditionChangeListener conditionChangeListener, MouseEvent mouseEvent) {

        e = mouseEvent;

        Objects.requireNonNull(conditionChangeListener);
        listener = conditionChangeListener;

    }


    @Override
    protected void execute() {
        // Only the listener is checked for null; the event is passed on as given.
        listener.table.onMouseClicked(e);
    }

}
