/*
 * Each override only forwards to QuoteData, so behaviour stays the same. QuoteSubscriber uses the
 * setters to fill prices, sizes, timestamps and the ready state, and QuoteDataSource calls release
 * when it replaces or drops an instance. An instance is built from either a Contract or a symbol
 * string.
 */
package algo.datasource;

import CVS.contract.Contract;
import CVS.K.algo.PriceField;
import CVS.K.algo.QuoteSizeField;
import CVS.K.a.data.QuoteData;

// makes the protected setters of the quote data reachable within this package
class SourceQuoteData extends QuoteData {
    public SourceQuoteData( String symbol) {
        super( symbol);
    }
    public SourceQuoteData( Contract contract) {
        super( contract);
    }
    @Override
    protected void release() {
        super.release();
    }
    @Override
    protected void setPrice( PriceField field, double value) {
        super.setPrice( field, value);
    }
    @Override
    protected void setSize( PriceField field, long value) {
        super.setSize( field, value);
    }
    @Override
    protected void setTimestamp( QuoteSizeField field, long value) {
        super.setTimestamp( field, value);
    }
    @Override
    protected void setReady( boolean value) {
        super.setReady( value);
    }
}
