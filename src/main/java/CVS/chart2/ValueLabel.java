package CVS.chart2;

/**
 * The class <code>ValueLabel</code> is a single value which should be shown in value scale.
 */
class ValueLabel {
	public String text;
	/** left X position of value label */
	public int x;
	public int top;
	public int ascent;

	/**
	 * The scale is not stored; the text starts null and the positions start at 0.
	 */
	ValueLabel(ValueScale scale) {
	}
}
