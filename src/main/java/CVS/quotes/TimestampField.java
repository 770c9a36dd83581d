/*
 * Single key for PriceTable.getTableLong, which returns the table timestamp.
 */
package CVS.quotes;

public enum TimestampField
//===================================
{
    TIMESTAMP;
}
