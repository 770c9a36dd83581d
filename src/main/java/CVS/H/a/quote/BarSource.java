/*
 * Origin tags for a PriceBar; ChartBarBuilder only ever sets SYNTHESIZED.
 */
package CVS.H.a.quote;

public enum BarSource

{

	// === VALUES ===

	FROM_CHART, FROM_API, SYNTHESIZED

}
