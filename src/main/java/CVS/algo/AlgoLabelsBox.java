/*
 * Exposes a LabelTable as the ILabelsBox grid that algos fill, so sizing, header lookup and cell
 * lookup all go straight to that one table. The table is built from the instrument's wrapped
 * contract, and release frees it once.
 */
package CVS.algo;

import CVS.LifecycleObject;
import CVS.H.chart.overlay.LabelTable;

import qst.trading.bridge.ILabel;
import qst.trading.bridge.ILabelsBox;

/**
	The labels in the graph area - a table of rows and columns.
*/
public class AlgoLabelsBox extends LifecycleObject implements ILabelsBox {
// members

	private LabelTable labels;

// construction

	public AlgoLabelsBox(InstrumentAdapter instrument) {
		this.labels = new LabelTable(instrument.getWrapped());
	}

// release

	@Override
	public void release() {
		// A second release call returns here, so the table is freed only once.
		if(isReleased2())
			return;
		labels.release();
		super.release();
	}

// get

	public LabelTable getLabels() {
		return labels;
	}

// ILabelsBox

	public void define(int nrRows, int nrCols) {
		labels.setSize(nrRows, nrCols);
	}

	/**
	 * A header is fetched with the table's single-index getCell, whereas a cell uses the row and
	 * column form.
	 */
	public ILabel headerAt(int index) {
		return labels.getCell(index);
	}

	public ILabel labelAt(int row, int col) {
		return labels.getCell(row, col);
	}

	public int nrCols() {
		return labels.getColumnCount();
	}

	public int nrRows() {
		return labels.getRowCount();
	}
}
