/*
 * Records hidden spread orders by their description string in a set, so two spreads with equal
 * descriptions share one visibility state. isVisible is true exactly when the description is
 * absent from the set. Release clears the set, and a second release returns early.
 */
package CVS.enlt;

import CVS.LifecycleObject;

import java.util.HashSet;

/**
 * Keeps track of the spread orders whose rows are hidden.
 */
class HiddenRowFilter extends LifecycleObject {
    private HashSet hiddenIds= new HashSet();
	
    public HiddenRowFilter() {
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        hiddenIds.clear();
        super.release();
    }

    public boolean isVisible(SpreadOrder spread) {
    	return !hiddenIds.contains(spread.getDescription());
    }
    
    public void setHidden(SpreadOrder spread, boolean hidden) {
    	if (!hidden)
    		hiddenIds.add(spread.getDescription());
    	else
    		hiddenIds.remove(spread.getDescription());
    }
    
    
}
