/*
 * A popup entry that wraps one contract and its initial selected flag, shows the contract's text
 * and is always selectable. Equality and hash code depend only on the contract, so two items for
 * the same contract count as equal in lists.
 */
package CVS.contract;

import java.util.Objects;

public class ContractItem implements PopupItem {
	private Contract contract;
	private boolean selected;
	
	public ContractItem(ContractPopupBase popup, Contract contract, boolean selected) {
		// The popup is only checked for null and is not stored.
		if (popup == null)
			throw new NullPointerException();
		this.contract = contract;
		this.selected = selected;
	}
	
	public Contract getContract() {
		return this.contract;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		ContractItem contractitem = (ContractItem)o;
		// Objects.equals lets two items with null contracts compare equal.
		return Objects.equals(getContract(), contractitem.getContract());
	}
	
	@Override
	public int hashCode() {
		return Objects.hashCode(getContract());
	}
	
	@Override
	public String toString() {
		return contract.toString();
	}

	@Override
	public boolean isSelectable() {
		return true;
	}
	
	@Override
	public boolean isSelected() {
		return this.selected;
	}

	@Override
	public PopupItemStyle getStyle() {
		return null;
	}
}
