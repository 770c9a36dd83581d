/*
 * Base for one displayed fill. It wraps a FilledOrder with RecapSettings and, at construction,
 * derives a contract name from getTradesAs, a display name from getTitleAs, and a TradeSortKey.
 * Equality and hashing delegate to the wrapped fill, so rows over equal fills are equal.
 * Subclasses provide the TextExportable text.
 */
package CVS.trades.recap2;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.contract.Strategy;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.ContractConverter;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

abstract class TradeRow extends LifecycleObject implements TextExportable {

	protected FilledOrder fill;
	protected RecapSettings context;
	protected String contractName;
	protected String displayName;
	protected TradeSortKey tradeKey;
	
	protected TradeRow(FilledOrder fill, RecapSettings context){
		this.fill=fill;
		this.context=context;
		// contractName is derived first, and for strategies buildContractName itself returns
		// buildDisplayName's result. Both names are fixed here and do not follow later settings
		// changes.
		contractName=buildContractName();
		displayName=buildDisplayName();
		tradeKey=new TradeSortKey(fill.getPrice(), getContractId(),context.getTitleAs());
	}
	@Override
	protected void release() {
		if(isReleased2()) return;
		fill=null;
		context=null;
		contractName=null;
		displayName=null;
		
		tradeKey.release();
		tradeKey=null;
		super.release();
	}

	//----------------------------------------------------------------------------------------
	private String buildContractName(){
		// "Contract" yields the GUI contract name and "Quoted Instrument" its quote text. Any
		// other setting gives strategies the display name and other contracts the full quote text,
		// falling back to the name when that is null or throws.
		Contract contract=fill.getPrice();
		String tradesAs=this.context.getTradesAs();
		 
		
		if(contract!=null){
			
			Contract gui=ContractConverter.toGui(contract);
			if(tradesAs.equals("Contract")){
				return gui.getName();
			}
			else if(tradesAs.equals("Quoted Instrument")){
				return QuoteFormatter.quoteText(gui);
			}
				
			if(gui instanceof  Strategy){
				return buildDisplayName();				
				
			}
			else{
				//fall back to the contract name if there is no trading month representation
				try{
					String mc=QuoteFormatter.fullQuoteText(gui);
					if(mc!=null) return mc;
				}
				catch(Throwable th){
					ErrorReporter.report(th, getClass(), "TradingMonth representation for "+gui);
				}
				return gui.getName();
			}
		}
		else{
			return "Unsupported Contract "+getContractId();
		}
		
	}
	/**
	 * The name of the fill's contract, or the symbol of its price when it has no contract.
	 */
	private String getContractId(){
		// fill.getPrice() is the fill's Contract here; without one, the price symbol string is
		// used instead.
		Contract contract=fill.getPrice();
		if(contract!=null){
			return ContractConverter.toGui(contract).getName();
		}
		return fill.getPriceSymbol();
	}
	public String getContractName(){
		return contractName;
	}
	/**
	 * Only "Contract" yields the plain name; every other title setting yields the quote text.
	 */
	private String buildDisplayName(){
		Contract contract=fill.getPrice();
		String tradesAs=this.context.getTitleAs();
		 
		
		if(contract!=null){
			
			Contract gui=ContractConverter.toGui(contract);
			if(tradesAs.equals("Contract")){
				return gui.getName();
			}
			else{
				return QuoteFormatter.quoteText(gui);				
			}
				
			
		}
		else{ 
			return "Unsupported Contract "+getContractId();
		}
		
	}
	public String getDisplayName(){
		return displayName;
	}
	
	public char getPrecision(){
		
		// The code is recomputed from the fill on each call, not cached. In decimal mode it is
		// replaced by getDecimalPfi's result when PriceCodec knows a unit for it, and otherwise
		// returned unchanged.
		char newPrecision = fill.getTypeCode();

		if(newPrecision==' ') {
			return '4';
		}
		
		//if global DECIMAL, set a pfi; otherwise send back precision as is (regardless if FRACT, PFI or DECIMAL)
		if(PriceConverter.isDecimal()){
			double minValue=PriceCodec.getUnit(newPrecision);
			if(!Double.isNaN(minValue)){
				newPrecision=PriceConverter.getDecimalPfi(newPrecision,minValue);
			}
		}
		return newPrecision;
		
	}
	
	
	public Side getSide(){
		return fill.getSide();
	}
	/**
	 * Returns the fill's getQuantity value, which MergedStrategyLegs weights by getAmount in its
	 * average price.
	 */
	public double getPrice(){
		return fill.getQuantity();
	}
	public double getAmount(){
		// The order quantity is scaled through OrderEntryUtilities using the fill's contract.
		return OrderEntryUtilities.scaleDownQuantity(fill.getPrice(), fill.getOrderQuantity());
		
	}
	public int hashCode(){
		return fill.hashCode();
	}
	public boolean equals(Object other){
		// Once release has nulled the fill, this row compares unequal to everything.
		if(fill==null) return false;
		if(other instanceof TradeRow){
			TradeRow pso=(TradeRow)other;
			return fill.equals(pso.fill);
		}
		
		return false;
	}
	public String toString(){
		return fill.toString();
	}
	
	public String describeFill(){

		// Used by MergedStrategyLegs to describe a trade in its error reports.
		return "FillSeq="+fill.getVenue2()+" "+fill.describe();
	}
	
	public TradeSortKey getKey(){
		return tradeKey;
	}
	
}
