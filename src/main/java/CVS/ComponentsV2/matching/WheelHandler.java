/*
 * Maps wheel turns over the range slider to one-step index shifts, by which half of the visible
 * area the mouse is in: left moves the lower end, right the upper end. A negative scroll amount
 * steps by -1 and any other by +1. With a width of 200 each half is 100 wide, so x = 150 shifts
 * the upper end; with an odd width such as 201 the last pixel column lies in neither half and
 * shifts nothing.
 */
package CVS.ComponentsV2.matching;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.util.Objects;

class WheelHandler extends MouseListenerAdapter{
    
    final RangeSlider slider;
    
    WheelHandler(RangeSlider slider){
	this.slider = Objects.requireNonNull(slider);
    }
    
    @Override public void handleWheel(MouseWheelEvent e){
	if(!slider.isEnabled()){
	    return;
	}
	
	int effects = e.getUnitsToScroll() < 0
		      ? -1
		      : 1;
	Point location = e.getPoint();
	Rectangle visible = slider.getVisibleRect();
	int visibleWidth2 = visible.width / 2;
	Rectangle left = new Rectangle(visible.x, visible.y, visibleWidth2, visible.height);
	Rectangle right = new Rectangle(visible.x + visibleWidth2, visible.y, visibleWidth2,
		visible.height);
	if(left.contains(location)){
	    slider.controller.shiftLowerIndex(effects);
	}else if(right.contains(location)){
	    slider.controller.shiftUpperIndex(effects);
	}
    }
}
