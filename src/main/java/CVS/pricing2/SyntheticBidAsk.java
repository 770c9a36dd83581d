/*
 * Supplies bid and ask values for a contract from a quote snapshot that is fetched again at most
 * once per second. A strategy is quoted through the contract its primary formula resolves to, a
 * formula is quoted directly, and any other contract is quoted as itself, always in TOP_BID_ASK
 * mode. getQuote wraps the current snapshot in a QuoteWrapper on demand, and each refresh releases
 * that wrapper so it is rebuilt around the new snapshot.
 */
package CVS.pricing2;

import CVS.quotes.BidAskMode;
import CVS.quotes.MathSpreadQuote;
import CVS.quotes.QuoteModel;
import CVS.quotes.ResolvedExpression;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FormulaInstrument;
import CVS.contract.Strategy;

public class SyntheticBidAsk extends QuoteProviderComputer
{
    private Contract contract;
    private QuoteModel snapshot;
    /**
     * Built from the snapshot only when getQuote asks for it; null after each refresh and after
     * release.
     */
    private QuoteWrapper quote;
    private QuoteSettings quoteSettings;
    /**
     * Starts at zero, so the first getter call always fetches a snapshot.
     */
    private long lastRefresh;
    
    public SyntheticBidAsk(Contract contract, QuoteSettings settings)
    {
        super(settings);
        
        this.contract = contract;
        
        // A private copy of the settings that this object owns and releases, while the superclass
        // keeps the original passed in.
        this.quoteSettings = new QuoteSettings();
        this.quoteSettings.copySettings(settings);
    }
    
    public void release()
    {
        // Returns early on a second call so the wrapper and the settings copy are not released
        // twice.
        if (isReleased2()) {
            return;
        }

        if (this.quote != null) {
            this.quote.release();
            this.quote = null;
        }
        
        this.snapshot = null;
        this.contract = null;
        
        this.quoteSettings.release();
        
        super.release();
    }
    
    public double getBid()
    {
        refreshSnapshot();
        
        // Reads the "bd" value; NaN while no snapshot exists, for example after a failed fetch.
        return (this.snapshot == null ? Double.NaN : this.snapshot.getValueFor("bd"));
    }
    
    public double getAsk()
    {
        refreshSnapshot();
        
        return (this.snapshot == null ? Double.NaN : this.snapshot.getValueFor("ak"));
    }

    private void refreshSnapshot()
    {
        long now = System.currentTimeMillis();
        // With a refresh at 10000 ms, calls up to 11000 ms reuse the snapshot and a call at 11001
        // ms fetches again.
        if (now - this.lastRefresh > 1000) {
            this.snapshot = createSnapshot();
            
            // The existing wrapper was built around the previous snapshot, so it is released here
            // and getQuote rebuilds it.
            if (this.quote != null) {
                this.quote.release();
                this.quote = null;
            }
            
            // Updated even when the fetch returned null, so a failed fetch is retried only after
            // another second.
            this.lastRefresh = now;
        }
    }
    
    private QuoteModel createSnapshot()
    {
        try {
            QuoteModel data = null;
            
            ContractFactory factory = ContractFactory.getInstance();
            if (factory.isStrategy(this.contract)) {
                Strategy strat = factory.asStrategy(this.contract);
                
                // find the formula from lookup.
                ResolvedExpression expression = ServiceLocator.getInstance().getQuoteHandler().getOptions().getCache().getPrimaryFormula(strat);
                // A strategy without a primary formula, or whose resolved symbol finds no
                // contract, leaves the snapshot null.
                if (expression != null) {
                    String symbol = expression.resolve(strat);
                    
                    FormulaInstrument formula = (FormulaInstrument) factory.findContract(symbol);
                    if (formula != null) {
                        data = getQuote(formula, BidAskMode.TOP_BID_ASK);
                    }
                }
            }
            else if (factory.isFormula(this.contract)) {
                data = getQuote(factory.asFormula(this.contract), BidAskMode.TOP_BID_ASK);
            }
            else {
                data = getQuote(this.contract, BidAskMode.TOP_BID_ASK);
            }
            
            return data;
        }
        catch (Throwable exception) {
            // Any failure is reported and yields a null snapshot, so getBid and getAsk return NaN
            // until a later refresh succeeds.
            ErrorReporter.report(exception, getClass(), "SYNTH-CMP: create snapshot");
        }
        return null;
    }
    
    public Describable getQuote()
    {
        refreshSnapshot();
        
        // The snapshot must be a MathSpreadQuote here; any other QuoteModel type makes the cast
        // throw. Returns null while there is no snapshot.
        if (this.quote == null && this.snapshot != null) {
            this.quote = new QuoteWrapper((MathSpreadQuote) this.snapshot);
        }
        return this.quote;
    }
}
