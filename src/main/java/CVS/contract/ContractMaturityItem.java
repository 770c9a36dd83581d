/*
 * A contract item that shows its maturity through the localized General/id_maturity_in message,
 * passing the maturity text as the maturity parameter, or a dash when the contract has no
 * reference.
 */
package CVS.contract;

import java.util.HashMap;

import CVS.i18n.Messages;

public class ContractMaturityItem extends ContractItem {
	public ContractMaturityItem(ContractsPopup popup, Contract contract, boolean selected) {
		super(popup, contract, selected);
		if (popup == null)
			throw new NullPointerException();
	}
	
	@Override
	public String toString() {
		final Maturity ref = getMaturity();
		final HashMap parameters = new HashMap(1);
		parameters.put("maturity", ref == null ? "-" : ref.toString());
		return Messages.getMessage("General", "id_maturity_in", parameters); 
	}
	
	@Override
	public boolean isSelectable() {
		return true;
	}
	
	@Override
	public PopupItemStyle getStyle() {
		return null;
	}
	
	public Maturity getMaturity() {
		// The contract must implement Referenceable, otherwise this cast throws.
		return ((Referenceable)getContract()).getReference();
	}
}
