package CVS.account.risk.monitor;

import CVS.util.ErrorReporter;

import javax.swing.table.TableColumn;

// -------------------------------------------------------------------------- //
//                                  CLASSES                                   //
// -------------------------------------------------------------------------- //
/**
 * Converts the rows returned by the provider into a format
 * the GUI can display.
 */
class RiskMonitorTableModel extends AlertTableModel {

	// -------------------------------------------------------------------------- //
	//                             CLASS VARIABLES                                //
	// -------------------------------------------------------------------------- //
	/**
	 * Listens for row operations.
	 */
	private RiskMonitorTableModelListener rowListener;

	/**
	 * The underlying table.
	 */
	private AccountTable2 rowSource;

	// -------------------------------------------------------------------------- //
	//                           CLASS CONSTRUCTORS                               //
	// -------------------------------------------------------------------------- //
	/**
	 * Creates a new instance.
	 *
	 * @param columnModel Defines the columns in the table.
	 */
	public RiskMonitorTableModel(AccountColumnModel columnModel) {
		super(columnModel);
		// The row source shares this model's column model. The listener forwards its row updates
		// and reloads to this model's table listeners.
		this.rowSource = new AccountTable2(columnModel);
		this.rowListener = new RiskMonitorTableModelListener(this);
		this.rowSource.addRowListener(rowListener);
	}

	// -------------------------------------------------------------------------- //
	//                              CLASS METHODS                                 //
	// -------------------------------------------------------------------------- //
	/**
	 * Releases the model and its row source.
	 */
	@Override
	public void release() {
		// A second call does nothing, so release is safe to repeat.
		if (isReleased2()) {
			return;
		}
		
		// The listener is detached before the source is released, so no callbacks reach this model
		// during or after teardown.
		rowSource.removeRowListener(rowListener);
		rowListener = null;
		rowSource.release();
		
		// The superclass is released last, after the row source no longer refers to this model.
		super.release();
	}

	/**
	 * Returns the number of rows.
	 *
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		return rowSource.getRowCount();
	}

	/**
	 * Returns the specified row.
	 *
	 * @param index  The index of the row.
	 *
	 * @return  The row or null, if no such exists.
	 */
	@Override
	public DataRow getRow(int index) {
		return rowSource.getRow(index);
	}

	/**
	 * Returns the index of the specified row.
	 *
	 * @param row  The row to find.
	 *
	 * @return  The index of the row in the row source.
	 */
	public int findRowIndex(AccountRiskData row) {
		return rowSource.indexOfRow(row);
	}

	/**
	 * Returns the value at the specified coordinates.
	 *
	 * @param rowIndex  The index of the row.
	 * @param columnIndex  The index of the column.
	 *
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		try {
			DataRow row = getRow(rowIndex);

			if (row == null) {
				return null;
			}

			// The column comes from the delegate by index, and its identifier string is the key
			// into the row's values.
			TableColumn column = getDelegate().getColumn(columnIndex);

			if (column == null) {
				return null;
			}

			String identifier = column.getIdentifier().toString();

			return row.getValue(identifier);
		} catch (Throwable t) {
			// Errors are reported and the cell shows null, so one bad cell does not stop the table
			// from painting.
			ErrorReporter.report(t, this.getClass(),
				"ARM - get value at [" + rowIndex + ", " + columnIndex + "]");
		}

		return null;
	}

	/**
	 * Returns the row provider.
	 *
	 * @return  The row provider.
	 */
	public AccountTable2 getRowSource() {
		return rowSource;
	}

	/**
	 * Adds table settings to the delegate and applies them to the row source.
	 *
	 * @param columns  The settings to add.
	 */
	public void addListener(TableSettings columns) {
		getDelegate().setLayout(columns);
		// The settings are applied to the row source too. removeListener only takes them off the
		// delegate and does not undo this.
		this.rowSource.applySettings(columns);
	}

	/**
	 * Removes table settings from the delegate.
	 *
	 * @param columns  The settings to remove.
	 */
	public void removeListener(TableSettings columns) {
		getDelegate().saveLayout(columns);
	}

	/**
	 * Enables updates on the row source.
	 */
	public void refresh() {
		// refresh() turns row-source updates on and resort() turns them off; the two calls pair
		// up.
		this.rowSource.enableUpdates();
	}

	/**
	 * Disables updates on the row source.
	 */
	public void resort() {
		this.rowSource.disableUpdates();
	}
}
