/*
 * Keeps an ordered list of hint items, ties each to a registered Swing component or button group
 * with a placement code and a text snapshot, and drives a view that shows the current item's label
 * beside its target. Registering adds one shared AssistantListener. When the current item's
 * component gains an ancestor, that listener starts a repeating AssistantTask, which calls
 * hasValueChanged, next and update on this object. update shows the view only while SwingUtils2
 * reports the target's window as maximized and active. release unregisters everything, cancels the
 * task and disposes the view.
 */
package CVS.ui;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils2;
import CVS.ComponentsV2.display.ScreenLocator;

import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JList;

public class Assistant extends LifecycleObject
{
    private ObjectList items;
    private boolean active;
    /**
     * Position of the current item in items; current() and update read it without a bounds check.
     */
    private int index;
    private AssistantListener listener;
    /**
     * Holds each item's placement code as given to register, not a position in items.
     */
    private NullSafeHashtable indexByItem;
    /**
     * Package-private because AssistantListener checks it to see whether an ancestor event
     * concerns the current item.
     */
    NullSafeHashtable componentByItem;
    private NullSafeHashtable groupByItem;
    /**
     * Reverse map; for a group every button maps to the same item, which is how AssistantListener
     * finds the item on a button action.
     */
    NullSafeHashtable itemByComponent;
    /**
     * Text snapshot taken at registration: null for non-text components and for groups, and
     * overwritten with a marker by AssistantListener after a button action.
     */
    NullSafeHashtable valueByItem;
    AssistantView view;
    /**
     * Read and cleared by AssistantTask, which then repaints the view's host.
     */
    boolean pendingUpdate;
    AssistantTask task;
    private ObjectList listeners;
    public Assistant()
    {
        items = new ObjectList();
        index = 0;
        active = true;
        // One instance is shared so that unregister removes exactly the listener that register
        // added.
        listener = new AssistantListener(this);
        componentByItem = new NullSafeHashtable();
        groupByItem = new NullSafeHashtable();
        itemByComponent = new NullSafeHashtable();
        valueByItem = new NullSafeHashtable();
        indexByItem = new NullSafeHashtable();
        view = AssistantFactory.create(this);
        this.listeners = new ObjectList();
    }

    @Override
    public void release()
    {
        // A second release is a no-op.
        if (isReleased2())
            {
                return;
            }
        // Unregister before clearing the maps, because unregister reads componentByItem and
        // groupByItem to find the listeners to remove.
        for (int i=0; i < items.size(); i++)
            {
                unregister((AssistantItem)items.get(i));
            }
        items.release();
        componentByItem.clear();
        groupByItem.clear();
        itemByComponent.clear();
        valueByItem.clear();
        indexByItem.clear();
        // Stops polling so update is not run against a disposed view.
        if (task != null)
            {
                task.cancelSafely();
            }
        view.dispose();
        listeners.release();
        super.release();
    }

    public void setActive(boolean active)
    {
        // Callbacks fire only on a real change; while inactive, register and registerGroup ignore
        // calls.
        if (this.active == active)
            {
                return;
            }
        this.active = active;
        if (active)
            notifyShown();
        else
            notifyHidden();
    }

    public boolean isActive()
    {
        return active;
    }

    public final void addItem(AssistantItem item)
    {
        items.add(item);
    }

    public final void next()
    {
        // Wraps around: with three items, index 2 becomes 3 and then 0.
        index++;
        index %= items.size();
    }

    public final void select(AssistantItem item)
    {
        // Matches by identity and the first match wins; an item not in the list leaves index
        // unchanged.
        for (int i=0; i < items.size(); i++)
            {
                if (item == items.get(i))
                    {
                        index = i;
                        break;
                    }
            }
    }

    public final void reset()
    {
        index=0;
    }

    public final AssistantItem current()
    {
        return (AssistantItem)items.get(index);
    }

    public final void register(AssistantItem item, Component component, int placement)
    {
        if (! isActive())
            return;

        // Clears any earlier registration of this item, component or group, so reverse-map entries
        // and listeners are not left stale.
        unregister(item);
        componentByItem.put(item, component);
        itemByComponent.put(component, item);
        valueByItem.put(item, ComponentText.textOf(component));
        // The placement code goes to AssistantBubble.position: 1 above, 2 left of, 3 below, 4
        // right of the target.
        indexByItem.put(item, Integer.valueOf(placement));
        // Only JComponents get the ancestor listener, so a plain AWT component never starts the
        // polling task.
        if (component instanceof JComponent)
            {
                JComponent jc=(JComponent)component;
                jc.addAncestorListener(listener);
            }
    }

    public final void registerGroup(AssistantItem item, ButtonGroup group, int placement)
    {
        if (! isActive())
            return;

        unregister(item);
        groupByItem.put(item, group);
        indexByItem.put(item, Integer.valueOf(placement));
        // Every button maps back to the item and gets both listeners; the action listener is what
        // marks a group item as changed.
        Enumeration list;
        list=group.getElements();
        while (list.hasMoreElements())
            {
                AbstractButton button=(AbstractButton)list.nextElement();
                itemByComponent.put(button, item);
                button.addAncestorListener(listener);
                button.addActionListener(listener);
            }
    }

    /**
     * Removes the item from all maps; an item that was never registered finds nothing to remove.
     */
    private void unregister(AssistantItem item)
    {
        Component component=(Component)componentByItem.remove(item);
        ButtonGroup group=(ButtonGroup)groupByItem.remove(item);
        indexByItem.remove(item);
        valueByItem.remove(item);
        if (group != null)
            {
                Enumeration list;
                list=group.getElements();
                while (list.hasMoreElements())
                    {
                        AbstractButton button=(AbstractButton)list.nextElement();
                        itemByComponent.remove(button);
                        button.removeAncestorListener(listener);
                        button.removeActionListener(listener);
                    }
            }
        if (component != null)
            itemByComponent.remove(component);
        if (component instanceof JComponent)
            {
                JComponent jc=(JComponent)component;
                jc.removeAncestorListener(listener);
            }
    }

    private boolean isCurrentVisible()
    {
        if (! isActive())
            return false;
        AssistantItem item=current();
        Component component=(Component)componentByItem.get(item);
        if (component != null)
            {
                return SwingUtils2.isMaximizedWindow(component) && SwingUtils2.isWindowActive(component);
            }
        else
            {
                // Only the group's first button decides visibility.
                ButtonGroup group=(ButtonGroup)groupByItem.get(item);
                if (group != null)
                    {
                        Enumeration e=group.getElements();
                        AbstractButton button=(AbstractButton)e.nextElement();
                        return SwingUtils2.isMaximizedWindow(button) && SwingUtils2.isWindowActive(button);
                    }
            }
        return false;
    }

    final boolean hasValueChanged()
    {
        AssistantItem item=current();
        String old_value=(String)valueByItem.get(item);
        Component component=(Component)componentByItem.get(item);
        // A text component counts as changed when its text differs from the snapshot; a non-text
        // component has null on both sides, so it never does.
        if (component != null)
            {
                String new_value=ComponentText.textOf(component);
                return ! SwingUtils2.equalsNullSafe(old_value, new_value);
            }
        else if (old_value != null)
            return true;
        else
            return false;
    }

    void update()
    {
        boolean visible=isCurrentVisible();
        if (visible)
            {
                try
                    {
                        AssistantItem item=(AssistantItem)items.get(index);
                        view.setItem(item);
                        // Unboxing relies on the item having been registered, since only
                        // registration stores a placement.
                        Integer i=(Integer)indexByItem.get(item);
                        int placement=i.intValue();
                        view.setPlacement(placement);
                        ScreenLocator l=ScreenLocator.getInstance();
                        Rectangle bounds=null;
                        Component component=(Component)componentByItem.get(item);
                        if (component != null)
                            {
                                // For a list with a selection the target is the selected cell,
                                // moved into screen coordinates and then pushed vertically inside
                                // the visible part of the list. Example: the list sits at screen y
                                // 300, its visible rect is y 0 to 100, and the cell is at y 150
                                // with height 20, giving 450; 470 passes 400, so y becomes 300 +
                                // 100 - 20 = 380.
                                if (component instanceof JList)
                                    {
                                        JList ajl=(JList)component;
                                        int row_index=ajl.getSelectedIndex();
                                        if (row_index >= 0)
                                            {
                                                Rectangle component_bounds=l.getScreenBounds(component);
                                                bounds=ajl.getCellBounds(row_index, row_index).getBounds();
                                                bounds.x += component_bounds.x;
                                                bounds.y += component_bounds.y;
                                                Rectangle visible_rect=ajl.getVisibleRect().getBounds();
                                                visible_rect.x += component_bounds.x;
                                                visible_rect.y += component_bounds.y;
                                                if (bounds.y < visible_rect.y)
                                                    bounds.y=visible_rect.y;
                                                if (bounds.y + bounds.height > visible_rect.y + visible_rect.height)
                                                    bounds.y=visible_rect.y + visible_rect.height - bounds.height;
                                            }
                                        else
                                            bounds=l.getScreenBounds(component);
                                    }
                                else
                                    bounds=l.getScreenBounds(component);
                            }
                        else
                            {
                                // A group's target is the union of all its buttons' screen bounds.
                                Enumeration list;
                                list=((ButtonGroup)groupByItem.get(item)).getElements();
                                while (list.hasMoreElements())
                                    {
                                        AbstractButton button=(AbstractButton)list.nextElement();
                                        if (bounds == null)
                                            bounds=l.getScreenBounds(button);
                                        else
                                            bounds=bounds.union(l.getScreenBounds(button));
                                    }
                            }
                        view.setTarget(bounds);
                    }
                catch (Throwable t)
                    {
                        ErrorReporter.report(t, getClass());
                    }
            }
        // Runs on every poll, so the view hides as soon as the target stops qualifying.
        view.setVisible(visible);
    }

    public void addListener(AssistantCallback callback)
    {
        listeners.add(callback);
    }

    private void notifyShown()
    {
        for (AssistantCallback callback : (Iterable<AssistantCallback>) listeners)
            {
                callback.onShow();
            }
    }

    private void notifyHidden()
    {
        for (AssistantCallback callback : (Iterable<AssistantCallback>) listeners)
            {
                callback.onHide();
            }
    }

    public void setFont(Font f)
    {
        // Guarded because view may be null.
        if (view == null)
            return;
        view.setFont(f);
    }
}
