/*
 * Units a range can be measured in: days, sessions, a timestamp or bars.
 */
package CVS.quotes;

public enum RangeUnit
{
    DAYS,
    SESSIONS,
    TIMESTAMP,
    BARS
}
