/*
 * Task that IconButton queues with SwingUtils.invokeLater; when it runs, it makes that button
 * unfocusable.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.RunnableTask;

import java.util.Objects;

class FocusDisabler extends RunnableTask {

    final IconButton button;

    FocusDisabler(IconButton button) {
	Objects.requireNonNull(button);
	this.button = button;
    }

    @Override
    public void execute() {
	button.setFocusable(false);
    }

}
