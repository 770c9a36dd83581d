/*
 * Receives notice that an item was added, removed or changed.
 */
package CVS.order.event;

public interface ItemListener2
{
  public abstract void onAdded(Object item);
  
  public abstract void onRemoved(Object item);
  
  public abstract void onChanged(Object item);
}
