/*
 * Undoable step that puts a stored forward-curve descriptor list back into the curve view of an
 * open frame, which it finds by frame id on each run. Errors are reported and swallowed.
 */
package CVS.forwardcurve;

import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.workspace.Undoable;

public class ContractLoader implements Undoable {
	private String frameId;
	private ForwardCurveDescriptorList contract;
	
	public ContractLoader(String frameId, ForwardCurveDescriptorList contract) {
		this.frameId = frameId;
		this.contract = contract;
	}
	
	@Override
	public void release() {
		// After release, execute does nothing because frameId is null.
		this.frameId = null;
		this.contract = null;
	}

	@Override
	public void execute() {
		if (this.frameId != null) {
			try {
				// The frame is looked up afresh on every run, so a frame closed since this step
				// was recorded gives a null view and nothing happens.
				ForwardCurvePane2 view = findCurve(this.frameId);
				if (view != null) {
					// The model is set only on the Swing event thread; from any other thread
					// execute returns and leaves the view unchanged.
					if (SwingUtils.isOnEventThread())
						view.setModel(this.contract);
					else
						return;
				}
				else {
					return; 
				}
			}
			catch (Exception ex) {
				ErrorReporter.report (ex, getClass(), "UNDO - Load contract");
				return;
			}			
		}
	}
	
	private ForwardCurvePane2 findCurve(String frameId1) {
		ForwardCurvePane2 view = null;

		// Only a ForwardCurvePane yields a view; a null or any other frame type leads to a null
		// return.
		Object frame = CVSModulesFactory.getInstance().findOpenFrame(frameId1);
		if (frame instanceof ForwardCurvePane) {

			ForwardCurvePane pane = (ForwardCurvePane)frame;
			view = pane.getCurveView();
		}

		return view;
	}

	@Override
	public String toString() {
		return "Forward Curve - Load contract = " +
			(this.contract == null? "" : this.contract.toString()) +
			" in frame id = " + this.frameId;
	}
}
