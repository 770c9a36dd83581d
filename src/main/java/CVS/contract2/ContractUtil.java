/*
 * Converts between contract strings of the form ROOT.CODE and contract2 contracts for the XSG and
 * XEK sources. Parsing upper-cases the text, strips the source suffix and wraps an instrument that
 * is shared per symbol. Parse results are cached by the exact input, and toGUISideStr turns a
 * contract back into ROOT.CODE. Failures are reported through ErrorReporter instead of thrown.
 */
package CVS.contract2;

import CVS.contract.ValueCache;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.NamedSymbolCache;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;

public class ContractUtil {
	private ContractUtil()
	{
	}

	private static ValueCache dataSourceCache = null;
	
	private static NamedSymbolCache instrumentCache = null;

	public static Contract fromGUISideStr(String str) 
	{
		if(dataSourceCache == null)
			dataSourceCache = new ValueCache();
		
		Contract result = (Contract)dataSourceCache.get(str);
		
		if(result == null)
		{
			try
			{
				result = findContract(str);
			}
			catch(Throwable t)
			{
				ErrorReporter.report(t, ContractUtil.class,
						"fromGUISideStrToContract : " +
								(str == null ? "null" : str));
			}
			// Keyed by the input as given, so es.xsg and ES.XSG get separate entries, though both
			// contracts share the ES.XSG instrument.
			dataSourceCache.put(str, result);
		}	
		return result;
	}

	public static String toGUISideStr(Contract contract)
	{
		String result = null;
		
		try
		{
			if(contract == null)
				return null;
			result = contractToStr(contract);
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, ContractUtil.class, "fromContractToGUISideStr");
		}
			return result;
	}

	private static boolean matchesSource(DataSource2 source, String str)
	{
		String sourceStr = source.getCode();

		if(!str.endsWith(sourceStr))
			return false;

		// This is the index just before the code. For XSG alone it is -1, so the string is
		// rejected; for A.XSG it is 1 and must hold a dot. An input of .XSG passes and gives an
		// empty root.
		int pos = str.length() - sourceStr.length() - 1;

		if(pos < 0)
			return false;

		if(str.charAt(pos) != '.')
			return false;

		return true;
	}

	/**
	 * Unlike parsing, this check does not upper-case, so es.xsg returns false even though
	 * fromGUISideStr parses it.
	 */
	public static boolean isSupported(String contractStr)
	{
		if(matchesSource(DataSource2.XSG, contractStr))
			return true;

		if(matchesSource(DataSource2.XEK, contractStr))
			return true;

		return false;
	}

	public static String toDisplayStr(Contract contract)
	{
		return toGUISideStr(contract);
	}

	public static String toShortStr(Contract contract)
	{
		return toDisplayStr(contract);
	}

	/**
	 * One instrument per ROOT.CODE symbol, created on first request with price code '2', the unit
	 * PriceCodec gives for it and a currency of 1.0 USD. The symbol serves as both root and
	 * reference.
	 */
	private static ContractInstrument getInstrument(DataSource2 source, String root)
	{
		if(instrumentCache == null)
			instrumentCache = new NamedSymbolCache();

		String symbol = root + "." +  source.getCode();
		
		ContractInstrument result = (ContractInstrument)instrumentCache.getSymbol(symbol);

		if(result == null) 
		{
			char pricePrecision = '2';
			double unitValue = PriceCodec.getUnit(pricePrecision);
			Money gbp = new Money(CurrencyCode.USD, 1.0);
			
			result = new ContractInstrument(source, symbol, symbol, pricePrecision, unitValue, gbp);

			instrumentCache.putSymbol(symbol, result);
		}
		
		return result;
	}

	private static Contract findContract(String contractStr)
	{
		// XSG is tried first; the two codes end in different letters, so at most one suffix can
		// match.
		Contract result = parseContract(DataSource2.XSG, contractStr);
		
		if(result == null)
			result = parseContract(DataSource2.XEK, contractStr);
		
		return result;
	}

	private static Contract parseContract(DataSource2 source, String str)
	{
		Contract result = null;
		
		String contractStrUP = str.toUpperCase();
		if(matchesSource(source, contractStrUP))
		{
			String rightPart = "." + source.getCode();
			
			// For example, es.xsg becomes ES.XSG, the four-character .XSG is cut off, and ES is
			// the root.
			String left = contractStrUP.substring(0, contractStrUP.length() - rightPart.length());
			
			result = new Contract(getInstrument(source, left), left);
		}  
		return result;
	}

	private static String contractToStr(Contract contract)
	{
		return contract.getRoot() + "." + contract.getSource().getCode();
	}

	public static boolean isPerpetual(Contract contract)
	{
		boolean result = false;

		// True when the first hyphen sits past position 0 and a digit comes just before it. ES1-X
		// counts; ES-1 and -1 do not, and only the first hyphen is checked.
		String root = contract.getRoot();

		int pos = root.indexOf('-');

		if(pos > 0)
			result = Character.isDigit(root.charAt(pos -1));
		else
			result = false;

		return result;
	}

	public static Contract toPerpetualContract(Contract contract)
	{
		try
		{
			// Returns the same contract when it is perpetual and null otherwise. A null contract
			// throws inside isPerpetual, which is reported and also gives null.
			if(!ContractUtil.isPerpetual(contract))
				return null;
			return contract ;
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, ContractUtil.class, "toPerpetualContract");
		}
		return null;
	}

	public static boolean isExpiring(Contract contract)
	{
		return false;
	}

	public static Contract toNonPerpetualContract(Contract contract)
	{
		try
		{
			if(ContractUtil.isPerpetual(contract))
				return null;

			return contract ;
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, ContractUtil.class, "toNonPerpetualContract:" + contract);
		}
		return null;
	}

	public static boolean isSpread(Contract contract)
	{
		return false;
	}

	public static Contract toSpreadContract(Contract contract)
	{
		return null;
	}

	/**
	 * Comes down to equals with null handling: the same reference, or both null, gives true, and
	 * one null gives false.
	 */
	public static boolean equalsIgnoringSession(Contract f1, Contract f2)
	{
		try
		{
			if(f1 == f2)
				return true;
			if(f1 == null || f2 == null)
				return false;
			if(!f1.equals(f2))
				return false;
 
			return true;
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, ContractUtil.class, "equals ignoring session");
		}
		return false;
	}

	public static Contract withSessionCode(Contract contract, byte sessionCode)
	{
		return null;
	}

	public static Contract toFuturesContract(Contract contract)
	{
		return null;
	}

	public static boolean isOption(Contract contract)
	{
		return false;
	}

	public static Contract toOptionContract(Contract contract)
	{
		return null;
	}

	public static boolean isFuture(Contract contract)
	{
		return false;
	}
}
