/*
 * Single key for DailyBarRecord.getRolloverData, which returns the rollover data as text.
 */
package CVS.quotes;

public enum RolloverField
//======================
{
    ROLLOVER_DATA;
}
