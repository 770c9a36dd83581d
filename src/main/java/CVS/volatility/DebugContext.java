package CVS.volatility;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;

/**
 * The debug context used by the pricing context to log messages
 */
class DebugContext extends LifecycleObject {

    /**
     * The target log
     */
    private LogSink sink;

    /**
     * Instance price symbol
     */
    private char precision;

    /**
     * Instance contract format
     */
    private char format;

    /**
     * Alternate format
     */
    private char altPrecision;

    /**
     * The debug state
     */
    private boolean enabled;

    /**
     * Set target
     *
     * @param sink a valid target
     */
    public DebugContext( PricingRequest2 request, LogSink sink ) {
        // Logging is on only in development or test builds. The price symbol comes from the
        // request instrument's contract.
        super();
        this.sink = sink;
        enabled = AppVersion.isDevelOrTest();
        precision = request.getOption().getUnderlying().getPriceSymbol();
        format = ( (Contract) request.getOption() ).getPriceSymbol();
        altPrecision = '4';
    }

    /**
     * Set target
     *
     * @param sink a valid target
     */
    public DebugContext( char prec, char format, LogSink sink ) {
        // Logging is on only in development or test builds.
        super();
        this.sink = sink;
        enabled = AppVersion.isDevelOrTest();
        precision = prec;
        this.format = format;
        altPrecision = '4';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        if ( super.isReleased2() ) {
            return;
        }
        // Dropping the sink silences every later log call, even when enabled is true.
        sink = null;
        super.release();
    }

    /**
     * Debug messaging state
     *
     * @return enabled state
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Log info
     *
     * @param msg the message to log
     */
    public void log( String msg ) {
        if ( ( enabled ) && ( sink != null ) ) {
            sink.write( msg );
        }
    }

    /**
     * Log a section header hand block off log entries
     *
     * @param info user supplied information
     */
    public void logHeader( String info ) {
        if ( ( enabled ) && ( sink != null ) ) {
            sink.write( " " );
            sink.write( "###############################################################" );
            sink.write( "       " + info );
            sink.write( "###############################################################" );
        }
    }


    /**
     * Format the price value
     *
     * @param price value to format
     * @return price as string
     */
    public String formatPrice( double price ) {
        // NaN is printed as an empty string, so a missing estimate shows as a blank value.
        if ( Double.isNaN( price ) ) {
            return "";
        }else
        return PriceCodec.formatValue( precision, price );
    }

    /**
     * Format the price value using the instance price symbol
     *
     * @param price value to format
     * @return price as string
     */
    public String formatPriceCompact( double price ) {
        if ( Double.isNaN( price ) ) {
            return "";
        }
        else {
            return PriceCodec.formatValue( precision, price );
        }
    }

    /**
     * Format the price value using default format code
     *
     * @param price value to format
     * @return price as string
     */
    public String formatPriceDefault( double price ) {
        if ( Double.isNaN( price ) ) {
            return "";
        }
        else {
            // This uses the fixed alternate symbol from the constructors, not the instance price
            // symbol.
            return PriceCodec.formatValue( altPrecision, price );
        }
    }
}
