package CVS.account.risk.monitor;

import java.util.Objects;

// -------------------------------------------------------------------------- //
//                                  CLASSES                                   //
// -------------------------------------------------------------------------- //
/**
 * Receives row operations from the table's source.
 */
class RiskMonitorTableModelListener implements RowListener {

	// -------------------------------------------------------------------------- //
	//                             CLASS VARIABLES                                //
	// -------------------------------------------------------------------------- //
	/**
	 * The table model that owns this listener.
	 */
	final RiskMonitorTableModel owner;

	// -------------------------------------------------------------------------- //
	//                           CLASS CONSTRUCTORS                               //
	// -------------------------------------------------------------------------- //
	/**
	 * Creates a new instance.
	 *
	 * @param owner  The model that owns this listener.  May not be null.
	 */
	RiskMonitorTableModelListener(RiskMonitorTableModel owner) {
		// A null owner fails here at construction, not at the first row callback.
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	// -------------------------------------------------------------------------- //
	//                              CLASS METHODS                                 //
	// -------------------------------------------------------------------------- //
	/**
	 * Notifies listeners that a row has been updated.
	 *
	 * @param row  The updated row.
	 * @param index  The index of the row.
	 */
	@Override
	public void onRowUpdated(DataRow row, int index) {
		// Only the index is forwarded; the row object is not used.
		owner.fireTableRowsUpdated(index);
	}

	/**
	 * The underlying rows have been reloaded; the owner is notified.
	 */
	@Override
	public void onRowsReloaded() {
		// A reload is passed on as a whole-table change, with no row indexes.
		owner.fireTableDataChanged();
	}
}
