package CVS.contentpanes;

import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;

import java.util.Objects;

/**
 * Opens one frame for the factory: the pane is built on the Swing thread when first asked for.
 */
class FrameLoader implements Runnable {

	final CVSModulesFactory owner;
	private ResourceDescriptor frameInfo;
	private AbstractContentPane pane;

	FrameLoader(CVSModulesFactory owner, ResourceDescriptor frameInfo) {
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.frameInfo = frameInfo;
	}

	@Override
	public void run() {
		pane = owner.createFrame(frameInfo);
	}

	AbstractContentPane getPane() {
		if (pane == null && frameInfo != null) {
			if (SwingUtils.isOnEventThread())
				run();
			else
				SwingUtils.invokeAndWait(this);
		}
		return pane;
	}

	void finish() {
		frameInfo = null;
		pane = null;
	}
}
