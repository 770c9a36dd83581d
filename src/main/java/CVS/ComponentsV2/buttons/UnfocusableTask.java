/*
 * Task that makes a tool button unfocusable; initBorders queues it instead of calling setFocusable
 * during construction.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.RunnableTask;

import java.util.Objects;

class UnfocusableTask extends RunnableTask {
	final AbstractToolButton button;
	
	UnfocusableTask(AbstractToolButton button){
		Objects.requireNonNull(button);
		this.button = button;
	}
	
	@Override
	public void execute() {
		button.setFocusable(false);
	}
}
