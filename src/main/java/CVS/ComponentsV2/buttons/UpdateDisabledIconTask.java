/*
 * Task that re-enters updateDisabledIcon from the "ToolButton" context it was posted to, where the
 * grey icon is built unless that context is the event thread.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.RunnableTask;

import java.util.Objects;

class UpdateDisabledIconTask extends RunnableTask {
	final AbstractToolButton button;
	
	UpdateDisabledIconTask(AbstractToolButton button){
		Objects.requireNonNull(button);
		this.button = button;
	}
	
	@Override
	public void execute() {
		button.updateDisabledIcon();
	}
}
