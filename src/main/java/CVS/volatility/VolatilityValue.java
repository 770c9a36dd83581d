package CVS.volatility;

/**
 * simple class representing the most simple pair value structure: unit + value 
 **/
public class VolatilityValue {

    /**
     * Immutable once built. The unit decides whether value is absolute or a percent.
     */
    private VolatilityUnit unit; 
    private double value; 

    /**
     * new volatility value 
     **/
    public VolatilityValue(VolatilityUnit useUnit, double useVolatility) { 
        unit = useUnit; 
        value = useVolatility; 
    }
    public VolatilityUnit getUnit() { return unit; }
    public double getValue() { return value; }
    @Override
    public String toString() { 
        // Example: PERCENT with 25.0 prints "vol[PERCENT, 25.0]".
        StringBuilder builder = new StringBuilder(); 
        builder.append("vol[");
        builder.append(unit);
        builder.append(", ");
        builder.append(value);
        builder.append(']');
        return builder.toString();
    }

} // end of VolatilityValue
