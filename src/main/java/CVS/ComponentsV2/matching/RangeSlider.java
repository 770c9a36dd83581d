/*
 * Presents a two-thumb horizontal slider whose model is the controller's RangeModel. Upper-index
 * changes from the base slider and lower-index changes from the UI both go through the controller,
 * so its clamping and ordering apply. The custom UI listens to the model to track the lower thumb,
 * and a wheel handler shifts either end.
 */
package CVS.ComponentsV2.matching;

import CVS.util.ErrorReporter;

import java.util.Objects;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;

public class RangeSlider extends JSlider{
    
    /**
     * Wheel input over the slider's left half moves the lower end, over the right half the upper
     * end.
     */
    private WheelHandler wheelListener;
    private RangeSliderUI sliderUI;
    RangeController controller;
    
    public RangeSlider(RangeController controller){
	
	// Failures during setup are reported instead of thrown.
	try{
	    this.controller = Objects.requireNonNull(controller);
	    sliderUI = new RangeSliderUI(this);
	    setUI(sliderUI);
	    setOrientation(SwingConstants.HORIZONTAL);
	    setOpaque(false);
	    
	    // Keeps the UI's copy of the lower index in step with the model.
	    getModel().addChangeListener(sliderUI);
	    
	    wheelListener = new WheelHandler(this);
	    addMouseWheelListener(wheelListener);
	    
	}catch(Throwable t){
	    ErrorReporter.report(t, getClass(), "CVSRangeSlider.CVSRangeSlider() - ");
	}
    }
    
    public void detachModelListener(){
	getModel().removeChangeListener(sliderUI);
    }
    
    /**
     * Left empty so a look-and-feel change does not replace the custom range UI.
     */
    @Override public void updateUI(){}

    /**
     * Routed through the controller so the upper index cannot drop below the lower one.
     */
    @Override public void setValue(int value){
	controller.setUpperIndex(value);
    }
    
    public void setLowerIndex(int i){
	controller.setLowerIndex(i);
    }
    
    @Override public BoundedRangeModel getModel(){
	if(controller == null){ //null while the superclass constructor runs.
	    return super.getModel();
	}
	return controller.getModel();
    }
}
