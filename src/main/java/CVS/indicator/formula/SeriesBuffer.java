package CVS.indicator.formula;

import CVS.chart.PriceBar;
import CVS.util.ErrorReporter;

/**
 * Per-bar values stored in fixed-size rows. Readable range is minIndex to maxIndex; the buffer is
 * empty while minIndex exceeds maxIndex.
 */
class SeriesBuffer implements UsageCache {

	private int minIndex;
	private int maxIndex;
	// the elements are initially null, but they will be set later
	// the array of rows is expanded when an index beyond it is stored
	private double[][] rows;
	private int rowSize;
	private boolean errorLogged;

	public SeriesBuffer(int totalRows, int EstimatedRowSize) {
		if (totalRows <= 0) {
			totalRows = 1;
		}
		if (EstimatedRowSize <= 0) {
			EstimatedRowSize = 1;
		}
		this.rowSize = EstimatedRowSize;
		rows = new double[totalRows][];
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
		errorLogged = false;
	}

	@Override
	public void storeValue(Object context, double value) {
		int i = ((PriceBar) context).index;
		// PriceBar index 1234 with a row size of 500 goes to row 2, column 234.
		int aRow = i / rowSize;
		int column = i % rowSize;
		if (aRow >= rows.length) {
			// Grows to one row beyond the row needed, copying the existing row references.
			double[][] newBuffer = new double[aRow + 2][];
			System.arraycopy(rows, 0, newBuffer, 0, rows.length);
			rows = newBuffer;
		}
		// create a new row (if needed), otherwise reuse the row
		if (rows[aRow] == null) {
			rows[aRow] = new double[rowSize];
		}
		// store value in the rows
		rows[aRow][column] = value;
		// The range spans everything between the lowest and highest stored index, including gaps.
		minIndex = (minIndex < i) ? minIndex : i;
		maxIndex = (maxIndex > i) ? maxIndex : i;
	}

	@Override
	public double getValueAt(int index) {
		if (index < minIndex || index > maxIndex) {
			return Double.NaN;
		}
		int i = index / rowSize;
		int j = index % rowSize;
		// An index inside the range whose row was never allocated fails here and reads as NaN.
		try {
			return rows[i][j];
		} catch (Throwable t) {
			// report only the first failure
			if (!errorLogged) {
				errorLogged = true;
				ErrorReporter.report(t, getClass());
			}
			return Double.NaN;
		}
	}

	@Override
	public double getValue(Object context) {
		int index = ((PriceBar) context).index;
		return getValueAt(index);
	}

	@Override
	public int getStartIndex() {
		return minIndex;
	}

	@Override
	public int getEndIndex() {
		return maxIndex;
	}

	@Override
	public void fillUpTo(int index) {
		if (index > maxIndex) {
			minIndex = Integer.MAX_VALUE;
			maxIndex = Integer.MIN_VALUE;
		} else {
			minIndex = Math.max(minIndex, index);
		}
	}

	@Override
	public void setEndIndex(int index) {
		if (index < (minIndex + 1)) {
			minIndex = Integer.MAX_VALUE;
			maxIndex = Integer.MIN_VALUE;
		} else {
			maxIndex = Math.min(maxIndex, index - 1);
		}
	}

	@Override
	public void clear() {
		minIndex = Integer.MAX_VALUE;
		maxIndex = Integer.MIN_VALUE;
	}
}
