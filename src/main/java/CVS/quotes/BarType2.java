/*
 * Enumerates bar kinds by ticks, volume, price change, price range, or by minute, day, week and
 * month.
 */
package CVS.quotes;

public enum BarType2
{
    TICKS,
    VOLUME,
    PRICE_CHANGE,
    PRICE_RANGE,
    MINUTELLY,
    DAILY,
    WEEKLY,
    MONTHLY
}
