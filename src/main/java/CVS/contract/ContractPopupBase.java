/*
 * Base popup for contract lists. findItems asks the subclass's buildItems for contracts matching
 * the typed text and findSelected for the one to preselect, wraps each in an item through
 * createItem, then releases the raw list. Sorting goes through ContractComparator2, which calls
 * back into compareContracts, and selected items are unwrapped back to contracts.
 */
package CVS.contract;

import javax.swing.text.JTextComponent;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.ComponentsV2.Alignment2;
import CVS.util.ErrorReporter;
import CVS.util.ObjectComparator;

public abstract class ContractPopupBase extends ItemsPopup {
	public ContractPopupBase(String name, ProductCategory product, JTextComponent textField, PopupSelectionMode selectionMode, Alignment2 alignment) {
		super(name, product, textField, selectionMode, alignment);
	}
	
	@Override
	public void release() {
		// Later release calls return early, so the superclass is released only once.
		if (isReleased2())
			return;
		super.release();
	}
	
	public Contract getSelectedContract() {
		final ContractItem item = (ContractItem)getSelectedItem();

		return item == null ? null : item.getContract();
	}
	
	public ObjectList getSelectedContracts() {
		final ObjectList items = getSelectedItems();
		final ObjectList c = new ObjectList(items.size());

		try {
			for (int i = 0; i < items.size(); i ++) {
				c.add(((ContractItem)items.get(i)).getContract());
			}
		}
		catch (Throwable th) {
			ErrorReporter.report(th, getClass(), "contracts popup - get selected contracts");
		}
		
		return c;
	}
	
	@Override
	protected ObjectComparator createComparator() {
		return new ContractComparator2(this);
	}
	
	@Override
	protected ObjectList findItems(String text) {
		final ObjectList contracts = buildItems(text);
		
		// A null result from buildItems becomes an empty list rather than null.
		if (contracts == null)
			return new ObjectList(0);
		
		final Contract selected = findSelected(contracts.getView());
		final ObjectList list = new ObjectList(contracts.size());
		
		for (int i = 0; i < contracts.size(); i ++) {
			final Contract contract = (Contract)contracts.get(i);
			// Equality with the chosen contract sets the initial flag; when findSelected returns
			// null, every item starts unselected.
			final ContractItem item = createItem(contract, selected != null && selected.equals(contract));
			list.add(item);
		}

		contracts.release();
		
		return list;
	}
	
	protected ContractItem createItem(Contract contract, boolean selected) {
		return new ContractItem(this, contract, selected);
	}
	
	protected abstract int compareContracts(Contract contract, Contract contract2);
	
	protected abstract ObjectList buildItems(String text);
	
	protected abstract Contract findSelected(ObjectListView items);
}
