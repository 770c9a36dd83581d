package CVS.chart2;

/**
 * The class <code>RowMetrics</code> holds the dimensions of a row cell.
 */
class RowMetrics {
	public int rowHeight;

	/**
	 * The layout is not used; rowHeight starts at 0.
	 */
	RowMetrics(ChartMouseHandler layout) {
	}
}
