/*
 * Holds three fixed lookup tables that map internal keys to translated text, one each for order
 * book items, table columns and chart series. The tables are filled once, when the class is
 * initialized, from the message bundles. Callers fetch entries through the three static getters.
 */
package CVS.instrument.support;

import CVS.i18n.Messages;

import java.util.HashMap;
import java.util.Map;

/**
 * Translated labels used within this module.
 */
public class InstrumentLabels
{
	/**
	 * The three maps are static and built once, so each translation is fetched from Messages a
	 * single time. Text returned later stays as it was at class initialization.
	 */
	private static final Map<String,String> orderBookLabels = createOrderBookLabels();
	private static final Map<String,String> tableLabels = createTableLabels();
	private static final Map<String,String> chartLabels = createChartLabels();


	private static Map<String,String> createChartLabels()
	{
		Map<String,String> map = new HashMap <>();
		// Keys are matched exactly and are case-sensitive. For example, "Net Position" would find
		// nothing, while "net position" does.
		map.put( "net position", Messages.getMessage( "Charts", "Net Pos" ) );
		map.put( "total position", Messages.getMessage( "Charts", "Total P/L" ) );
		map.put( "open pl", Messages.getMessage( "Charts", "Open P/L" ) );
		return map;
	}

	private static Map<String,String> createTableLabels()
	{
		Map<String,String> map = new HashMap <>();
		map.put( "Last", Messages.getMessage( "TableHeaders", "id_last" ) );
		map.put( "Net Change", Messages.getMessage( "TableHeaders", "id_net_change" ) );
		map.put( "Prior Settle", Messages.getMessage( "TableHeaders", "id_prev_settlement" ) );
		map.put( "High", Messages.getMessage( "TableHeaders", "id_high" ) );
		map.put( "Low", Messages.getMessage( "TableHeaders", "id_low" ) );
		map.put( "Ask", Messages.getMessage( "TableHeaders", "id_ask" ) );
		map.put( "Bid", Messages.getMessage( "TableHeaders", "id_bid" ) );
		map.put( "Volume", Messages.getMessage( "TableHeaders", "Volume" ) );
		return map;
	}

	private static Map<String,String> createOrderBookLabels()
	{
		Map<String,String> map = new HashMap <>();
		map.put( "ask price", Messages.getMessage( "TableHeaders", "id_ask_price" ) );
		map.put( "ask size", Messages.getMessage( "TableHeaders", "id_ask_size" ) );
		map.put( "bid price", Messages.getMessage( "TableHeaders", "id_bid_price" ) );
		map.put( "bid size", Messages.getMessage( "TableHeaders", "id_bid_size" ) );
		// Both order-count columns share one translation, so bid and ask orders show the same
		// header text.
		map.put( "bid orders", Messages.getMessage( "OrderEntry", "Orders" ) );
		map.put( "ask orders", Messages.getMessage( "OrderEntry", "Orders" ) );
		return map;
	}


	/**
	 * Returns the translated order book label.
	 */
	public static String orderBookLabel( String item )
	{
		// HashMap.get returns null for a key that is not in the table, so callers must handle a
		// missing label.
		return orderBookLabels.get( item );
	}
	
	/**
	 * Returns the translated table label.
	 */
	public static String tableLabel( String column )
	{
		// Column keys here are capitalised, such as "Last" and "Net Change", unlike the lower-case
		// keys of the other two tables.
		return tableLabels.get( column );
	}
	
	/**
	 * Returns the translated chart label.
	 */
	public static String chartLabel( String serie )
	{
		return chartLabels.get( serie );
	}
}
