package CVS.timesales;

/**************************************************
 * The trades sort order is either ascending (old trades first) or descending (most recent first).
 ***************************************************/
enum TradeSortOrder 
{
	/** newer trades are at the smaller index */
    NewestTradesFirst, 
    /** older trades start at index 0 */
    OldestTradesFirst;
}
