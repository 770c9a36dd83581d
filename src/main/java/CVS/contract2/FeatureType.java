/*
 * Enumerates five feature kinds, with no behaviour beyond the constants.
 */
package CVS.contract2;

public enum FeatureType {

	INSTRUMENT,
	QUOTE,
	DEPTH_OF_MARKET,
	CHART,
	MARKET_MAKING;
	
	private FeatureType()
	{
	}
}
