/*
 * Lists the kinds of update, each declared with a count that is passed to the constructor.
 */
package CVS.q.u.v.opm;

public enum UpdateType
{
  FIELDS        (Integer.MAX_VALUE),
  LAST_TICK     (1),
  SETTINGS      (1),
  DEVIATIONS    (1),
  ESTIMATED_PRICE (1),
  MM_PRICE      (1),
  TOTAL_QTY     (1);


  private UpdateType (int maxCount)
  {
  }
}
