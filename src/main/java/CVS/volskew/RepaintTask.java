/*
 * Task that repaints the canvas of the panel reached through its owning ModelChangeHandler.
 */
package CVS.volskew;

import CVS.util.RunnableTask;

import java.util.Objects;

class RepaintTask extends RunnableTask {

	final ModelChangeHandler owner;

	RepaintTask(ModelChangeHandler owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void execute() {
		owner.panel.canvas.repaint();
	}
}
