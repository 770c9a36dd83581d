package CVS.whatif.plotter;

/**
 * Set of parameters mapping one measure to another,
 * describing the reference plot on the horizontal x axis.
 */
class PlotPoint
{
    /** Horizontal type */
    private InputVariable horizontal = null;

    /** Vertical type */
    private OutputMeasure vertical = null;

    /** Value of the horizontal input */
    private double value = Double.NaN;

    /** Value of the vertical measure */
    private double position = Double.NaN;

    /**
     * Constructs an (x,y) point that maps an input measure represented on the
     * horizontal axis (value assigned to that input) to the position of a chosen
     * output measure evaluated for the same underlying series.
     *
     * @param vthm measure whose value is positioned vertically
     * @param valueY computed value of that measure
     * @param lthm input measure indexing the horizontal axis
     * @param valueX current value of that input
     */
    public PlotPoint(OutputMeasure vthm, double valueY, InputVariable lthm, double valueX)
    {
    	this.vertical = vthm;
    	this.horizontal = lthm;
    	// Note the mapping: value holds the horizontal x, and position holds the vertical y.
    	this.value = valueX;
    	this.position = valueY;
    }
    
    /**
     * Updates the point with new data
     * 
     * @param vthm measure whose value is positioned vertically
     * @param valueY computed value of the vertical measure
     * @param lthm input measure indexing the horizontal axis
     * @param valueX current value of that input
     */
    public synchronized void set(OutputMeasure vthm, double valueY, InputVariable lthm, double valueX)
    {
    	// All fields are written under the object lock, which the getters also take.
    	this.vertical = vthm;
    	this.horizontal = lthm;
    	this.value = valueX;
    	this.position = valueY;
    }
    
    /**
     * NaN means no value. The chart panel skips drawing a marker whose value is NaN.
     */
    public synchronized double getValue()  	{return this.value;}
    public synchronized double getPosition()  	{return this.position;}
}
