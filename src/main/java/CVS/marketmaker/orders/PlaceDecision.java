/*
 * Outcomes of PlacementController: place nothing, one side only, or both sides in a set order.
 */
package CVS.marketmaker.orders;

public enum PlaceDecision {
	PLACE_NONE, PLACE_BID_ONLY, PLACE_ASK_ONLY, PLACE_BID_FIRST, PLACE_ASK_FIRST;
}
