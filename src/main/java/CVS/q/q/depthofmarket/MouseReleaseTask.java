/*
 * Runnable wrapper that, when executed, forwards a stored mouse event to the table's
 * onMouseClicked, the same handler MousePressTask calls.
 */
package CVS.q.q.depthofmarket;

import CVS.util.RunnableTask;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * The MouseReleaseTask runs tasks on mouse release
 */
class MouseReleaseTask extends RunnableTask {

    final MouseEvent e;
    final ConditionChangeListener listener;


    MouseReleaseTask(ConditionChangeListener conditionChangeListener, MouseEvent mouseEvent) {

        e = mouseEvent;

        Objects.requireNonNull(conditionChangeListener);
        listener = conditionChangeListener;

    }


    @Override
    protected void execute() {
        // Release events take the same click path as presses.
        listener.table.onMouseClicked(e);
    }

}
