/*
 * Indexed table of RangeBounds rows, plus a limit price, a timestamp and box counts read by enum
 * key.
 */
package CVS.quotes;

public interface PriceTable
//============================
{
    int getRowCount();

    RangeBounds getRow(int index);

    OrderType getIndex();

    double getLimitPrice(LimitField limitField);

    long getTableLong(TimestampField timestampField);

    int getBoxCount(BoxesField boxesField);

}
