package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

/**
 * The table model implementation used for the trades summary details.
 */
class FillsTableModel extends BaseTableModel implements FillsListener {

	private FillsModel model;
	
	/**
	 * Constructor.
	 * 
	 * @param columnModel The data model for the table.
	 */
	public FillsTableModel(SummaryColumnModel columnModel) {
		super(columnModel);
		this.model = new FillsModel(columnModel);
		this.model.addListener(this);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void release() {
		if (isReleased2())
			return;
		
		// Detached first, so releasing the model triggers no callback into this table model.
		this.model.removeListener(this);
		this.model.release();
		
		super.release();
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public int getRowCount() {
		// Display at least 22 rows
		return Math.max(this.model.getFillCount(), 22);
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public RowData getRowData(int rowIndex) {
		return this.model.getFill(rowIndex);
	}
	
	/**
	 * @inheritDoc
	 */	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		
		// Padding rows and unknown columns return an empty string, so they render as blank cells.
		Object value = "";
		
		try {
			RowData fill = this.model.getFill(rowIndex);
			if (fill != null) {
				String column = getColumnId(columnIndex);
				if(column != null) {
					value = fill.getValue(column);
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
				"OPM - trades summary - get value from model");
		}
		
		return value;
	}
	
	/**
	 * @return The model that manages the fills represented in this object.
	 */
	public FillsModel getModel() {
		return this.model;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	public void fillsChanged() {
		// Table listeners must be notified on the event thread. Calls from other threads are
		// posted to it.
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new ModelRefreshTask2(this));
		} else {
			notifyListeners();
		}
	}
}
