/*
 * Price kind of a PriceBar; ChartBarBuilder marks a settled bar's final tick SETTLEMENT.
 */
package CVS.H.a.quote;

public enum BarType

{

	// === VALUES ===

	LAST, SETTLEMENT

}
