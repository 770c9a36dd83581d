package CVS.equivalents;

/**
 * Which side of the book a futures table shows.
 */
public enum TableSide {
	BID_TABLE,
	ASK_TABLE
}
