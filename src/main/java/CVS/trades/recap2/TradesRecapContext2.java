/*
 * Describes what a trades recap covers: the selection scope, the account, an optional set of
 * selected items and the owner's name. Instances come only from the three factories, one for each
 * scope. The description returned by toString is built once, in the constructor.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.order.SelectionScope;
import CVS.orderentry2.AccountDescription;
import CVS.util.StringBuilderPool;

import java.util.Set;

public class TradesRecapContext2 extends LifecycleObject {

	private SelectionScope contextType;  

	private AccountDescription account;  

	private Set selection;  

	private String ownerName;

	private String description;


	private TradesRecapContext2(SelectionScope contextType, AccountDescription account, Set selection, String ownerName) {

		this.contextType = contextType;
		this.account = account;
		this.ownerName = ownerName;
		this.selection = selection;

		// The builder is borrowed from a pool and given back after the description string has been
		// taken from it.
		StringBuilder sb = StringBuilderPool.borrow();

		sb.append("TradesRecapContext[Owner=").append(ownerName);
		sb.append("; ContextType=").append(contextType.toString());
		sb.append("; Account=").append(account);
		sb.append("]");

		description = sb.toString();

		StringBuilderPool.recycle(sb);
	}


	/**
	 * Clears the stored selection set itself, which is the same set passed to the factory, and
	 * nulls every field, so toString returns null afterwards.
	 */
	public void release() {

		if (isReleased2()) return;

		contextType = null;
		account = null;
		ownerName = null;
		description = null;

		if (selection != null) {
			selection.clear();
			selection = null;
		}

		super.release();
	}


	public static TradesRecapContext2 forAccount(AccountDescription account, String ownerName) {

		// Account scope has no selection set.
		return new TradesRecapContext2(SelectionScope.ACCOUNT, account, null, ownerName);
	}

	public static TradesRecapContext2 forOpmView(AccountDescription account, Set selection, String ownerName) {

		return new TradesRecapContext2(SelectionScope.OPM_VIEW, account, selection, ownerName);
	}

	public static TradesRecapContext2 forOpmSelection(AccountDescription account, Set selection, String ownerName) {

		return new TradesRecapContext2(SelectionScope.OPM_SELECTION, account, selection, ownerName);
	}


	SelectionScope getContextType() {
		return contextType;
	}

	public AccountDescription getAccount() { 
		return account;
	}


	String getOwnerName() {
		return ownerName;
	}

	Set getSelection() {
		return selection;
	}

	public String toString() {
		return description; 
	}
}
