/*
 * Builds a security for a contract2 contract from a data source, root symbol, reference, type
 * code, precision and currency. Every other Security field gets a fixed default, and the data
 * source is kept so that Contract.getSource can read it back.
 */
package CVS.contract2;

import CVS.contract.BookTypeSet;
import CVS.contract.Money;
import CVS.contract.NamedCurrency;
import CVS.contract.QuoteMode;
import CVS.contract.Security;

public class ContractInstrument extends Security {

	private DataSource2 source;
	
	public ContractInstrument(DataSource2 source, 
							  String root,
							  String currentRef,
							  char instrumentType,
							  double spreadPrecision,
							  Money currency)
	{
		// The root fills all three names and the category, exchange and sub-identifier. currentRef
		// fills two chart ids, beside a fixed third. The type code and the precision each fill
		// three slots. Feeds are realtime quotes and no trades, there are two price decimals, and
		// the source's code string is passed down as the source.
		this(root, root, root,
			  currentRef, currentRef, "XL", root, root, root,
			  instrumentType, instrumentType, instrumentType,
			  spreadPrecision, spreadPrecision, spreadPrecision,
			  QuoteMode.REALTIME, QuoteMode.NONE, 0, false, false,
			  BookTypeSet.DEFAULT_TYPES, (byte)2, source.getCode(),
			  currency, currency, 0, null, null);
			
		// This is set only after the chained constructor returns, so the field is still null while
		// the superclass constructor runs.
		this.source = source ;
	}

	@Override
	public Object clone() {
		return new ContractInstrument(source, getNameLong(), getNameShort(), getRateCode(), getRateValue(),
				getPrice());
	}
	
	protected ContractInstrument(String nameDefault,
								 String nameLong,
								 String nameShort,
								 String idChartDefault,
								 String idChartShort,
								 String idChartLong,
								 String categoryCode, 
								 String exchangeCode, 
								 String subIdenfier, 
								 char priceCode,
								 char rateCode,
								 char volumeCode,
								 double unitValue,
								 double rateValue,
								 double volumeValue,
			    QuoteMode quoteFeed,
			    QuoteMode tradeFeed,
				 long lastTradeDate,
				 boolean isGrade,
				 boolean isPortfolio,
				 BookTypeSet booktypes,
				 byte priceDecimal,
				 String source,
				 Money unitCurrency,
				 Money tickCurrency,
				 long lastModified,
				 String productName,
				 NamedCurrency valueCurrency)
	{
		super(nameDefault,
				nameLong,
				nameShort,
				idChartDefault,
				idChartShort,
				idChartLong,
				categoryCode, 
				exchangeCode, 
				subIdenfier, 
				priceCode,
				rateCode,
				volumeCode,
				unitValue,
				rateValue,
				volumeValue,
			    quoteFeed,
			    tradeFeed,
				 lastTradeDate,
				 isGrade,
				 isPortfolio,
				 booktypes,
				 priceDecimal,
				 source,
				 unitCurrency,
				 tickCurrency,
				 lastModified,
				 productName,
				 valueCurrency, null);
	}
	public DataSource2 getDataSource()
	{
		return this.source;
	}
}
