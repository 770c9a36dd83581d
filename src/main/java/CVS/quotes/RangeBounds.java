/*
 * A pair of int low and high bounds, used as PriceTable rows.
 */
package CVS.quotes;

public interface RangeBounds
//====================================
{
  int getLow();

  int getHigh();

}
