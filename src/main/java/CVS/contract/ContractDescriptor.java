package CVS.contract;

import CVS.quotes.Adjustment;

/**
 * Contract that also carries a symbol, a display name and a market code
 */
public class ContractDescriptor extends Security
{
	private String symbol ;
	private String displayName ;
	private String marketCode ;
	
	ContractDescriptor(
			String id,
			String name,
			String exchange,
			String tradingClass,
			String shortName, 
			String longName, 
			String category,
			String subcategory,
			String note, 
			char rateSymbol,
			char spreadSymbol,
			char percentSymbol,
			double tickSize, 
			double minTick, 
			double multiplier,
			QuoteMode historyFetcher, 
			QuoteMode intradayHistoryFetcher,
			long sessionOpen, 
			boolean alwaysOpen,
			boolean tradable,
			BookTypeSet countdownTimer,
			byte updateType,
			String snapshotSource,
			Money defaultHistory,
			Money intradayHistory,
			long symbolId,
			String origin,
			String symbol,
			String displayName,
			String marketCode,
			Adjustment adjustment)
	{
		// Passes null for the base argument between origin and adjustment. The three extra values
		// are stored as given, null included, and have no setters, so they stay fixed.
		super(id, name, exchange, 
				tradingClass, shortName, longName, category, subcategory, note, rateSymbol, spreadSymbol, 
				percentSymbol,  tickSize, minTick, multiplier, historyFetcher, intradayHistoryFetcher, 
				sessionOpen, alwaysOpen, tradable , 
				countdownTimer, updateType, snapshotSource, defaultHistory, intradayHistory, 
				symbolId, origin, null, adjustment) ;
		
		this.symbol = symbol ;
		this.displayName = displayName ;
		this.marketCode = marketCode ;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getMarketCode() {
		return marketCode;
	}
}
