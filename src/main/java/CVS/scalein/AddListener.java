/*
 * Callback invoked when the add button's "Add" action fires.
 */
package CVS.scalein;

public interface AddListener {
  public void onAdd();
}
