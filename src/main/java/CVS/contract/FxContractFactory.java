/*
 * Static helpers that turn FxContract objects into two string forms and back: GUI text
 * "FX.SYMBOL.EXCHANGE" with the exchange last, and SRV text "FX.EXCHANGE.SYMBOL" with the exchange
 * first. Parsing resolves the Security through the ExchangeRegistry singleton, searching either
 * within a named exchange or by one combined id. Formatting adds the exchange only when the
 * instrument's isDirty flag is set and its short code names a registered exchange. Failures are
 * passed to ErrorReporter, and the method then returns null, or the input for toExplicit and
 * toImplicit.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**
* Builds FX contract objects -- stores and parses string representations of
* the objects in various formats.
*
*/
public class FxContractFactory extends LifecycleObject
{
// ------------------------------------------------------------
// constructors
// ------------------------------------------------------------
  private FxContractFactory()
  {
  }   /* ctor */

// ------------------------------------------------------------
// public interface
// ------------------------------------------------------------
  public static FxContract fromContract(Security product)
  {
    // Builds a contract only when the product's short code names a registered exchange, otherwise
    // returns null. Any throw, such as from a null product, is reported and also yields null.
    try
    {
      ExchangeRegistry registry = ExchangeRegistry.getInstance();
      ElectronicExchange exchange = registry.getExchange(product.getShortCode());
      if (exchange == null)
        return null;
      else
        return new FxContract(product);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FxContractFactory.class, "build FX contract for: " + product);
      return null;
    }
  }   /* fromContract */

  public static FxContract parseGui(String identifier)
  {
    try
    {
      if (identifier == null)
        return null;
      // Uppercasing makes the prefix test case-insensitive, so every registry lookup below uses
      // uppercase symbol and exchange text.
      identifier = identifier.toUpperCase();
      if (!identifier.startsWith("FX."))
        return null;
      identifier = identifier.substring(3); // after FX
      String code = null;
      // The split is at the last dot, so "fx.a.b.xyz" gives code "XYZ" and identifier "A.B". A dot
      // in first place gives offset 0, which is not taken as a code.
      int offset = identifier.lastIndexOf('.');
      if (offset > 0)
      {
        code = identifier.substring(offset + 1);
        identifier = identifier.substring(0, offset);
      }
      Security product = null;
      ExchangeRegistry registry = ExchangeRegistry.getInstance();
      ElectronicExchange exchange = ((code != null)
                                     ? registry.getExchange(code)
                                     : null);
      // A code that names a registered exchange limits the search to that exchange. Otherwise the
      // text is rejoined and looked up registry-wide, so an unknown code is treated as part of the
      // id.
      if (exchange != null)
        product = registry.findContractIn(exchange, identifier);
      else
        product = registry.findContract((code != null) ? identifier + "." + code : identifier);
      return (product == null) ? null : new FxContract(product);
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, FxContractFactory.class, "parse GUI string: " + identifier);
      return null;
    }
  }   /* parseGui */

  public static String toGuiString(FxContract product)
  {
    if (product == null)
      return null;
    StringBuffer result = new StringBuffer();

    result.append("FX.");

    Security contract = product.getInstrument();
    result.append(contract.getSymbol());
    // The exchange suffix is added only for a dirty instrument whose short code resolves. It uses
    // the exchange's name, in the last position that parseGui expects.
    if (contract.isDirty())
    {
      String basking = contract.getShortCode();
      ExchangeRegistry registry = ExchangeRegistry.getInstance();
      ElectronicExchange category = registry.getExchange(basking);
      if (category != null)
      {
        result.append('.');
        result.append(category.getName());
      }
    }
    return result.toString();
  }   /* toGUIString */

  public static boolean isGuiFxString(String s)
  {
    // The test is case-sensitive, so "fx.abc" is rejected here although parseGui would accept it.
    // When the feature is enabled, a null argument throws NullPointerException at length().
    if (!CVS.FeatureGate.isFxFeatureEnabled())
      return false;
    else if (s.length() < 4)
      return false; // can't be at least FX.x
    else if ((s.charAt(0) != 'F') ||
             (s.charAt(1) != 'X') ||
             (s.charAt(2) != '.') ||
             (Character.isDigit(s.charAt(3))))
      return false; // character pattern wrong
    else
      return true;
  }   /* isGuiFxString */

	public static FxContract parseSrv(String identifier)
	{
		try
		{
			if (identifier == null)
				return null;
			identifier = identifier.toUpperCase();
			if (!identifier.startsWith("FX."))
				return null;
			identifier = identifier.substring(3); // after FX
			String code = null;
			
			// Unlike parseGui, this splits at the first dot: "FX.XYZ.A.B" gives code "XYZ" and
			// identifier "A.B". The fallback lookup rejoins them in the same code-first order.
			int offset = identifier.indexOf('.');
			if (offset > 0)
			{
				code = identifier.substring(0, offset);
				identifier = identifier.substring(offset + 1);
			}
			Security product = null;
			ExchangeRegistry registry = ExchangeRegistry.getInstance();
			ElectronicExchange exchange =
					((code != null)
                   ? registry.getExchange(code)
                   : null);
			if (exchange != null)
				product = registry.findContractIn(exchange, identifier);
			else
				product = registry.findContract((code != null) ? code + "." + identifier : identifier);
			return (product == null) ? null : new FxContract(product);
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, FxContractFactory.class, "parse SRV string: " + identifier);
			return null;
		}
	}   /* parseSrv */

	public static String toSrvString(FxContract product)
	{
		if (product == null)
			return null;
		StringBuffer result = new StringBuffer();

		result.append("FX.");

		Security contract = product.getInstrument();
    // SRV form puts the resolved exchange name and a dot before the symbol, the order parseSrv
    // reads back.
    if (contract.isDirty())
    {
      String basking = contract.getShortCode();
      ExchangeRegistry registry = ExchangeRegistry.getInstance();
      ElectronicExchange category = registry.getExchange(basking);
      if (category != null)
      {
        result.append(category.getName());
        result.append('.');
      }
    }
		result.append(contract.getSymbol());
		return result.toString();
	}   /* toSrvString */

	/**
	* Indicates whether the given string is either GUI or SRV format.
	*/
	public static boolean isFxPrefixed(String s)
	{
		// This performs the same check as isGuiFxString, so it confirms only the shared "FX."
		// prefix and cannot tell GUI text from SRV text.
		if (!CVS.FeatureGate.isFxFeatureEnabled())
			return false;
		else if (s.length() < 4)
			return false; // can't be at least FX.x
		else if ((s.charAt(0) != 'F') ||
				(s.charAt(1) != 'X') ||
				(s.charAt(2) != '.') ||
				(Character.isDigit(s.charAt(3))))
			return false; // character pattern wrong
		else
			return true;
	}   /* isFxPrefixed */
	
	//
	// interface methods
	//
	public static boolean isFxFormat(String s)
	{
		return isFxPrefixed(s);
	}
	
    public static FxContract parseSrvText(String s)
	{
		return parseSrv(s);
	}
	
	public static String toSrvText(FxContract product)
	{
		return toSrvString(product);
	}
	
    public static boolean sameContract(FxContract f1, FxContract f2)
    {
        // Two nulls count as the same contract; otherwise FxContract.equals decides.
        if (f1 == null && f2 == null)
        {
            return true;
        }
        else if (f1 == null || f2 == null)
        {
            return false;
        }
        else
        {
            return f1.equals(f2);
        }
    }
	
	/**
	* Converts to explicit exchange contract.
	*/
	public static FxContract toExplicit(FxContract product)
	{
		Security contract = product.getInstrument();
		// An instrument that is already dirty is returned unchanged.
		if (contract.isDirty()) // Determine if contract belongs to the exchange
			return product;
		else
		{
			try
			{
					// The result is whatever parseGui makes of name plus "." plus short code. That
					// is null if the text lacks the "FX." prefix or no contract matches; only a
					// throw returns the input.
					String toParse = product.getName() + "." + contract.getShortCode();
				return FxContractFactory.parseGui(toParse);
			}
			catch (Throwable exp)
			{
				ErrorReporter.report(exp, ContractConverter.class, "to explicit exchange contract");
				return  product;
			}
		}
	}
	
	/**
	* Remove the explicit exchange mapping and return implicit contract.
	*/
	public static FxContract toImplicit(FxContract product)
	{
		Security contract = product.getInstrument();
		if (!contract.isDirty())
			return product;
		else
		{
			try
			{
				String toParse = product.getName();
				// This removes the short code and its dot from the end of the name:
				// "FX.EURUSD.ABC" with code "ABC" gives 13 - 3 - 1 = 9 characters, "FX.EURUSD". A
				// name too short makes substring throw, which returns the input.
				toParse = toParse.substring(0, toParse.length()
							- contract.getShortCode().length() - 1);
				return FxContractFactory.parseGui(toParse);
			}
			catch (Throwable exp)
			{
				ErrorReporter.report(exp, ContractConverter.class, "to implicit exchange contract");
				return  product;
			}
		}
	}
	
	public static boolean isExplicit(FxContract product)
	{
		return product.getInstrument().isDirty(); // Determine if contract belongs to the exchange
	}
	
	public static boolean isCanonical(FxContract product)
	{
		Security contract = product.getInstrument();
		// The result is true only for a dirty instrument whose bare-symbol, registry-wide lookup
		// finds a contract with the same short code.
		if (!contract.isDirty()) // no exchange mapping ...
			return false;
		else
		{
			// compare to the default contract for the same symbol
			Security compare = ExchangeRegistry.getInstance().findContract(contract.getSymbol());
			if (compare == null)
				return false;
			else
				return compare.getShortCode().equals(contract.getShortCode());
		}
	}
}		/* end of class FxContractFactory */
