/*
 * Implements keyboard focus traversal over two component lists supplied by subclasses, a primary
 * one and a secondary one. For next/previous requests, indexOf finds the current component in the
 * primary list, either directly or as a descendant of a primary container. findComponent then
 * scans from the neighbouring index to the end of the primary list, through the whole secondary
 * list, and wraps round the rest of the primary list, returning the first component isAcceptable
 * approves. First, last and default requests scan only the primary list. Both lists are fetched
 * again on every call.
 */
package CVS.workspace;

import CVS.collections.ObjectListView;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public abstract class ComponentListFocusPolicy extends FocusTraversalPolicy
{
    public ComponentListFocusPolicy()
    {
    }

    public abstract ObjectListView primaryComponents();
    public abstract ObjectListView secondaryComponents();

    @Override
    public Component getComponentAfter(Container container, Component w)
    {
        // Example: with four primary entries and w at index 2, the scan tries 3, then every
        // secondary entry, then 0, 1 and 2. If w is not found, indexOf gives -1 and the scan
        // starts at 0.
        return findComponent(3, indexOf(w) + 1, Direction.FORWARD);
    }

    @Override
    public Component getComponentBefore(Container container, Component w)
    {
        // Example: with four primary entries and w at index 2, the scan tries 1 and 0, then the
        // secondary list from its end, then primary entries 3 and 2.
        return findComponent(3, indexOf(w) - 1, Direction.BACKWARD);
    }

    @Override
    public Component getFirstComponent(Container container)
    {
        return findComponent(1, 0, Direction.FORWARD);
    }

    @Override
    public Component getLastComponent(Container container)
    {
        ObjectListView primary = primaryComponents();
        // A null primary list gives -1. findComponent then skips every primary loop and returns
        // null, because selection 1 leaves the secondary list out.
        return findComponent(1, primary == null ? -1 : primary.size() - 1, Direction.BACKWARD);
    }

    @Override
    public Component getDefaultComponent(Container container)
    {
        // Same search as getFirstComponent: the first acceptable primary entry, or null.
        return findComponent(1, 0, Direction.FORWARD);
    }

    /**
     * Overridable filter. Null entries are skipped, as are components that are not displayable,
     * enabled, focusable, showing, valid and visible.
     */
    protected boolean isAcceptable(Component component)
    {
        return component != null
                && component.isDisplayable()
                && component.isEnabled()
                && component.isFocusable()
                && component.isShowing()
                && component.isValid()
                && component.isVisible();
    }


    /**
     * Returns the primary index of path, or the index of the primary container holding it at any
     * depth. Returns -1 when the list is null or path is not found. Entries are checked in order,
     * and each direct match is tested before descending into that entry.
     */
    private int indexOf(Component path)
    {
        ObjectListView primaryComps = primaryComponents();
        if (primaryComps == null)
            return -1;

        for (int i = 0; i < primaryComps.size(); i++)
        {
            if (path == primaryComps.get(i))
                return i;

            if (primaryComps.get(i) instanceof Container)
            {
                int ind = indexInContainer(i, path, (Container)primaryComps.get(i));
                if (ind != -1)
                    return ind;
            }
        }

        return -1;
    }

    /**
     * Searches cont depth-first. On a match it reports contIndex, the index of the enclosing
     * primary entry, not a position inside cont.
     */
    private int indexInContainer(int contIndex, Component path, Container cont)
    {
        for (int i = 0; i < cont.getComponentCount(); i++)
        {
            if (cont.getComponent(i) instanceof Container)
            {
                int ind = indexInContainer(contIndex, path, (Container)cont.getComponent(i));
                if (ind != -1)
                    return ind;
            }

            if (cont.getComponent(i) == path)
                return contIndex;
        }

        return -1;
    }

    /**
     * selection is a bitmask: bit 1 enables the primary list and bit 2 the secondary list. Entries
     * are cast to Component, so both lists must hold only components. Returns null when no
     * acceptable entry is found.
     */
    private Component findComponent(int selection, int startIndex, Direction dir)
    {
        ObjectListView primary = primaryComponents();
        ObjectListView secondary = secondaryComponents();
        if (dir == Direction.FORWARD)
        {
            if ((selection & 1) > 0 && primary != null)
                for (int i = startIndex; i < primary.size(); i++)
                {
                    Component c = (Component)primary.get(i);
                    if (isAcceptable(c))
                        return c;
                }

            if ((selection & 2) > 0 && secondary != null)
                for (int i = 0; i < secondary.size(); i++)
                {
                    Component c = (Component)secondary.get(i);
                    if (isAcceptable(c))
                        return c;
                }

            // Wrap-around part of the forward scan: the primary entries before startIndex, reached
            // only after the secondary list.
            if ((selection & 1) > 0 && primary != null)
                for (int i = 0; i < startIndex; i++)
                {
                    Component c = (Component)primary.get(i);
                    if (isAcceptable(c))
                        return c;
                }
        }
        else
        {
            if ((selection & 1) > 0 && primary != null)
                for (int i = startIndex; i >= 0; i--)
                {
                    Component c = (Component)primary.get(i);
                    if (isAcceptable(c))
                        return c;
                }

            if ((selection & 2) > 0 && secondary != null)
                for (int i = secondary.size() - 1; i >= 0; i--)
                {
                    Component c = (Component)secondary.get(i);
                    if (isAcceptable(c))
                        return c;
                }

            // Wrap-around part of the backward scan: the primary entries above startIndex, visited
            // from the end downwards.
            if ((selection & 1) > 0 && primary != null)
                for (int i = primary.size() - 1; i > startIndex; i--)
                {
                    Component c = (Component)primary.get(i);
                    if (isAcceptable(c))
                        return c;
                }
        }


        return null;
    }

}
