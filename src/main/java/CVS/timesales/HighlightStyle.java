package CVS.timesales;

/**
 * Highlight styles of a trade cell.
 */

enum HighlightStyle {
	/**
	 * TradeCellPainter starts every cell as Default and exposes each style as a constant.
	 */
	Default, Highlighted, Maximum, Minimum, FirstTrade;
}
