/*
 * Callback reporting that the item at a given index has changed.
 */
package CVS.ComponentsV2.listener;

public interface IndexedValueListener
{
    void onItemChanged(int index, Object object);
}
