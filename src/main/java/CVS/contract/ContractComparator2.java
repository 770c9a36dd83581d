/*
 * Orders popup items by unwrapping the contract from each item and letting the owning popup's
 * compareContracts decide; compare casts plain objects to items first.
 */
package CVS.contract;

import CVS.util.ObjectComparator;

class ContractComparator2 implements ObjectComparator {
	final ContractPopupBase popup;
	
	ContractComparator2(ContractPopupBase popup) {
		if (popup == null)
			throw new NullPointerException();
		this.popup = popup;
	}

	public int compareItems(PopupItem foo1, PopupItem foo2) {
		// Both arguments must be ContractItem instances, otherwise the cast throws
		// ClassCastException.
		return popup.compareContracts(((ContractItem)foo1).getContract(), ((ContractItem)foo2).getContract());
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return compareItems((PopupItem)o1, (PopupItem)o2);
	}
}
