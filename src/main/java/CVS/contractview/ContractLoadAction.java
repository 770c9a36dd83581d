package CVS.contractview;

import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.Undoable;

/**
 * Undoable action that loads contract into the Data Suite view.
 */
public class ContractLoadAction implements Undoable {
	/** Transaction members - frame name and new contract ID. */
	private String frameKey, contractId;
	
	/**
	 * Constructs undoable with the given target name and the contract ID as member.
	 * @param frameKey target id - name of the Data Suite frame
	 * @param contractId contract ID - string representation of the contract
	*/
	public ContractLoadAction(final String frameKey, final String contractId) {
		this.frameKey = frameKey;
		this.contractId = contractId;
	}
	
	/**
	 * Releases string references.
	*/
	@Override
	public void release() {
		this.frameKey = null;
		this.contractId = null;
	}
	
	/**
	 * Looks up the Data Suite and sends contract.
	*/
	@Override
	public void execute() {
		// After clear() this does nothing.
		if(this.frameKey == null) return;
		StrategiesPanel oe = findPane(frameKey);
		if(oe == null) return;
		oe.loadSelectionFromXml(contractId);
	}
	
	/**
	 * Locates the detail view under the given frame name.
	 * @param frameName target document title
	 * @return the detail pane of the contract view
	*/
	private StrategiesPanel findPane(final String frameName) {
		// The frame must be open and be a DataSuitePanel; otherwise the load is silently skipped.
		Object module = CVSModulesFactory.getInstance().findOpenFrame(frameName);
		StrategiesPanel result = null;
		if(module instanceof DataSuitePanel) result = ((DataSuitePanel)module).getPane();
		return result;
	}
	
	/**
	 * Returns the description of the operation.
	 * @return
	*/
	@Override
	public String toString() {return "Data Suite - Load contract " + contractId + " in frame " + frameKey;}
}
