/*
 * Callback that receives a new integer value when one changes.
 */
package CVS.scalein;

public interface ValueListener {
  public void onValueChanged(int value);  
}
