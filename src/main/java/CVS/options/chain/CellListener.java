/*
 * Callback interface for cell changes (contracts, new state, old value) and descriptor messages.
 */
package CVS.options.chain;

import CVS.contract.Contract;
import CVS.ui.options.OptionChainDescriptor;

interface CellListener
{
	public void onCellChanged(Contract newSubject, 
		Contract oldSubject, byte newState, int oldText);
		
	public void onMessage(OptionChainDescriptor d);
}
