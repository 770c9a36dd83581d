package CVS.chart;

import java.util.Objects;

/**
 * Constant series.
 * 
 * Stores a single value that is returned for every index
 */
class ConstantSeries extends ValueStore{

    /**
     * NaN until setValue is called.
     */
    private double value = Double.NaN;
    /**
     * Create instance.
     * 
     * @param series owning series
     */
    public ConstantSeries( AbstractIndicator series ){
        // series is only checked, not kept.
        Objects.requireNonNull( series );
    }
    /**
     * Return stored value
     * 
     * @return value 
     */
    public double getValue(){
        return value;
    }
    /**
     * Store given value
     * 
     * @param value value to store
     */
    public void setValue( double value ){
        this.value = value;
    }
    /**
     * Push an updated value for the given index; ignored, the value is constant
     *
     * @param index value.
     * @param val value.
     */
    @Override
    public void put( Object index, double val ){
    }

    /**
     * Get stored value; the coordinate is ignored.
     *
     * @param ob coordinate.
     *
     * @return value.
     */
    @Override
    public double get( Object ob ){
        // The same value is returned for every index, and put never changes it.
        return value;
    }
}
