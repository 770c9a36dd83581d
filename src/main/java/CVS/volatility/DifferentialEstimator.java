/*
 * Estimates a contract's bid (BD) or ask (AK) from a reference trading month of the same
 * instrument: the reference's quoted side is shifted by the gap between the two contracts' ST
 * values, which Volatilities.stValue reads from "ps" while trading and "st" otherwise.
 * computePrice and computeGreek follow the same path. Each requests quotes for the instrument's
 * trading months, finds the quote for the contract, and asks findReference for a neighbour whose
 * chosen side is numeric. Each then applies the formula, logs the steps through the DebugContext
 * and describes the legs in the pricing context's SpreadQuote. Once release clears the quote
 * session, both methods return NaN.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;

/**
 * The Differential method of estimating underlying BD and AK prices
 */
class DifferentialEstimator extends LifecycleObject implements PricingMethod {

    /**
     * The quote source
     */
    private QuoteSession source;
    /**
     * Prepare
     *
     * @param source quote source
     */
    public DifferentialEstimator( QuoteSession source ) {
        super();
        // A null session is allowed here; the compute methods then return NaN without touching any
        // quotes.
        this.source = source;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void release() {
        // Makes release idempotent, so a second call does not run the parent release again.
        if ( super.isReleased2() ) {
            return;
        }
        // Clearing the session makes every later computePrice or computeGreek call take the early
        // NaN return.
        source = null;
        super.release();
    }

    /**
     * Name of the method
     *
     * @return method name
     */
    @Override
    public String getName() {
        return "Differential Method";
    }

    /**
     * Compute BD price if possible by using Differential method
     *
     * @param c a contract
     * @param pricingContext the current pricing context
     * @param pricingLog the matter diagnostics
     * @return the computed BD price, double.NaN if no value
     */
    @Override
    public double computePrice( Contract c, PricingContext pricingContext, DebugContext pricingLog ) {
        // Stays NaN unless every input below is found and nonzero.
        double price = Double.NaN; // default

        // The field is read once, so the null check and the request below use the same reference.
        QuoteSession session = source;
        if ( session == null ) {
            return price;
        }

        try {
            // The order of this list matters, because findReference treats lower indexes as the
            // months to try first.
            ObjectList quotes = session.requestQuotes( ServiceLocator.getInstance().getContractsHandler().getTradingMonths( c.getInstrument(), true ) );

            // figure out which entry is the underlying to contract c...
            QuoteModel u = null;
            // Linear scan; the first quote whose underlying equals c wins. If none matches, the
            // method returns NaN and does not write the SpreadQuote.
            for ( int i = 0; i < quotes.size(); i++ ) {
                QuoteModel pd = (QuoteModel)quotes.get( i );
                if ( pd.getUnderlying().equals( c ) ) {
                    u = pd;
                    break;
                }
            }
            if ( u != null ) {
                // find the previous contract
                QuoteModel pu = findReference( quotes.getView(), u, "bd", "bdts" );
                // Without a usable reference, nothing is logged or written and the result stays
                // NaN.
                if ( pu != null ) {
                    // there is a vlaid prev underlying, we can compute BD based upon diff ST values
                    double js1 = Volatilities.stValue( pu );
                    double jb1 = Volatilities.stValue( u );

                    double bd = pu.getValueFor( "bd" );
                    // Here ak is only read for the log line.
                    double ak = pu.getValueFor( "ak" );
                    char priceFormat = c.getPriceSymbol();
                    String q = PriceCodec.formatValue( priceFormat, bd );
                    String rBD = PriceCodec.formatValue( priceFormat, ak );
                    String pu_js = PriceCodec.formatValue( priceFormat, js1 );
                    String jb1_js = PriceCodec.formatValue( priceFormat, jb1 );

                    if ( ( pricingLog != null ) && ( pricingLog.isEnabled() ) ) {
                        pricingLog.log( "       -------------------------" );
                        pricingLog.log( "       " + pu.getUnderlying() + " ST=" + js1 + " BD=" + q + " AK=" + rBD );
                        pricingLog.log( "       -------------------------" );

                    }
                    // An exact zero counts as missing data, so it becomes NaN and blocks the
                    // formula below.
                    if ( Double.compare( jb1, 0 ) == 0 ) {
                        jb1 = Double.NaN;
                    }
                    if ( Double.compare( js1, 0 ) == 0 ) {
                        js1 = Double.NaN;
                    }
                    if ( Double.compare( bd, 0 ) == 0 ) {
                        bd = Double.NaN;
                    }

                    if ( ( !Double.isNaN( jb1 ) )&&( !Double.isNaN( js1 ) )&&( !Double.isNaN( bd ) )   ) {
                        // Example: reference bid 100.25, contract ST 101.00, reference ST 100.50
                        // give 100.25 + 101.00 - 100.50 = 100.75.
                        price = bd + jb1 - js1;
                    }


                    if ( ( pricingLog != null ) && ( pricingLog.isEnabled() ) ) {
                        pricingLog.log( "       Underlying.BD = TradingMonth.BD + Underlying.ST - TradingMonth.ST" );
                        pricingLog.log( "       Underlying.BD = " + q + " + " + jb1_js + " - " + pu_js );
                        // formatPrice prints an empty string when the estimate is NaN.
                        pricingLog.log( "       Underlying.BD = " + pricingLog.formatPrice( price ) );
                        pricingLog.log( "       -------------------------" );

                    }

                    // The context's SpreadQuote is overwritten on each call, even when price is
                    // NaN. Its legs mirror the formula: near is the reference's bid, mid is the
                    // contract's ST and far is the reference's ST.
                    if ( pricingContext != null ) {
                        Contract ru = pu.getUnderlying();
                        SpreadQuote d = pricingContext.getSpreadQuote();
                        d.setInstrument( c );
                        d.setSide( PriceType.BID );
                        d.setPrice( price );
                        d.setNearInstrument( ru );
                        d.setNearSide( PriceType.BID );
                        d.setNearPrice( bd );
                        // The near quantity is the reference's "bdsz" field rounded to a long.
                        d.setNearQuantity( pu.getRoundedLong( "bdsz" ) );
                        d.setEstimationMethod( Sign2.PLUS );
                        d.setMidInstrument( c );
                        d.setMidSide( PriceType.ST );
                        d.setMidPrice( jb1 );
                        d.setFallbackMethod( Sign2.MINUS );
                        d.setFarInstrument( ru );
                        d.setFarSide( PriceType.ST );
                        d.setFarPrice( js1 );
                    }
                }
            }
            quotes.release();
        }
        catch ( Throwable ex ) {
            // If a failure happens after the formula ran, for example while filling the
            // SpreadQuote, the computed price is still returned.
            ErrorReporter.report( ex, this.getClass(), "OPC - underlying Front Month Diff - estimate BD for " + c );
        }

        return price;
    }

    /**
     * Compute AK price if possible by using Differential method
     *
     * @param c a contract
     * @param pricingContext the current pricing context
     * @param pricingLog the matter diagnostics
     * @return the computed AK price, double.NaN if no value
     */
    @Override
    public double computeGreek( Contract c, PricingContext pricingContext, DebugContext pricingLog ) {
        // Same path as computePrice, but on the ask side, using "ak", the "akts" id and "aksz".
        double price = Double.NaN; // default


        QuoteSession session = source;
        if ( session == null ) {
            return price;
        }
        try {
            ObjectList quotes = session.requestQuotes( ServiceLocator.getInstance().getContractsHandler().getTradingMonths( c.getInstrument(), true ) );

            // figure out which entry is the underlying to contract c...
            QuoteModel u = null;
            for ( int i = 0; i < quotes.size(); i++ ) {
                QuoteModel pd = (QuoteModel)quotes.get( i );
                if ( pd.getUnderlying().equals( c ) ) {
                    u = pd;
                    break;
                }
            }
            if ( u != null ) {
                // find the previous contract
                QuoteModel pu = findReference( quotes.getView(), u, "ak", "akts" );
                if ( pu != null ) {
                    // there is a vlaid prev underlying, we can compute AK based upon diff ST values
                    double js1 = Volatilities.stValue( pu );
                    double jb1 = Volatilities.stValue( u );

                    // Here bd is only read for the log line.
                    double bd = pu.getValueFor( "bd" );
                    double ak = pu.getValueFor( "ak" );
                    char priceFormat = c.getPriceSymbol();
                    String q = PriceCodec.formatValue( priceFormat, bd );
                    String rBD = PriceCodec.formatValue( priceFormat, ak );
                    String pu_js = PriceCodec.formatValue( priceFormat, js1 );
                    String jb1_js = PriceCodec.formatValue( priceFormat, jb1 );

                    if ( ( pricingLog != null ) && ( pricingLog.isEnabled() ) ) {
                        pricingLog.log( "       -------------------------" );
                        pricingLog.log( "       " + pu.getUnderlying() + " ST=" + js1 + " BD=" + q + " AK=" + rBD );
                        pricingLog.log( "       -------------------------" );
                    }

                    if ( Double.compare( jb1, 0 ) == 0 ) {
                        jb1 = Double.NaN;
                    }
                    if ( Double.compare( js1, 0 ) == 0 ) {
                        js1 = Double.NaN;
                    }
                    // A zero ask is treated as missing, just as a zero bid is in computePrice.
                    if ( Double.compare( ak, 0 ) == 0 ) {
                        ak = Double.NaN;
                    }
                    if ( ( !Double.isNaN( jb1 ) )&&( !Double.isNaN( js1 ) )&&( !Double.isNaN( ak ) )   ) {
                        // Example: reference ask 100.50, contract ST 101.00, reference ST 100.50
                        // give 100.50 + 101.00 - 100.50 = 101.00.
                        price = ak + jb1 - js1;
                    }


                    if ( ( pricingLog != null ) && ( pricingLog.isEnabled() ) ) {
                        pricingLog.log( "       Underlying.AK = TradingMonth.AK + Underlying.ST - TradingMonth.ST" );
                        pricingLog.log( "       Underlying.AK = " + rBD + " + " + jb1_js + " - " + pu_js );
                        pricingLog.log( "       Underlying.AK = " + pricingLog.formatPrice( price ) );
                        pricingLog.log( "       -------------------------" );
                    }

                    // The legs are filled the same way as in computePrice, with the ask side and
                    // the reference's ask size.
                    if ( pricingContext != null ) {
                        Contract ru = pu.getUnderlying();
                        SpreadQuote d = pricingContext.getSpreadQuote();
                        d.setInstrument( c );
                        d.setSide( PriceType.ASK );
                        d.setPrice( price );
                        d.setNearInstrument( ru );
                        d.setNearSide( PriceType.ASK );
                        d.setNearPrice( ak );
                        d.setNearQuantity( pu.getRoundedLong( "aksz" ) );
                        d.setEstimationMethod( Sign2.PLUS );
                        d.setMidInstrument( c );
                        d.setMidSide( PriceType.ST );
                        d.setMidPrice( jb1 );
                        d.setFallbackMethod( Sign2.MINUS );
                        d.setFarInstrument( ru );
                        d.setFarSide( PriceType.ST );
                        d.setFarPrice( js1 );
                    }
                }
            }
            // Reached only when no exception was thrown above.
            quotes.release();

        }
        catch ( Throwable ex ) {
            // The estimate, if already computed, is still returned after the failure is reported.
            ErrorReporter.report( ex, this.getClass(), "OPC - underlying Front Month Diff - estimate AK for " + c );
        }

        return price;
    }

    /**
     * Determine a valid reference or an underlying quote
     *
     * @param q the entire session data
     * @param u the current entry
     * @param id the field id to use
     * @param tid the id of the timestamp field
     * @return a quote data object to use as reference or null if none available
     */
    private QuoteModel findReference( ObjectListView q, QuoteModel u, String id, String tid ) {
        // Three passes, each stopping at the first hit. First, earlier entries with both a numeric
        // "ls" and a numeric id field. Then earlier entries with only a numeric id field. Then
        // later entries with a numeric id field.
        QuoteModel pu = null;
        try {
            int idx = q.indexOf( u );
            // A quote that is not in the view has no neighbours, so null is returned.
            if ( idx < 0 ) {
                return pu;
            }
            // Example: with entries [M1, M2, M3] and u at index 2, where M2 has a bid but no "ls"
            // and M1 has both, this pass picks M1, not M2.
            for ( int i = idx - 1; i >= 0; i-- ) {
                QuoteModel nu = (QuoteModel)q.get( i );
                if ( nu.isNumber( nu.getValueFor( "ls" ) ) ) {
                    if ( nu.isNumber( nu.getValueFor( id ) ) ) {
                        pu = nu;
                        break;
                    }
                }
            }
            if ( pu == null ) {

                // Reached only if no earlier entry has a numeric "ls"; the nearest earlier entry
                // with the field wins.
                for ( int i = idx - 1; i >= 0; i-- ) {
                    QuoteModel nu = (QuoteModel)q.get( i );
                    if ( nu.isNumber( nu.getValueFor( id ) ) ) {
                        pu = nu;
                        break;
                    }
                }
            }
            if ( pu == null ) {
                // we need to compute from forward...
                for ( int i = idx + 1; i < q.size(); i++ ) {
                    QuoteModel nu = (QuoteModel)q.get( i );
                    if ( nu.isNumber( nu.getValueFor( id ) ) ) {
                        pu = nu;
                        break;
                    }
                }
            }
        }
        catch ( Throwable ex ) {
            // After a failure, the reference found so far, usually null, is returned.
            ErrorReporter.report( ex, this.getClass(), "OPC - underlying Month Diff - determine referrence for " + u.getUnderlying() );
        }
        return pu;
    }

}
