/*
 * Immutable pair of exported cell text and whether to write it numerically.
 */
package CVS.chart.table;

class CellValue {

	public final String text;
	public final boolean numeric;

	public CellValue(final String text, final boolean numeric) {
		this.text = text;
		this.numeric = numeric;
	}
}
