/*
 * Popup search over contract strings of the form root.code. Input is accepted when the text after
 * its last dot starts the code of a data source that FeatureGate.isXsgEnabled allows. Items are
 * built by asking ContractFactory for the root joined to each such full code, and each result is
 * wrapped in a ContractSearchItem.
 */
package CVS.contract2;

import CVS.ComponentsV2.Alignment2;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractItem;
import CVS.contract.ContractPopupBase;
import CVS.contract.PopupSelectionMode;
import CVS.contract.ProductCategory;

import javax.swing.text.JTextComponent;

public class ContractSearch extends ContractPopupBase {

	public ContractSearch(String title, ProductCategory category, JTextComponent textField, PopupSelectionMode selectTypeMode, Alignment2 alignment)
	{
		super(title, category, textField, selectTypeMode, alignment);
	}

	protected CVS.util.ObjectComparator createComparator() 
	{
		return null;
	}

	/**
	 * Needs a dot past position 0 with at least one character after it, and the match is
	 * case-sensitive. For example, ABC.XS is accepted because XSG starts with XS, while ABC., .XSG
	 * and abc.xs are not.
	 */
	public boolean isAccepted(String str)
	{
		boolean result = false;

		int pos = str.lastIndexOf('.');

		if(pos > 0)
		{
			if(pos < str.length() - 1)
			{
				String last = str.substring(pos + 1);

				for(DataSource2 source: DataSource2.values())
				{
					if(!FeatureGate.isXsgEnabled(source))
						continue;

					String code = source.getCode();
					if(code.equals(last) || code.startsWith(last))
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public  boolean canSelect(String str)
	{
		return true;
	}

	protected int compareContracts(Contract c1, Contract c2)
	{
		return c1.toString().compareTo(c2.toString());
	}

	protected ObjectList buildItems(String inputStr)
	{
		ObjectList result = new ObjectList(1);

		int pos = inputStr.lastIndexOf('.');

		if(pos > 0)
		{
			if(pos < inputStr.length() - 1)
			{
				String last = inputStr.substring(pos + 1);

				for(DataSource2 source: DataSource2.values())
				{
					if(!FeatureGate.isXsgEnabled(source))
						continue;

					String code = source.getCode();

					// A short suffix can match several codes, so ABC.X gives one lookup per
					// enabled source: ABC.XSG and ABC.XEK.
					if(code.equals(last) || code.startsWith(last))
					{
						String left = inputStr.substring(0, pos);
						Contract contract = ContractFactory.getInstance().findContract(left + "." + code);
						result.add(contract);
					}
				}
			}
		}
		return result ;
	}

	protected Contract findSelected(ObjectListView items)
	{
		return null;
	}

	
	protected ContractItem createItem(Contract contract, boolean selected)
	{
		// The factory must return the contract2 subclass here, or the cast throws.
		return new ContractSearchItem(this, (CVS.contract2.Contract)contract);
	}

}
