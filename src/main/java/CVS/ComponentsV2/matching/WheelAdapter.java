/*
 * Maps wheel turns over the range panel's text fields to one-step index shifts: the left field
 * moves the lower end, the right field the upper end. A negative scroll amount steps by -1 and any
 * other, including zero, by +1; events from other components shift nothing but still repaint.
 */
package CVS.ComponentsV2.matching;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class WheelAdapter extends MouseAdapter{
    
    final RangeTextPanel owner;
    
    WheelAdapter(RangeTextPanel owner){
	this.owner = Objects.requireNonNull(owner);
    }
    
    @Override public void mouseWheelMoved(MouseWheelEvent e){
	if(!owner.isEnabled()){
	    return;
	}
	int effects = e.getUnitsToScroll() < 0 ? -1 : 1;

	if(e.getComponent() == owner.leftField){
	    owner.controller.shiftLowerIndex(effects);
	}else if(e.getComponent() == owner.rightField){
	    owner.controller.shiftUpperIndex(effects);
	}
	owner.repaint();
    }
    
}
