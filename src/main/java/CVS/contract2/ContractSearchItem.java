/*
 * Popup row for a contract2 contract: the title is the contract's root, and the subtitle and
 * toString are ContractFactory's description; rows are always selectable.
 */
package CVS.contract2;

import CVS.contract.ContractFactory;
import CVS.contract.ContractItem;
import CVS.contract.PopupItemStyle;
import CVS.y.render.RenderableItem;

public class ContractSearchItem extends ContractItem implements RenderableItem {

	public ContractSearchItem(ContractSearch contractSearch, Contract contract)
	{
		super(contractSearch, contract, false);
	}

	public String toString()
	{
		return ContractFactory.describe(this.getContract());
	}
	
	public boolean isSelectable()
	{
		return true;
	}

	public PopupItemStyle getStyle()
	{
		return null;
	}
	public String getTitle()
	{
		// The cast requires the item's contract to be the contract2 subclass.
		Contract contract = (Contract)this.getContract();
		return contract.getRoot();
	}

	@Override
	public String getSubtitle()
	{
		return ContractFactory.describe(this.getContract());
	}
}
