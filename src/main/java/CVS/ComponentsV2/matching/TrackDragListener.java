/*
 * Decides which thumb of a RangeSliderUI a mouse press or drag moves and shows hover highlights.
 * The upper thumb uses the base track behaviour, which sets the slider value; the lower thumb is
 * moved by mapping the mouse x to an index and passing it to the slider's lower setter. Press
 * state kept between mousePressed and mouseReleased chooses the thumb during a drag.
 */
package CVS.ComponentsV2.matching;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

class TrackDragListener extends BasicSliderUI.TrackListener{
    
    private boolean lowerPressed, upperPressed;
    /**
     * Where the press happened, used to pick a direction when both thumbs are under the mouse.
     */
    private Point pressPoint;
    final JSlider slider;
    final RangeSliderUI ui;
    
    TrackDragListener(RangeSliderUI ui, JSlider slider){
	ui.super();
	this.slider = slider;
	this.ui = Objects.requireNonNull(ui);
    }
    
    /**
     * Disables the base class scrolling toward a click on the track.
     */
    @Override public boolean shouldScroll(int direction){
	return false;
    }
    
    
    @Override public void mouseDragged(MouseEvent e){
	if(!slider.isEnabled()){
	    return;
	}
	    // Drags act only while the lower thumb lies at or left of the upper thumb.
	    boolean lowerThumbUnderUpperThumb = ui.lowerThumbRect.x <= ui.upperThumbRect().x;
	    boolean useUpper = upperPressed && lowerThumbUnderUpperThumb;
	    boolean useLower = lowerPressed && lowerThumbUnderUpperThumb;
	    if(useLower && useUpper){
                /*
		 * Both thumbs were pressed: dragging to the right of the press
		 * point moves the upper thumb, otherwise the lower thumb moves.
		 */
		if(e.getPoint().x > pressPoint.x){
		    super.mouseDragged(e);
		}else{
		    moveToMouse(e);
		}
	    }else if(useUpper){
		super.mouseDragged(e);
	    }else if(useLower){
		moveToMouse(e);
	    }
	    // Recomputes the upper thumb bounds from the model after the drag.
	    ui.updateThumbLocation();
	    slider.repaint();
    }

    /**
     * Maps the mouse x to an index and sends it to the controller only when it differs; the
     * controller's clamping then comes back through the model and overwrites the value set here.
     */
    private void moveToMouse(MouseEvent e){
	int xValue = e.getPoint().x;
	int lastValue = ui.value;
	ui.value = ui.valueForXPosition(xValue);

	if(lastValue != ui.value){
	    ((RangeSlider)slider).setLowerIndex(ui.value);
	}
    }

    @Override public void mousePressed(MouseEvent e){
	if(!slider.isEnabled()){
	    return;
	}
	super.mousePressed(e);

	pressPoint = e.getPoint();
	upperPressed = ui.upperThumbRect().contains(e.getPoint()); // the "upper" thumb
	lowerPressed = ui.lowerThumbRect.contains(e.getPoint()); // the "lower" thumb
	if(!upperPressed
	   && !lowerPressed){
            /* No thumb was pressed, so move the thumb that is
	       * closest to the mouse.
	       * */
	    int absoluteX = e.getPoint().x;
	    int lowerThumbDistance = Math.abs(absoluteX - ui.lowerThumbRect.x);
	    int upperThumbDistance = Math.abs(absoluteX - ui.upperThumbRect().x);
	    int future = ui.valueForXPosition(absoluteX);

	    // Ties go to the lower thumb.
	    if(lowerThumbDistance <= upperThumbDistance){
		if(future != ui.value){
		    ui.value = future;
		    ((RangeSlider)slider).setLowerIndex(ui.value);
		}
		// Marking the thumb as pressed lets the following drag keep moving it.
		lowerPressed = true;
	    }else{
		slider.setValue(future);
		upperPressed = true;
		super.mousePressed(e);
	    }
	    pressPoint = new Point(future, e.getPoint().y);
	}
    }

    /**
     * Hover highlight stays on a thumb still held after the mouse leaves.
     */
    @Override public void mouseExited(MouseEvent e){
	super.mouseExited(e);
	ui.lowerHovered = lowerPressed;
	ui.upperHovered = upperPressed;
	slider.repaint();
    }

    /**
     * Ends the press and re-evaluates hover from the release point.
     */
    @Override public void mouseReleased(MouseEvent e){
	super.mouseReleased(e);
	lowerPressed = false;
	upperPressed = false;
	ui.lowerHovered = ui.lowerThumbRect.contains(e.getPoint());
	ui.upperHovered = ui.upperThumbRect().contains(e.getPoint());
	slider.repaint();
    }

    @Override public void mouseMoved(MouseEvent e){
	super.mouseMoved(e);
	ui.lowerHovered = ui.lowerThumbRect.contains(e.getPoint()) || lowerPressed;
	ui.upperHovered = ui.upperThumbRect().contains(e.getPoint()) || upperPressed;
	slider.repaint();
    }
    
}
