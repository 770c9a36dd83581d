package CVS.volatility;

/**
 * this class describes the different sources of quotes 
 **/
public enum QuoteSource {

    /**
     * regular quote 
     **/
    REGULAR, 
    /**
     * interpolated 
     **/
    INTERPOLATION, 
    /**
     * extrapolated 
     **/
    EXTRAPOLATION, 
    /**
     * differential 
     **/
    DIFFERENTIAL, 
    /**
     * settlement price 
     **/
    SETTLEMENT;

} // end of QuoteSource
