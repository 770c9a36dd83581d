/*
 * Marks new versus replacing orders; only new orders rescale quantities on selection change.
 */
package CVS.orderentry;

public enum OrderMode2
{
   PLACE_ORDER, REPLACE_ORDER
}
