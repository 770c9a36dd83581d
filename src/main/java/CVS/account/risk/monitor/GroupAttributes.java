package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.CurrencyCode;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;

/**
 * This primitive object wraps a group row to provide
 * the risk monitor values of an account group.
 *
 */
class GroupAttributes extends DataRow {
		
	public GroupAttributes(GroupRow gr, CurrencyCode ccy, AccountColumnModel acctCols) {
		super(gr, ccy, acctCols);
	}
	
	/**
	 * Copy constructor (only copies the row by reference and does not
	 * actually copy any data members)
	 * @param src the source row to copy
	 */
	public GroupAttributes(GroupAttributes src) {
		// Shares the source's group row, currency and definitions.
		this((GroupRow)src.getAccount(), src.getCurrency(), src.getDefinitions());
	}
	
	/**
	 * @see CVS.account.risk.monitor.DataRow#getValue(java.lang.String)
	 */
	@Override
	public Object getValue(String id) {
		if (id == "FirmCode") {
			ObjectListView accounts = getGroupRows();

			// If all account in the group have the same attribute,
			// then the group total has that attribute as well
			String value = "";
			// A value is returned only when every account in the group agrees; a mixed group falls
			// through to super.getValue. An empty group returns the empty string. For example,
			// firm codes X, X and X give X, while X and Y give the inherited value.
			boolean found = true;
			for (int i = 0; i < accounts.size(); i++) {
				AccountDescription accSrc = (AccountDescription)accounts.get(i);
				// The first account sets the reference value, and the loop keeps going after a
				// mismatch.
				if (i == 0) value = accSrc.getFirmCode();
				else if (!accSrc.getFirmCode().equals(value)) {
					found = false;
				}
			}
			if (found) return value;
			
		}
		else if (id == "OfficeCode") {
			ObjectListView accounts = getGroupRows();

			// If all account in the group have the same attribute,
			// then the group total has that attribute as well
			String value = "";
			boolean found = true;
			for (int i = 0; i < accounts.size(); i++) {
				AccountDescription accSrc = (AccountDescription)accounts.get(i);
				if (i == 0) value = accSrc.getOfficeCode();
				else if (!accSrc.getOfficeCode().equals(value)) {
					found = false;
				}
			}
			if (found) return value;
		}
		else if (id == "SalesCode") {
			ObjectListView accounts = getGroupRows();

			// If all account in the group have the same attribute,
			// then the group total has that attribute as well
			String value = "";
			boolean found = true;
			for (int i = 0; i < accounts.size(); i++) {
				AccountDescription accSrc = (AccountDescription)accounts.get(i);
				if (i == 0) value = accSrc.getSalesCode();
				else if (!accSrc.getSalesCode().equals(value)) {
					found = false;
				}
			}
			if (found) return value;
		}
		return super.getValue(id);
	}
	
	/**
	 * Get a reference to the accounts of the group row
	 * @return the accounts of the group
	 */
	private ObjectListView getGroupRows() {
		AccountRiskData acct = getAccount();
		// The wrapped account is taken to be an AccountGroup2. A provider with no account sees an
		// empty list, so these attributes come back as the empty string.
		if (acct != null)
			return ((AccountGroup2)acct.getAccount()).getAccountList();
		else return (new ObjectList(0)).getView();
	}
}
