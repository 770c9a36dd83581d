/*
 * Seven price fields as plain constants; declaration order sets each ordinal.
 */
package CVS.K.algo;

public enum PriceField
{
	LAST,
	BID,
	ASK,
	HIGH,
	LOW,
	SETTLEMENT,
	PREVIOUS;
}
