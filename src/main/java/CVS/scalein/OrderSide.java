/*
 * Three sides: ask, bid, and NONE when neither applies.
 */
package CVS.scalein;

public enum OrderSide
{
  ASK, 
  BID, 
  NONE;
}
