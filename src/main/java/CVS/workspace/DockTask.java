package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Docks an external frame at the given placement of its screen, on the event thread.
 */
class DockTask extends RunnableTask {

	final ExternalFrame frame;
	private final WindowPlacement placement;

	DockTask(ExternalFrame frame, WindowPlacement placement) {
		this.frame = Objects.requireNonNull(frame);
		this.placement = placement;
	}

	@Override
	protected void execute() {
		frame.applyDock(placement);
	}
}
