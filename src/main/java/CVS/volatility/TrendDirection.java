/*
 * Three-valued direction flag: none, upward or downward.
 */
package CVS.volatility;

public enum TrendDirection
{
    NONE, UPWARD, DOWNWARD;
}
