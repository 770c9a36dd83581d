package CVS.account.risk.monitor;

/**
 * The account risk monitor's data model, as its refresh and account-removal tasks drive it.
 */
interface RiskMonitorModel {

	/** Recomputes the rows and tells the views. */
	void refresh();

	/** Drops the rows of the given accounts. */
	void removeAccounts(CVS.collections.ObjectListView accounts);
}
