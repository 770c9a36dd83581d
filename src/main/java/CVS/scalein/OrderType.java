/*
 * Two order kinds: a plain limit order or an iceberg order.
 */
package CVS.scalein;

public enum OrderType
{
  LIMIT, 
  ICEBERG;
}
