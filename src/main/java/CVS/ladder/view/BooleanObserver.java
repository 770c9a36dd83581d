/*
 * Callback that receives the new boolean value when the observed state changes.
 */
package CVS.ladder.view;

public interface BooleanObserver {

  public void onChanged (boolean value);

}
