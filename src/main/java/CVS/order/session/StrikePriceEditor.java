/*
 * Steps an option price field through the distinct strike prices of its contract's option chain.
 * setContract clears the strikes and sets pendingRefresh. The next increaseValue or decreaseValue
 * then runs a LoadStrikesTask, which loads and sorts the strikes through initComponents and
 * stopRepeaters, then steps via superIncreaseValue or superDecreaseValue. The increment and
 * decrement overrides move to the neighbouring strike, start from the strike nearest the
 * underlying price when there is no value, and fall back to the base step outside the strike
 * range.
 */
package CVS.order.session;

import CVS.quotes.BidAskMode;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.InstrumentHolder;
import CVS.contract.OptionContract;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;
import CVS.contract.PriceEditor;
import CVS.ComponentsV2.watermark.Overlay;
import CVS.ComponentsV2.watermark.Watermarks;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Price editor that steps through the strike prices of the option chain of its
 * contract. After the contract changes, the strikes are loaded in the background,
 * with a loading overlay, the next time the value is stepped.
 */
public class StrikePriceEditor extends PriceEditor  {

    private StrikeComparator sorter;
    private Contract contract = null;

    /**
     * Distinct strike prices as Double, sorted ascending by StrikeComparator once loaded.
     */
    private ObjectList strikes ;
    
    private boolean flag;
    /**
     * Set when a non-null contract is taken, and cleared by initComponents after it loads.
     */
    private boolean pendingRefresh = false;
    
    /**
     * Overlay that LoadStrikesTask shows while the strikes load.
     */
    Overlay loadingLabel;
    
    public StrikePriceEditor(String fieldLabel) {
        super(fieldLabel);
        strikes = new ObjectList();
        sorter = new StrikeComparator(this);
        loadingLabel = Watermarks.createTextWithColor(Messages.getMessage("General", "loading_message"), getForeground());
    }

	@Override
	public void destroy() {

		if(canClose()) return;

        strikes.release();
		
		contract = null;
				
		super.destroy();
	}

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract cp) {
    	// An equal contract returns early, so the loaded strikes and the pending flag stay as they
    	// are.
    	if(contract != null &&  contract.equals(cp) ){
            return;
        }
    	
        strikes.clear();

        contract = cp;
        // A null contract leaves the strikes empty and sets no refresh, so nothing is loaded for
        // it.
        if (cp == null) {
            setPriceCode(' ');
            return;
        }
        char c = ' ';
        
        // Without an instrument the price code stays a blank space.
        if (cp.getInstrument() != null)
            c = cp.getInstrument().getPriceCode();
        
        setPriceCode(c);
        pendingRefresh = true;
    }
 	 
    /**
     * Loads the strikes if the contract changed since the last load.
     */
    final synchronized void initComponents() {
        // Loads only when a refresh is pending. The flag is cleared either way, so a failed load
        // is not retried until the next setContract.
        if(pendingRefresh) stopRepeaters();
        pendingRefresh = false;
    }

 
    /**
     * Loads the strikes of the current contract's option chain into strikes and sorts them. It
     * returns early, leaving strikes empty, when a chain lookup yields nothing.
     */
    private void stopRepeaters() {
        if(contract==null) return;
        
        try {
            OptionChainCache cache = ServiceLocator.getInstance().getContractsHandler().getPerpetualMapper();
            ObjectListView list = null;
            // For an option, the chain is found through its underlying and settlement. For a
            // booked contract, it is found through the cache's chain entry for the contract
            // itself.
            if (contract instanceof OptionContract) {
                Contract underlying = ((OptionContract) contract).getContract2();
                if (underlying == null)
                    return;
               
                OptionContract newSC = new OptionContract((InstrumentHolder) underlying, ((OptionContract) contract).getSettlement(), null, 0L);
                list = cache.getOptionSet((Contract) newSC);
            } else if (contract instanceof BookedContract) {
                OrderCodeEntry data = cache.getChainOf(this.contract);
                
                if(data==null)
                	return;
                
                OptionContract newSC = new OptionContract((InstrumentHolder) contract, data.getDetails(), null, 0L);
                list = cache.getOptionSet((Contract) newSC);
            }
            if (list == null || list.size()==0)
                return;

            ContractDetails details;
            double doubleStrike;
            // Tracks strikes already added. A strike listed for both a call and a put is kept
            // once, and other option types are skipped.
            HashSet keysHash = new HashSet();
            Iterator itr = list.iterator();

            while (itr.hasNext()) {
                details = (ContractDetails) itr.next();
                doubleStrike = details.getPrice();
                if (details.getOptionType() == OptionType.C  && !keysHash.contains(doubleStrike)) {
                    keysHash.add(doubleStrike);
                    strikes.add(doubleStrike);
                }
                if (details.getOptionType() == OptionType.P && !keysHash.contains(doubleStrike)) {
                    keysHash.add(doubleStrike);
                    strikes.add(doubleStrike);
                }
            }

          
            // The sort runs after the loop, so the nearest-strike search and the stepping can scan
            // strikes in ascending order.
            Sorter.sort(strikes,sorter);
        } catch (Exception t) {
            ErrorReporter.report(t,getClass(),"StrikePriceEditor - requestStrikes for contract: "+contract);

        }
    }
 
   
    /**
     * Uses the "ls" value when the quote is trading and "st" otherwise, then falls back to "ps"
     * when that is not a number. It returns NaN when there is no quote.
     */
    private double getUnderlyingPrice(Contract cp) {

        double underlyingPrice = Double.NaN;
        var handler = ServiceLocator.getInstance().getQuoteHandler();
      
        QuoteModel quote = handler.findQuote(cp, BidAskMode.NO_BID_ASK);

        if (quote != null) {
            if (quote.isTrading())
                underlyingPrice = quote.getValueFor("ls");
            else
                underlyingPrice = quote.getValueFor("st");

            if (!quote.isNumber(underlyingPrice)) {
                underlyingPrice = quote.getValueFor("ps");
            }

        }

        return underlyingPrice;
    }
    

    private double findNearestStrike(ObjectList allStrikes, Contract cp) {
        if(strikes == null || strikes.size()==0) 
            return Double.NaN;
        int idx = -1;
     
        // An option is priced through its underlying contract; any other contract is priced
        // directly.
        double underlyingPrice = getUnderlyingPrice(cp instanceof OptionContract ? ((OptionContract) cp).getContract2() : cp);

        if (!Double.isNaN(underlyingPrice))   {
            for(int i=0;i<strikes.size();i++){
                double strike = (Double) strikes.get(i);
                // The search stops at the first strike at or above the price and steps back one
                // when the lower strike is strictly closer. For strikes 90, 100, 110: a price of
                // 97 gives 100 (7 vs 3), 93 gives 90 (3 vs 7), and 95 ties to 100.
                if (strike >= underlyingPrice) {
                    idx = i;
                    if (i > 0) {
                        double fronthalf = underlyingPrice - ((Double) strikes.get(i - 1)).doubleValue();
                        double backhalf = ((Double) strikes.get(i)).doubleValue() - underlyingPrice;
                        if (Double.compare(fronthalf, backhalf) < 0) {
                            idx--;
                        }
                    }

                    break;
                }
                
            }
        }
        // With a NaN price or a price above every strike, the middle strike is used. Three strikes
        // give index 1, and four give index 2.
        if(idx<0){
            idx = strikes.size() / 2;

        }
      
        return ((Double) strikes.get(idx)).doubleValue();
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void increaseValue() {
       
        // Pending strikes are loaded in the background first; the task then steps the value once
        // loading completes.
        if(pendingRefresh){
            new LoadStrikesTask(this,true).runWorkOnThread(); 
        }else {
            initComponents();
            super.increaseValue();
        }

    }

    @Override
    public void decreaseValue() {
        if(pendingRefresh){
            new LoadStrikesTask(this,false).runWorkOnThread(); 
        }else {
            initComponents();
            super.decreaseValue();
        }
   
    }
    
    @Override
    protected double increment(double value) {
        // An empty value starts at the strike nearest the underlying price. It stays NaN when no
        // strikes are loaded.
        if (Double.isNaN(value)) {
            double firstStrike = findNearestStrike(strikes,contract);
            return !Double.isNaN(firstStrike) ? firstStrike  : Double.NaN;
        }
        
        // Returns the first strike above the value: with strikes 90, 100, 110, 95 steps to 100. At
        // or beyond 110, the base increment applies.
        if(strikes.size()>0 && value < ((Double)strikes.last()).doubleValue()){
            for(int i=0;i<strikes.size();i++)
                if(value < ((Double)strikes.get(i)).doubleValue()){
                    return ((Double)strikes.get(i)).doubleValue();
                }
        }
        
        return super.increment(value);
    }

    @Override
    protected double decrement(double value) {
        
        if (Double.isNaN(value)) {
            double lastStrike = findNearestStrike(strikes,contract);
                         
            return !Double.isNaN(lastStrike) ? lastStrike  : Double.NaN;
        }

        // Scans down for the first strike below the value: with strikes 90, 100, 110, 105 steps to
        // 100. At or below 90, the base decrement applies.
        if(strikes.size()>0 && value > ((Double)strikes.first()).doubleValue()){
            for(int i=strikes.size()-1;i>=0;i--){
                if( value > ((Double)strikes.get(i)).doubleValue()){
                    return ((Double)strikes.get(i)).doubleValue();
                }
            }
        }
        
        return super.decrement(value);
    }

    // Steps the value up without loading the strikes first.
    void superIncreaseValue() {
        super.increaseValue();
    }

    // Steps the value down without loading the strikes first.
    void superDecreaseValue() {
        super.decreaseValue();
    }
	
}
