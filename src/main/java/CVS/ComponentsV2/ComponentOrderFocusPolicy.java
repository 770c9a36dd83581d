package CVS.ComponentsV2;

import CVS.collections.ObjectList;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Helper class that will dispatch focus manually
 */
public class ComponentOrderFocusPolicy
extends FocusTraversalPolicy {

    /**
     * Focus cycle
     */
    private ObjectList components = new ObjectList();

    /**
     * Clear the components in the cycle
     */
    public void clear() {
        // Clearing goes through release on the list.
        components.release();
    }

    /**
     * Add a component at the end of the cycle
     * @param c component to add
     */
    public void addComponent(Component c) {
        components.add(c);
    }

    /**
     * Adds several components at the end of the cycle, in the order given.
     */
    public void addComponent(Component... list) {
        for (Component c : list) {
            addComponent(c);
        }
    }

    /**
     * Add a new component just after an existing one
     * @param base existing component on which to plug the new one
     * @param newChild new component to add
     */
    public void insertAfter(Component base, Component newChild) {
        // An unknown base component leaves the cycle unchanged.
        int idx = components.indexOf(base);
        if (idx>=0)
            components.insert(newChild, idx+1);
    }

    /**
     * Remove the component used as parameter
     * @param c component to remove
     */
    public void removeComponent(Component c) {
        components.removeIdentity(c);
    }

    /**
     * Find the next acceptable component in the cycle, wrapping around to the beginning.
     * @param aContainer container for the component
     * @param aComponent component after which search is performed
     * @return next component on the traverse, or null if none
     */
    @Override
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        // The first occurrence of aComponent is the anchor. Later duplicates of it count as
        // ordinary entries.
        int idx = -1;

        for (int i=0; i<components.size(); i++) {
            Component cc = (Component)components.get(i);

            if (cc==aComponent && idx==-1)
                idx = i;
            else if (idx>=0 && isAcceptable(cc))
                return cc;
        }

        // A component that is not in the cycle yields null, not the first component.
        if (idx<0)
            return null;

        // The wrap-around stops before the anchor, so aComponent itself is never returned. A lone
        // acceptable component gives null.
        for (int i=0; i<idx; i++) {
            Component cc = (Component)components.get(i);

            if (isAcceptable(cc))
                return cc;
        }

        return null;
    }

    /**
     * Find the previous acceptable component in the cycle, wrapping around to the end.
     * @param aContainer container for the component
     * @param aComponent component before which search is performed
     * @return previous component on the traverse, or null if none
     */
    @Override
    public Component getComponentBefore(Container aContainer, Component aComponent) {
        // This mirrors getComponentAfter, anchoring on the last occurrence while scanning
        // backwards.
        int idx = -1;

        for (int i=components.size()-1; i>=0; i--) {
            Component cc = (Component)components.get(i);

            if (cc==aComponent && idx==-1)
                idx = i;
            else if (idx>=0 && isAcceptable(cc))
                return cc;
        }

        if (idx<0)
            return null;

        // The wrap-around goes from the end down to just above the anchor and excludes it.
        for (int i=components.size()-1; i>idx; i--) {
            Component cc = (Component)components.get(i);

            if (isAcceptable(cc))
                return cc;
        }

        return null;
    }

    /**
     * Retrieve the first component of the cycle able to receive focus
     * @param aContainer container for the component
     * @return component to get focus
     */
    @Override
    public Component getFirstComponent(Container aContainer) {
        for (int i=0; i<components.size(); i++) {
            Component cc = (Component)components.get(i);

            if (isAcceptable(cc))
                return cc;
        }

        return null;
    }

    /**
     * Retrieve the last component of the cycle able to receive focus
     * @param aContainer container for the component
     * @return component to get focus
     */
    @Override
    public Component getLastComponent(Container aContainer) {
        for (int i=components.size()-1; i>=0; i--) {
            Component cc = (Component)components.get(i);

            if (isAcceptable(cc))
                return cc;
        }

        return null;
    }

    /**
     * Default component is whatever is provided by the getFirstComponent(..) method
     * @param aContainer container for the component
     * @return component to get focus
     */
    @Override
    public Component getDefaultComponent(Container aContainer) {
        // The container argument is ignored here, as it is in every lookup.
        return getFirstComponent(aContainer);
    }

    /**
     * Check that a component is acceptable to receive focus
     * @param c component to check
     * @return true if the component is available for focus
     */
    protected boolean isAcceptable(Component c) {
        // All four conditions are required. A null entry in the cycle would throw here.
        return c.isVisible() && c.isDisplayable() && c.isFocusable() && c.isEnabled();
    }
}
