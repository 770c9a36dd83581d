/*
 * Callback notified after the limit pane saves a changed range or quantity.
 */
package CVS.scalein;

public interface LimitListener {
  public void onLimitChanged();
}
