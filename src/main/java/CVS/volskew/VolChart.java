/*
 * Holds an editable volatility series drawn on a ChartScale and turns mouse actions into changes
 * to it. Each handler hit-tests the series points with a 6-by-6 box around the cursor, placing
 * points with xOfPoint and yToPixel; hovering and dragging only move the dataset's highlight
 * through setPointValue. The value is written to the series and sent to every PointConsumer on
 * mouse release after a drag, on a wheel step over a point, or when the user volatility dialog is
 * confirmed. A press inside the bounds must come first, because it creates the DragState that drag
 * and release depend on.
 */
package CVS.volskew;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Volatility chart model.
 */
class VolChart extends LifecycleObject {
    
	/**
	 * Written through setValue on release, on a wheel step and from the dialog listener; it is the
	 * source every hit test reads.
	 */
	SkewSeries volSeries;
	private boolean enabled = true;
	private SkewView dataset;
	private boolean relative;
    private ObjectList chartListeners;
    
	ChartScale scale;
    private boolean dragging = false;
    private DragState dragState;
    private ContractCode selectedPoint;
    /**
     * Kept in step with the dialog through setSelectedVol, and matched exactly by
     * UserVolatilityListener when the dialog is confirmed.
     */
    double selectedVol;
    UserVolatilityDialog dialog;
    private VolChartMenuListener menuListener;
    private UserVolatilityListener dialogListener;
    VolSkewSettings settingsModel;
    private Component owner;
	
	public VolChart(Component owner, SkewView dataset, ChartScale scale, boolean relative, VolSkewSettings model) {
	    this.owner = owner;
	    this.settingsModel = model;
		volSeries = new SkewSeries();
		this.dataset = dataset;
		this.scale = scale;
		this.relative = relative;
        // The chart owns the dialog and its listener; release detaches the listener and destroys
        // the dialog.
        dialog = new UserVolatilityDialog(model);
        dialogListener = new UserVolatilityListener(this);
        dialog.addListener(dialogListener);
       
        chartListeners = new ObjectList(1);
	}
	
	@Override
	public void release() {
	    // A second release returns early, so the dialog is destroyed only once.
	    if (isReleased2()) {
	        return;
	    }
	    
        dialog.removeListener(dialogListener);
        dialogListener = null;
        dialog.destroy();
        settingsModel = null;
        	    
	    volSeries.release();
		dataset = null;
		scale = null;

		super.release();
	}


	public SkewView getDataset() {
		return dataset;
	}
	
	/**
	 * @return the volSeries
	 */
	public SkewSeries getVolSeries() {
		return volSeries;
	}
	
	/**
	 * @param volSeries the volSeries to set
	 */
	public void setVolSeries(SkewSeries volSeries) {
		this.volSeries = volSeries;
	}
	
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * @return the enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

    public boolean onMousePress(int x, int y) {
        // Each press clears the previous drag flag, so a new drag starts only after a point is hit
        // again.
        dragging = false;
        if (!isEnabled()) {
            return false;
        }
        
        Rectangle bounds = scale.getBounds();
        if (!bounds.contains(x, y)) {
            return false;
        }
        
        // A press anywhere inside the bounds creates the state, even off any point; release checks
        // for this state rather than for a hit.
        dragState = new DragState(this);
        return true;
    }

    public boolean onMouseDrag(MouseEvent e) {
        if (!isEnabled()) {
            return false;
        }

        int px = e.getX();
        int py = e.getY();
        
        int d = 6;
        // The box covers px-3 to px+2 and py-3 to py+2, so a point counts as hit when it lies
        // within about three pixels of the cursor.
        Rectangle hitBox = new Rectangle(px-d/2, py-d/2, d, d);

        Rectangle bounds = scale.getBounds();
        if (!bounds.contains(px, py)) {
            return false;
        }

        ObjectList points = volSeries.getPoints();
        
        for(int i=0; i < points.size(); i++) {
            
            ContractCode contract = (ContractCode)points.get(i);
            int x = scale.xOfPoint(contract);
            double volatility = volSeries.getValue(contract);
            int y;
            // A NaN or infinite value is placed on pixel row -1, which the box reaches only when
            // the cursor is within the top three rows.
            if (Double.isNaN(volatility) || Double.isInfinite(volatility)) {
                y = -1;
            } else {
               y = scale.yToPixel(volatility);
            }
            
            if (hitBox.contains(x, y)) {
                dragging = true;
                selectedPoint = contract;
                
                // With no press recorded, a hit ends the drag handling without moving the
                // highlight.
                if(dragState == null) {
                    return false;
                }
                
            }
        }
        // Once a point has been hit, dragging stays true for the rest of the gesture, so the
        // highlight follows the cursor's y even after it leaves that point.
        if (dragging) {
            // The highlight takes the volatility under the cursor; it reaches the series only on
            // release.
            selectedVol = scale.yFromPixel(e.getY());
            getDataset().setPointValue(selectedPoint, selectedVol);
        }
        
        return dragging ? true : false;
    }

    public boolean onHitPoint(int x, int y) {
        if (!isEnabled()) {
            return false;
        }

        int px = x;
        int py = y;

        int d = 6;
        Rectangle hitBox = new Rectangle(px-d/2, py-d/2, d, d);

        Rectangle bounds = scale.getBounds();
        if (!bounds.contains(px, py)) {
            return false;
        }

        ObjectList points = volSeries.getPoints();
        for(int i=0; i < points.size(); i++) {
            ContractCode contract = (ContractCode)points.get(i);
            int pointX = scale.xOfPoint(contract);
            double volatility = volSeries.getValue(contract);
            int pointY;
            if (Double.isNaN(volatility) || Double.isInfinite(volatility)) {
                pointY = -1;
            } else {
               pointY = scale.yToPixel(volatility);
            }
            
            if (hitBox.contains(pointX, pointY)) {
                dragging = true;
                
                // Selecting a point also loads its value into the dialog, so opening the dialog
                // next shows that value.
                setSelectedVol(volatility);
                selectedPoint = contract;
                
                getDataset().setPointValue(contract, volatility);
                return true;
            }
        }
        
        return false;
    }

    public boolean onMouseWheel(MouseWheelEvent e) {
        Rectangle bounds = scale.getBounds();
        if (!bounds.contains(e.getX(), e.getY())) {
            return false;
        }
        // The property is cast to Double, so its value must be a Double; an increment of 0.5
        // becomes a step of 0.005.
        double wheelIncrement = ((Double) (settingsModel.getSettings().getProperty("Wheel increment value on user volatilities"). getValue())).doubleValue();
        double inc = wheelIncrement / 100; 
        
        int px = e.getX();
        int py = e.getY();
        
        int d = 6;
        Rectangle hitBox = new Rectangle(px-d/2, py-d/2, d, d);
        
        ObjectList points = volSeries.getPoints();
        for(int i=0; i < points.size(); i++) {
            ContractCode contract = (ContractCode)points.get(i);
            int pointX = scale.xOfPoint(contract);
            double volatility = volSeries.getValue(contract);
            int pointY;
            if (Double.isNaN(volatility) || Double.isInfinite(volatility)) {
                pointY = -1;
            } else {
                pointY = scale.yToPixel(volatility);
            }
            
            if (hitBox.contains(pointX, pointY)) {
                selectedPoint = contract;
                
                // Scrolling down gives positive units and lowers the value; with a 0.005 step and
                // 3 units, 0.25 becomes 0.235.
                double newValue = volatility - inc * e.getUnitsToScroll();
                setSelectedVol(newValue);
                getDataset().setPointValue(contract, newValue);
                volSeries.setValue(selectedPoint, selectedVol, isRelative());
                fireVolChanged(selectedVol, selectedPoint, isRelative());
                return true;
            }
        }
        
        // Away from any point during a drag, the wheel adjusts the highlighted value. This needs
        // the dataset to be a HighlightPainter, and the change is saved on release.
        if (dragging) {
            selectedVol = ((HighlightPainter)getDataset()).getHighlightValue(); 
            selectedVol -= inc * e.getUnitsToScroll();
            dragging = true;
            setSelectedVol(selectedVol);
            getDataset().setPointValue(selectedPoint, selectedVol);
            return true;
        }
        
        return false;
    }

    public boolean showPopupMenu(MouseEvent e) {
        int px = e.getX();
        int py = e.getY();
        Rectangle bounds = scale.getBounds();
        if (!bounds.contains(px, py)) {
            return false;
        }
        
        int d = 6;
        Rectangle hitBox = new Rectangle(px-d/2, py-d/2, d, d);
        
        ObjectList points = volSeries.getPoints();
        for(int i=0; i < points.size(); i++) {
            ContractCode contract = (ContractCode)points.get(i);
            int pointX = scale.xOfPoint(contract);
            
            double volatility = volSeries.getValue(contract);
            int pointY;
            if (Double.isNaN(volatility) || Double.isInfinite(volatility)) {
                pointY = -1;
            } else {
                pointY = scale.yToPixel(volatility);
            }
            
            if (hitBox.contains(pointX, pointY)) {
                if (menuListener == null) {
                    menuListener = new VolChartMenuListener(this);
                }
                JPopupMenu popMenu = new JPopupMenu();
                JMenuItem menuItem = new JMenuItem("Adjust user volatility");
                menuItem.addActionListener(menuListener);
                popMenu.add(menuItem);
                popMenu.show(e.getComponent(), e.getX(), e.getY());
                return true;
            }
        }
        
        return false;
    }

    public boolean clearHover(int x, int y) {
        int d = 6;
        Rectangle hitBox = new Rectangle(x-d/2, y-d/2, d, d);

        Rectangle bounds = scale.getBounds();
        if (!bounds.contains(x, y)) {
            // Leaving the bounds clears the highlight by passing a null point and NaN.
            getDataset().setPointValue(null, Double.NaN);
            return true;
        }

        ObjectList points = volSeries.getPoints();
        boolean isPointHit = false;
        
        for(int i=0; i < points.size(); i++) {
            ContractCode contract = (ContractCode)points.get(i);
            int pointX = scale.xOfPoint(contract);
            double volatility = volSeries.getValue(contract);
            int pointY;
            if (Double.isNaN(volatility) || Double.isInfinite(volatility)) {
                pointY = -1;
            } else {
                pointY = scale.yToPixel(volatility);
            }
            
            if (hitBox.contains(pointX, pointY)) {
                isPointHit = true;
            }
        }
        
        // Returns true when the highlight was cleared and false when the cursor is still over a
        // point.
        if (!isPointHit) {
            getDataset().setPointValue(null, Double.NaN);
            return true;
        }
        
        return false;
    }

	public boolean onMouseRelease(int x, int y) {
	    if (!isEnabled()) {
	        return false;
	    }

	    if (dragState != null) {
	        //save points
	        if (selectedPoint != null && dragging) {
	            volSeries.setValue(selectedPoint, selectedVol, isRelative());
	            fireVolChanged(selectedVol, selectedPoint, isRelative());
	        }
	        //end points save
	        
	        dragState = null;
	        dragging = false;
	        
	        return true;
	    }

        return false;
    }
	

	public void setScale(ChartScale scale) {
		this.scale = scale;
	}
	
	
	public boolean isRelative() {
		return relative;
	}
	
	
	
	
    public void addListener(PointConsumer listener) {
        if (listener != null) {
            chartListeners.add(listener);
        }
    }
    
    public void removeListener(PointConsumer listener) {
        if (listener != null) {
            chartListeners.removeIdentity(listener);
        }
    }


    /**
     * Each listener gets the value, the point and the relative flag; a failing listener is
     * reported and the rest still run.
     */
    final void fireVolChanged(double newValue, ContractCode point, boolean isRelative) {
    	for (int i = 0; i < chartListeners.size(); i++) {
    		PointConsumer listener = (PointConsumer)chartListeners.get(i);
    		try {
    			listener.accept(newValue, point, isRelative);
    		} catch (Exception e) {
    			ErrorReporter.report(e, this.getClass(), "Modules/Options/VolSkew/VolChart - volatilityChanged: "+newValue);
    		}
		}
    }


    public boolean isDragging() {
        return dragging;
    }


    public void setSettingsModel(VolSkewSettings settingsModel) {
        this.settingsModel = settingsModel;
        dialog.setModel(settingsModel);
    }
    
    protected void onAction(String command) {
        if (command.equals("Adjust user volatility")) {
            showDialog();
        }
    }


    public void showDialog() {
        if (dialog != null) {
            dialog.setScale(scale);
            dialog.showPopupOnTop(owner, false);

        }
    }


    /**
     * The dataset must be a HighlightPainter; the same digit count becomes the dialog's mouse
     * step.
     */
    public void setWheelIncrement(int numberOfDigits) {
        ((HighlightPainter)getDataset()).setDecimals(numberOfDigits);
        dialog.setMouseStep(numberOfDigits);
        
    }
    public void setSelectedVol(double vol){
    this.selectedVol = vol;
    dialog.setUserVol(vol);
    }
    
 }
