/*
 * Pairing state of a contra order row, used for grouping rows and drawing markers.
 */
package CVS.contra.orders;

enum MatchState
{
	MATCHED, UNMATCHED
}
