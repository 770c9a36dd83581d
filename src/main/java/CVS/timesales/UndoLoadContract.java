package CVS.timesales;

import CVS.contentpanes.CVSModulesFactory;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.workspace.Undoable;

/*****************************************************************************
 * This class is used to undo loading a contract in a trades pane. It holds only the
 * identifier of the frame and locates the live pane when the undo is performed.
 *******************************************************************************/
public class UndoLoadContract implements Undoable
{
	// the identifier of the frame holding the pane
	private String frameId;
	
	// the contract to set
	private Contract contract;
	
	/************************************************************
	 * Instantiate an instance using the indicated frame id.
	 * @param frameId the frme identifier (can be null, in such case nothing is done on undo or redo)
	 * @param contract the contract to set (can be null)
	 *****************************************************************************/
	public UndoLoadContract (String frameId, Contract contract)
	{
		// Only the id is kept, so undo acts on whatever pane is open under that id when it runs; a
		// closed frame means nothing happens.
		this.frameId = frameId;
		this.contract = contract;
	}
	
	/****************************************************************************
	 * Disposes resources managed by this instance.
	 *******************************************************************************/
	@Override
	public void release ()
	{
		// After dispose, loadContract does nothing because frameId is null.
		this.frameId = null;
		this.contract = null;
	}
	
	/************************************************************************
	 * Loads the contract into the pane of the frame, when on the event thread.
	 ************************************************************************/
	@Override
	public void execute ()
	{
		if (frameId != null)
			try 
			{
				TimeSalesPane pane = findContract (frameId);
				// A frame that is closed or holds another kind of pane is skipped silently.
				if (pane == null)
					return;
				// Off the event thread the contract is not set at all; the call is not handed over
				// to the event thread.
				if (ThreadSupport.isOnEventThread ())
						pane.setContract (contract, false, false);
			}catch (Exception ex){
				ErrorReporter.report (ex, getClass(), "UNDO - Load contract");
			}
	}
	
	/**********************************************************************
	 * Scans the open frames and attempts to find the one that matches the id.
	 * @param frameId the non-null id of the frame sought
	 * @return the pane of the frame if found, null otherwise
	 **********************************************************************/
	private TimeSalesPane findContract (String frameId)
	{
		// The pattern test also rejects null, so a missing frame yields null.
		if (CVSModulesFactory.getInstance().findOpenFrame (frameId) instanceof TimeAndSalesPane pane)
			return (pane.getContent ());
		return (null);
	}
	
	/********************************************************************
	 * @return the textual description
	 */
	@Override
	public String toString ()
	{
		// A null contract shows an empty name.
		return ("Time&Sales - Load contract = " + ((contract == null) ? "" : contract.getName ()) + " in frame id = " + frameId);
	}
} // End of class.
