/*
 * Callback through which a leg row reports its removal by index.
 */
package CVS.scalein;

public interface LegRemovedListener {
  public void onRemove(int index);
}
