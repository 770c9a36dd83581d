/*
 * Table model for the trades summary, reading its rows from a NetPositionsModel that it creates
 * and listens to. release detaches from that model and releases it.
 */
package CVS.opm.tradesummary;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

class TradesSummaryTableModel extends BaseTableModel implements Refreshable {
	
	private NetPositionsModel model;

	public TradesSummaryTableModel(SummaryColumnModel columnModel) {

		super(columnModel);

		model = new NetPositionsModel(columnModel);
		model.addListener(this);
	}


	public void release() {

		if (isReleased2()) return;

		model.removeListener(this);
		model.release();
		super.release();
	}


	public int getRowCount() {
		// Reports at least 22 rows so the table shows a full grid; getValueAt returns an empty
		// string for any index that has no row data.
		return Math.max(model.getCount(), 22);
	}


	@Override
	public RowData getRowData(int index) {

		return model.getRow(index);
	}


	public Object getValueAt(int rowIndex, int columnIndex) {

		Object rtn = "";

		try {

			RowData rowData = model.getRow(rowIndex);

			if (rowData != null) {

				String columnId = this.getColumnId(columnIndex);

				if (columnId != null) {

					rtn = rowData.getValue(columnId);
				}
			}

		} catch (Throwable t) {

			ErrorReporter.report(t, this.getClass(), "OPM - trades summary - get value from model");
		}

		return rtn;
	}


	public NetPositionsModel getModel() {
		return model;
	}


	/**
	 * Called as the model's listener. Off the event thread the call is reposted through
	 * RefreshTask, so notifyListeners only runs on the event thread.
	 */
	@Override
	public void refresh() {

		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new RefreshTask(this));
		} else {

			notifyListeners();
		}
	}
}
