/*
 * Keys passed to DailyBarRecord.getBarLong to pick a long bar value.
 */
package CVS.quotes;

public enum BarField
//===================
{

    TIMESTAMP,

    VOLUME,

    COUNT;
}
