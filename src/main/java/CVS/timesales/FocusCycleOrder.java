package CVS.timesales;

import CVS.collections.ObjectList;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Specifies the custom focus transition order
 * defined by a passed in list of focusable components.
 *
 */
public class FocusCycleOrder extends FocusTraversalPolicy {

	/**
	 * List order is the traversal order; an empty list divides by zero in getComponentAfter.
	 */
	ObjectList focusList;
	
    public FocusCycleOrder(ObjectList focusList) {
        this.focusList = focusList;
    }

    @Override
    public Component getComponentAfter(Container focusCycleRoot, Component aComponent) {
    	// Wraps from the last entry to the first; a component not in the list gives -1 + 1 = 0,
    	// the first entry.
    	int index = (focusList.indexOf(aComponent) + 1) % focusList.size();
    	return (Component) focusList.get(index);
    }

    @Override
     public Component getComponentBefore(Container focusCycleRoot, Component aComponent) {
    	// Searches for aComponent, then for its parent (a listed editor whose text field has the
    	// focus); a component not in the list, or the first entry, wraps to the last entry.
    	int index = focusList.indexOf(aComponent);
    	if (index < 0) {
    		index = focusList.indexOf(aComponent.getParent());
    	}
    	index--;
    	if (index < 0) {
    		index = focusList.size() - 1;
    	}
    	return (Component) focusList.get(index);
    }
    
    @Override
    public Component getDefaultComponent(Container focusCycleRoot) {
    	return (Component) focusList.get(0);
    }
    
    @Override
    public Component getLastComponent(Container focusCycleRoot) {
    	return (Component) focusList.last();
    }

    @Override
    public Component getFirstComponent(Container focusCycleRoot) {
        return (Component) focusList.get(0);
    }
}
