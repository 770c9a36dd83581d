/*
 * Callback notified after the iceberg pane saves a changed range or quantity.
 */
package CVS.scalein;

public interface RangeListener {
  public void onRangeChanged();
}
