/*
 * Periods that choose which past bar getGrowth reads a value from.
 */
package CVS.quotes;

public enum Milestone {

    THIS_MONTH,
    ONE_MONTH,
    THREE_MONTHS,
    SIX_MONTHS,
    ONE_YEAR,
    THIS_YEAR
}
