/*
 * Ordered list of tooltip items that Tooltip walks by index for measuring, layout, colours and
 * painting.
 */
package CVS.order.tooltip;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

public class TooltipItemList extends LifecycleObject
{
    private ObjectList items;

    public TooltipItemList(Tooltip parent)
    {
        items = new ObjectList(2);
        Objects.requireNonNull(parent);
    }

    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        } else
        {
            items.release();
            super.release();
            return;
        }
    }

    public void addItem(TooltipItem item)
    {
        items.add(item);
    }

    public void removeItem(TooltipItem item)
    {
        // Removal is by identity, so a distinct but equal item stays in the list.
        items.removeIdentity(item);
    }

    public void clear()
    {
        items.clear();
    }

    public int size()
    {
        return items.size();
    }

    public TooltipItem get(int index)
    {
        return (TooltipItem)items.get(index);
    }
}
