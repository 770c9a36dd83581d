package CVS.volatility;

/**
 * this class holds data details describing a statistic of numeric values: 
 * simple statistic like average, variance and its validity. 
 **/
public class Statistics {

    private double mean; 
    private double variance; 
    private double minValue;
    private double maxValue; 
    private double median; 
    private long count;
    private long totalCount; 
    private long timestamp; 
    private boolean valid;

    /**
     * package-private constructor 
     **/
    Statistics() {}
    /**
     * package scope method to populate this object with values
     **/
    void populate(double useMean, long useCount, double useMax, long useTotalCount,
                  double useMin, long useTimestamp, double useVariance, double useMedian, 
                  boolean useValid) {
        mean = useMean; 
        count = useCount;
        maxValue = useMax; 
        totalCount = useTotalCount;
        minValue = useMin; 
        timestamp = useTimestamp; 
        variance = useVariance;
        median  = useMedian;
        valid = useValid;
    }
    /**
     * validity of the statistics 
     **/
    public boolean isValid() { return valid; }
    /**
     * average value 
     **/
    public double getMean() { return mean; }
    /**
     * variance expressing the stability of the values
     **/
    public double getVariance() { return variance; }
    /**
     * median and value range
     **/
    public double getMedian() { return median; }
    public double getMaxValue() { return maxValue; }
    public double getMinValue() { return minValue; }
    /**
     * count of values used in the stats
     **/
    public long getCount() { return count; }
    /**
     * total number of values
     **/
    public long getTotalCount() { return totalCount; }
    /**
     * timestamp of the calculation
     **/
    public long getTimestamp() { return timestamp; }
    
} // end of Statistics
