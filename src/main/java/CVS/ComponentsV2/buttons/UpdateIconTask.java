/*
 * Task that re-enters updateIcon from the "ToolButton" context it was posted to, where scaling
 * runs unless that context is the event thread.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateIconTask extends RunnableTask {
	final AbstractToolButton button;

	UpdateIconTask(AbstractToolButton button){
		Objects.requireNonNull(button);
		this.button = button;
	}
	@Override
	public void execute() {
		button.updateIcon();
		
	}

}
