package CVS.whatif.plotter;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;

/**
 * Notifies the supplied components whenever the model reference point changes that there was a change in the
 * reference point and that it needs to be drawn.
 */
class ModelValueNotifier extends LifecycleObject {
    /**
     * Reference providing the information about the current reference point.
     */
    private PayoffInputs source;

    /**
     * The component which should be notified about the change of the model reference value.
     */
    private PayoffCanvas primaryListener;

    /**
     * The second component which should be notified about the change of the model reference value.
     */
    private WhatIfChartPanel secondaryListener;
    
    /**
     * The third component which should be notified about the change of the model reference value.
     */
    private PlotOverlay tertiaryListener;

    

	/**
     * An interface used to pass the pricing data to the syncing component indicating where on the price axis the model
     * value should be drawn.
     */
    private PlotPoint currentValue;

    /**
     * Creates a sync between the given components.
     *
     * @param source The object providing the information about the current reference point.
     * @param primaryListener The component which the model reference point change event should be broadcast to.
     * @param secondaryListener The second component which the model reference point change event should be broadcast to.
     * @param tertiaryListener The third component which the model reference point change event should be broadcast to.
     */
    public ModelValueNotifier(PayoffInputs source, PayoffCanvas primaryListener, WhatIfChartPanel secondaryListener, PlotOverlay tertiaryListener) {
        this.source = source;
        this.primaryListener = primaryListener;
        this.secondaryListener = secondaryListener;
        this.tertiaryListener = tertiaryListener;
        // Stays null until the first update creates it.
        this.currentValue = null;
    }

    /**
     * Releases all resources held by the object and dereferences all other objects.
     */
    @Override
    public void release() {
        if(isReleased2())
            return;

        // The source is kept. With the listeners cleared, a later update still computes values but
        // notifies no one.
        currentValue = null;
        primaryListener = null;
        secondaryListener = null;
        tertiaryListener = null;

        super.release();
    }

    /**
     * Broadcasts the current price update through all added listeners in the form of a <code>PlotPoint</code>
     *
     * @param points The curves from which a missing model value is interpolated.
     * @param measure The output measure of the model calculation (e.g. p/l, option fair value, etc) that is currently
     *                displayed.
     * @param variable The input variable of t his data series (e.g. underlying price, quote price, volatility).
     */
    public synchronized void update(ObjectListView points, OutputMeasure measure, InputVariable variable) {
        // NaN when there is no source or the variable is not handled in getSourceValue.
        double variableValue = getSourceValue(variable);
        double value = getValueBy(measure);

        // Measures the source cannot report directly, and any measure without a source, fall back
        // to the first curve at the variable's value.
        if(Double.isNaN(value))
            value = interpolatedValueAt(points, variableValue);

        // One PlotPoint is created on the first call and set in place on every later one, so all
        // listeners receive the same instance each time.
        PlotPoint point = currentValue;
        if(point == null)
            currentValue = point = new PlotPoint(measure, value, variable, variableValue);
        else
            point.set(measure, value, variable, variableValue);

        // Markers are cleared only when both coordinates are NaN; a point with one known
        // coordinate is still passed on.
        boolean notify = !Double.isNaN(value) || !Double.isNaN(variableValue);
        
        // Each listener is read once into a local because release() is not synchronized and may
        // null the field between the check and the call.
        PayoffCanvas primary = this.primaryListener;
        if (primary != null)
        {
	        if(notify)
	            primary.setReferenceMarker(point);
	        else
	            primary.clearReferenceMarker();
        }

        WhatIfChartPanel secondary = this.secondaryListener;
        if (secondary != null)
        {
	        if(notify)
	            secondary.setReferenceMarker(point);
	        else
	            secondary.clearReferenceMarker();
        }

        PlotOverlay tertiary = this.tertiaryListener;
        if (tertiary != null)
        {
	        if(notify)
	            tertiary.setReferenceMarker(point);
	        else
	            tertiary.clearReferenceMarker();
        }
        
        
       
    }

    /**
     * Returns the value of one of the inputs of the current model (e.g. underlying price).
     *
     * @param variable Determines which exactly of all possible input values should return.
     * @return The value of the input variable of the model.
     */
    private double getSourceValue(InputVariable variable) {
        double value = Double.NaN;

        if(source != null) {
        	 // A switch on a null enum throws NullPointerException, so variable must not be null
        	 // while a source is set.
        	 switch (variable) {
	             case UNDERLYING_PRICE:
	                 value = source.getUnderlyingPrice();
	                 break;
	             case OPTIONS_PRICE:
	                 value = source.getOptionPrice();
	                 break;
	             case VOLATILITY:
	                 value = source.getVolatility();
	                 break;
	             default:
	                 break;
        	 }
        }
        return value;
    }

    /**
     * Returns the output of the current data model.
     *
     * @param measure The output measure for which the value of the underlying model should be returned.
     * @return The value of the model taken from the model result.
     */
    private double getValueBy(OutputMeasure measure) {
        double value = Double.NaN;

        if(source != null) {
            // Only FAIR_VALUE and VOLATILITY come straight from the source. Every other measure
            // yields NaN here and is interpolated in update.
            if((measure == OutputMeasure.FAIR_VALUE) ) 
                value = source.getOptionPrice();
            else if((measure == OutputMeasure.VOLATILITY))
            	value = source.getVolatility();
            	
        }

        return value;
    }

    /**
     * Finds the interpolated value of the first curve in the given collection at the supplied <code>x</code>
     * coordinate.
     *
     * @param points The collection of curves to be used for the interpolation; only the first one is used.
     * @param x      The reference for which the value should be computed.
     * @return The interpolated y value for the supplied <code>x</code>; or <code>NaN</code> if there is no curve.
     * @see InterpolatedCurve#interpolate(double)
     */
    private double interpolatedValueAt(ObjectListView points, double x) {
        double result = Double.NaN;
        // Only the first curve is used. null points or a null first entry yield NaN.
        InterpolatedCurve curve = (points == null) ? null : (InterpolatedCurve)points.first();

        if(curve != null)
            result = curve.interpolate(x);

        return result;
    }

    /**
     * Sets the current source instance that should be interrogated for the underlying model values.
     *
     * @param source The object holding the last calculation values for the associated model.
     */
    public void setSource(PayoffInputs source) {
        // null is allowed; update then gets NaN for both source-derived values.
        this.source = source;
    }
}
