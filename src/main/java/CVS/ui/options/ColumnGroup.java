/*
 * Categories each OptionColumn belongs to: quote fields, greeks, computed values.
 */
package CVS.ui.options;

public enum ColumnGroup {

	QUOTE,
	GREEKS,
	COMPUTED;
}
