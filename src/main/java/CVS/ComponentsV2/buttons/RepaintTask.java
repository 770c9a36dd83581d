/*
 * Task that repaints a tool button; updateDisabledIcon queues it after changing the grey icon.
 */
package CVS.ComponentsV2.buttons;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepaintTask extends RunnableTask {
	final AbstractToolButton button;
	
	RepaintTask(AbstractToolButton button ){
		Objects.requireNonNull(button);
		this.button = button;
	}
	
	@Override
	public void execute() {
		button.repaint();
	}
}
