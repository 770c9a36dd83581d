/*
 * Undo step for a contract load into a snapshot row: it keeps a frame id, a contract code and a
 * row index, and on execute finds the open snapshot window by that id and loads the code into that
 * row again. After release clears the id, execute does nothing.
 */
package CVS.snapshot;

import CVS.util.ErrorReporter;
import CVS.workspace.Undoable;
import CVS.contentpanes.CVSModulesFactory;

/**
 * UNDO object for contract LOAD.
 */
public class ContractLoadUndo implements Undoable {
	private String frameId;
	private String contractCode;
	private final int index;

	public ContractLoadUndo(String id, String name, int row) {
		frameId = id;
		contractCode = name;
		index = row;
	}
	
	@Override
	public void release() {
		frameId = null;
		contractCode = null;
	}

	@Override
	public void execute() {
		if (frameId != null) {
			try {
				SnapshotPanel window = findPanel(frameId);
				if (window != null) {
					window.setRowLabel(contractCode, index);
				}
			} catch (final Exception x) {
				// A failed lookup or row update is reported here and not passed to the caller.
				ErrorReporter.report(x, getClass(), "UNDO - Load contract");
			}
		}
	}
	
	/**
	 * Gets the window by id.
	 * @param id the window id.
	 * @return the panel whose root is the window..
	 */
	private SnapshotPanel findPanel(String id) {
		final Object frame = CVSModulesFactory.getInstance().findOpenFrame(id);
		// A missing frame, or a frame of another type, returns null, so execute skips the row
		// update.
		if (frame instanceof SnapshotPane) {
			final SnapshotPane win = (SnapshotPane)frame;
			final SnapshotPanel panel = win.findToolBar();
			return 	panel;		
		}
		return null;
	}
	
	@Override
	public String toString() { 
		return "Snapshot Quote - Load contract = " + contractCode + "with index " + index + " in frame id = " + frameId;
	}
}
