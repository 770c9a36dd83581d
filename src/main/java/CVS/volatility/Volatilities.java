package CVS.volatility;

import CVS.quotes.QuoteModel;
import CVS.quotes.TradingStatus;
import CVS.order.Side;
import CVS.util.ErrorReporter;

/**
 * Utility methods for computing BA works
 */
class Volatilities {
    /**
     * BA value
     */
    private static BaPriceProvider baPriceSource;

    /**
     * STL value
     */
    private static StPriceProvider stPriceSource;

    /**
     * LS value
     */
    private static LsPriceProvider lsPriceSource;

    static {
        // Each provider is created once when the class loads and shared by every caller. None of
        // the providers holds state.
        baPriceSource = new BaPriceProvider();
        stPriceSource = new StPriceProvider();
        lsPriceSource = new LsPriceProvider();
    }

    /**
     * Determine the suggested field id which best represents a bid or ask price
     *
     * @param source data source to user
     * @param side the side to check
     * @return name of the field, null if no value can be determined
     */
    public static String priceFieldName( Side side, QuoteModel source ) {
        // A trading quote whose status is set and is not READY_TO_TRADE prefers tdbd or tdak, then
        // ls, then ps. Every other case, including a null status, accepts only bd or ak.
        if ( source != null) {
            // while trading with a trading status other than ready to trade we use settlement, last sale or projected values
            if ( ( source.isTrading())
                    && (  (source.getTradeInfo()!=null) &&  (source.getTradeInfo()!=TradingStatus.READY_TO_TRADE ) ) ){
                // figure out which BA value to return
                if (side == Side.BUY) {
                        if ( source.isNumber( source.getValueFor( "tdbd" ) ) ) {
                            return "tdbd";
                        }
                    }
                    else {
                        if ( source.isNumber( source.getValueFor( "tdak" ) ) ) {
                            return "tdak";
                        }
                    }

                    if ( source.isNumber( source.getValueFor( "ls" ) ) ) {
                        return "ls";
                    }

                    if ( source.isNumber( source.getValueFor( "ps" ) ) ) {
                        return "ps";
                    }

            }
            else {


                if (side == Side.BUY) {
                        if ( source.isNumber( source.getValueFor( "bd" ) ) ) {
                            return "bd";
                        }
                    }
                    else {
                        if ( source.isNumber( source.getValueFor( "ak" ) ) ) {
                            return "ak";
                        }
                    }
            }
        }
        return null;
    }

    /**
     * Determine the price for side and entry
     *
     * @param source data source to user
     * @param side the side to check
     * @return a valid price, double.NaN if no value can be determined
     */
    public static double priceFor( Side side, QuoteModel source ) {
        String fieldId = priceFieldName( side, source );
        if ((fieldId != null) && (source != null) ) {
            return source.getValueFor( fieldId );
        }
        return Double.NaN;
    }

    /**
     * Determine the timestamp of an entry based upon field values
     *
     * @param source the entry to check
     * @return timestamp or 0L
     */
    public static long timestampOf( QuoteModel source ) {
        // Zero means no timestamp: the source is null, neither side is valid, or the lookup
        // failed.
        long ts = 0L;
        try {
            if ( source != null ) {
                // estimate QB...
                String id = bidAskId( source );
                // These compare by reference. That works because bidAskId returns exactly these
                // literals, and Java interns them.
                if ( id == "bd" ) {
                    ts = source.getTimestamp( "bdts" );
                }
                else if ( id == "ak" ) {
                    ts = source.getTimestamp( "akts" );
                }
                else if ( id == "AVG" ) {
                    // When both sides are valid, the later of the two timestamps is used.
                    ts = Math.max( source.getTimestamp( "bdts" ), source.getTimestamp( "akts" ) );
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, Volatilities.class, "Volatilities - BA timestamp");
        }
        return (ts);
    }

    /**
     * Determine a valid BD price
     *
     * @param source the entry with data
     * @return a valid bid or Double.NaN if none available
     */
    public static double bidPrice( QuoteModel source ) {
        double price = Double.NaN;
        try {
            if ( source != null ) {
                String fid = Volatilities.priceFieldName( Side.BUY, source );
                // The ls or ps fallback from priceFieldName is rejected, so a non-ready trading
                // quote without tdbd gives NaN.
                if ((fid == "bd" ) ||(fid == "tdbd" ) ){
                    price = source.getValueFor( fid );
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, Volatilities.class, "Volatilities - determine BD price");
        }
        return price;
    }

    /**
     * Determine a valid AK price
     *
     * @param source the entry with data
     * @return a valid ask or Double.NaN if none available
     */
    public static double askPrice( QuoteModel source ) {
        double price = Double.NaN;
        try {
            if ( source != null ) {
                String fid = Volatilities.priceFieldName( Side.SELL, source );
                // As with bidPrice, ls or ps are never returned as an ask.
                if ((fid == "ak" ) ||(fid == "tdak" ) ){
                    price = source.getValueFor( fid );
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, Volatilities.class, "Volatilities - determine AK price");
        }
        return price;
    }

    /**
     * Determine a valid BA price
     *
     * @param source the entry with data
     * @return a valid value or Double.NaN if none available
     */
    public static double midPrice( QuoteModel source ) {
        double price = Double.NaN;
        try {
            double bp = bidPrice( source );
            double ap = askPrice( source );
            if ( ( !Double.isNaN( bp ) ) && ( !Double.isNaN( ap ) ) ) {
                // For example, a bid of 99.0 and an ask of 101.0 give 100.0. If only one side is
                // valid, it is returned unchanged.
                price = ( bp + ap ) / 2;
            }
            else if ( !Double.isNaN( bp ) ) {
                price = bp;
            }
            else if ( !Double.isNaN( ap ) ) {
                price = ap;
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, Volatilities.class, "Volatilities - determine BA price");
        }
        return price;
    }

    /**
     * Determine best name of a valid price
     *
     * @param source the entry with data
     * @return id of best price field, or null
     */
    public static String bidAskId( QuoteModel source ) {
        String id = null;
        try {
            double bp = bidPrice( source );
            double ap = askPrice( source );
            if ( ( !Double.isNaN( bp ) ) && ( !Double.isNaN( ap ) ) ) {
                // AVG marks that both sides were averaged. timestampOf depends on these exact
                // labels.
                id = "AVG";
            }
            else if ( !Double.isNaN( bp ) ) {
                id = "bd";
            }
            else if ( !Double.isNaN( ap ) ) {
                id = "ak";
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, Volatilities.class, "Volatilities - determine BA id");
        }
        return id;
    }

    /**
     * Get valid ST value
     *
     * @param u an initialized underlying quote
     * @return lst traded value or Double.NaN
     */
    public static double stValue( QuoteModel u ) {
        double st = Double.NaN;
        if ( u != null ) {
            // A trading quote uses ps, otherwise st. stFieldName must stay in step with this
            // choice.
            if ( u.isTrading() ) {
                st = u.getValueFor( "ps" );
            }
            else {
                st = u.getValueFor( "st" );
            }
        }
        return st;
    }

    /**
     * Get valid ST name
     *
     * @param u an initialized underlying quote
     * @return lst traded name
     */
    public static String stFieldName( QuoteModel u ) {
        if ( ( u != null ) && ( u.isTrading() ) ) {
            return "ps";
        }
        return "st";
    }

    /**
     * Get valid LS value
     *
     * @param u an initialized underlying quote
     * @return lst traded value or Double.NaN
     */
    public static double lsValue( QuoteModel u ) {
        double st = Double.NaN;
        if ( u != null ) {
            if ( u.isTrading() ) {
                st = u.getValueFor( "ls" );
                // ls falls back to ps only while trading. lsFieldName mirrors this choice.
                if ( !u.isNumber( st ) ){
                    st = u.getValueFor( "ps" );
                }
            }
            else {
                st = u.getValueFor( "st" );
            }
        }
        return st;
    }

        /**
     * Get the name of the LS field
     *
     * @param u an initialized underlying quote
     * @return name of the lst traded field
     */
    public static String lsFieldName( QuoteModel u ) {
        if ( ( u != null ) && ( u.isTrading() ) ) {
            if (u.isNumber( u.getValueFor( "ls" ) ) ) {
                return  "ls";
            }
            return "ps";
        }
        return "st";
    }

    /**
     * Get valid ST value provider
     *
     * @return source
     */
    public static ValueProvider getStPriceSource() {
        return stPriceSource;
    }

    /**
     * Get valid BA value provider
     *
     * @return source
     */
    public static ValueProvider getBaPriceSource() {
        return baPriceSource;
    }

}
