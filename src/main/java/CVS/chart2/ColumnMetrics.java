package CVS.chart2;

/**
 * The class <code>ColumnMetrics</code> holds the dimensions of a column cell.
 */
class ColumnMetrics {
	public int width;
	public int height;
	public int gap;

	/**
	 * The layout is not used; width, height and gap start at 0.
	 */
	ColumnMetrics(ChartMouseHandler layout) {
	}
}
