/*
 * Frame lifecycle listener tied to a DataSuitePanel: opening a frame does nothing, and closing one
 * closes the owner's pane if it is set.
 */
package CVS.contractview;

import CVS.workspace.FrameLifecycleListener;
import CVS.workspace.WorkspaceFrame;

import java.util.Objects;

class ChainListener2 implements FrameLifecycleListener {

	final DataSuitePanel owner;

	/**
	 * Constructor.
	 * 
	 * @param owner
	 */
	ChainListener2(DataSuitePanel owner) {

		this.owner = Objects.requireNonNull(owner);

	}

	@Override
	public void onFrameOpened(WorkspaceFrame frame) {
		// do nothing
	}

	/**
	 * Window closed callback
	 */
	@Override
	public void onFrameClosed(WorkspaceFrame frame) {

		// The pane may not exist yet, so it is checked before closing.
		if (owner.pane != null) {
			owner.pane.close();
		}

	}

}
