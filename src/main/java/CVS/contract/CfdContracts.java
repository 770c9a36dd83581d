/*
 * Static helpers that convert CFD contracts to and from two text forms, both prefixed "CFD.". The
 * GUI form puts the exchange name after the symbol ("CFD.SYM.EXCH"); the server form puts it
 * before ("CFD.EXCH.SYM"). Parsing resolves names through CfdRegistry and builds a new
 * CfdContract. Formatting adds the exchange only when the product's isDirty() is true and the
 * registry knows an exchange for its short code. Failures are reported to ErrorReporter and give
 * null, and the explicit/implicit helpers switch form by rebuilding a GUI string and parsing it
 * again.
 */
package CVS.contract;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

public class CfdContracts extends LifecycleObject
{

  private CfdContracts() {}

  /**
   * Yields a contract only when the registry has an exchange for the product's short code; a null
   * product throws inside the try and gives null after reporting.
   */
  public static CfdContract fromContract(Security product) {
    try {
      CfdExchange exchange = CfdRegistry.getInstance().getExchange(product.getShortCode());
      if (exchange == null)
        return null;
      return new CfdContract(product);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, CfdContracts.class, "build CFD contract for: " + product);
    }
    return null;
  }

  public static CfdContract parseGuiString(String str) {
    CfdContract contract = null;
    try {
      if (str == null)
        return null;
      // Input is upper-cased first, so "cfd.abc" parses; on failure the reported string is the
      // partly trimmed one.
      str = str.toUpperCase();
      if (!str.startsWith("CFD."))
        return null;
      str = str.substring(4);

      String exchangeName = null;
      // The last dot splits exchange from symbol: "CFD.A.B.X" gives symbol "A.B" on exchange "X".
      // An unknown exchange name falls back to a plain symbol lookup of the part before it, not of
      // the whole text.
      int index = str.lastIndexOf('.');
      if (index > 0) {
        exchangeName = str.substring(index + 1);
        str = str.substring(0, index);
      }
      CfdRegistry registry = CfdRegistry.getInstance();
      CfdExchange exchange = (exchangeName != null) ? registry.getExchange(exchangeName) : null;
      Security product = null;
      if (exchange != null)
        product = registry.getSymbolOnExchange(exchange, str);
      else
        product = registry.getSymbol(str);
      if (product == null)
        return null;
      else
        contract = new CfdContract(product);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, CfdContracts.class, "parse GUI string: " + str);
    }
    return contract;
  }

  public static String toGuiString(CfdContract contract) {
    String str = null;
    try {
      if (contract == null)
        return null;
      StringBuffer sb = new StringBuffer();
      sb.append("CFD.");

      // Symbol first, then '.' and the exchange name, matching parseGuiString's last-dot split.
      Security product = contract.getInstrument();
      sb.append(product.getSymbolCode());
      if (product.isDirty()) {
        String code = product.getShortCode();
        CfdExchange exchange = CfdRegistry.getInstance().getExchange(code);
        if (exchange != null) {
          sb.append('.');
          sb.append(exchange.getName());
        }
      }
      str = sb.toString();
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, CfdContracts.class, "build GUI string");
    }
    return str;
  }

  public static boolean isGuiString(String str) {
    // Returns false whenever FeatureGate.alwaysTrueAI() does. The prefix test is case-sensitive,
    // unlike parseGuiString: "cfd.ABC" is rejected here but parsed there, and "CFD.7X" is rejected
    // because its fifth character is a digit.
    if (!FeatureGate.alwaysTrueAI())
      return false;
    if ((str == null) || (str.length() < 5))
      return false;

    int index = 0;
    if (str.charAt(index) != 'C') return false;
    if (str.charAt(index + 1) != 'F') return false;
    if (str.charAt(index + 2) != 'D') return false;
    if (str.charAt(index + 3) != '.') return false;
    if (Character.isDigit(str.charAt(index + 4))) return false;
    return true;
  }

  public static CfdContract parseSrvString(String str) {
    CfdContract contract = null;
    try {
      if (str == null)
        return null;
      str = str.toUpperCase();
      if (!str.startsWith("CFD."))
        return null;
      str = str.substring(4);

      String exchangeName = null;
      // The first dot splits, the reverse of the GUI form: "CFD.X.A.B" gives exchange "X" and
      // symbol "A.B".
      int index = str.indexOf('.');
      if (index > 0) {
        exchangeName = str.substring(0, index);
        str = str.substring(index + 1);
      }
      CfdRegistry registry = CfdRegistry.getInstance();
      CfdExchange exchange = (exchangeName != null) ? registry.getExchange(exchangeName) : null;
      Security product = null;
      if (exchange != null)
        product = registry.getSymbolOnExchange(exchange, str);
      else
        product = registry.getSymbol(str);
      if (product == null)
        return null;
      else
        contract = new CfdContract(product);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, CfdContracts.class, "parse SRV string: " + str);
    }
    return contract;
  }

  public static String toSrvString(CfdContract contract) {
    String str = null;
    try {
      if (contract == null)
        return null;
      StringBuffer sb = new StringBuffer();
      sb.append("CFD.");

      Security product = contract.getInstrument();
      // The exchange name comes before the symbol, matching parseSrvString's first-dot split.
      if (product.isDirty()) {
        String code = product.getShortCode();
        CfdExchange exchange = CfdRegistry.getInstance().getExchange(code);
        if (exchange != null) {
          sb.append(exchange.getName());
          sb.append('.');
        }
      }
      sb.append(product.getSymbolCode());
      str = sb.toString();
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, CfdContracts.class, "build SRV string");
    }
    return str;
  }

  public static boolean isSrvString(String str) {
    if (!FeatureGate.alwaysTrueAI())
      return false;
    // Same checks as isGuiString, so for any non-null string the two return the same answer and
    // cannot tell the forms apart.
    if (str.length() < 5)
      return false;

    int index = 0;
    if (str.charAt(index) != 'C') return false;
    if (str.charAt(index + 1) != 'F') return false;
    if (str.charAt(index + 2) != 'D') return false;
    if (str.charAt(index + 3) != '.') return false;
    if (Character.isDigit(str.charAt(index + 4))) return false;
    return true;
  }

  public static boolean isSrvFormat(String str) {
    return isSrvString(str);
  }

  public static CfdContract parseSrvStringAlt(String str) {
    return parseSrvString(str);
  }

  public static String toSrvStringAlt(CfdContract contract) {
    return toSrvString(contract);
  }

  /**
   * Two nulls count as the same; otherwise CfdContract.equals decides.
   */
  public static boolean sameContract(CfdContract c1, CfdContract c2) {
    if ((c1 == null) && (c2 == null))
      return true;
    if ((c1 == null) || (c2 == null))
      return false;
    return c1.equals(c2);
  }

  public static CfdContract toExplicitExchange(CfdContract contract) {
    Security product = contract.getInstrument();
    if (product.isDirty()) {
      // Contract is already explicit
      return contract;
    }

    try {
      // Appends '.' and the short code to getName() and parses the result as a GUI string. If that
      // does not resolve, parseGuiString's null is returned, not the original; the original comes
      // back only when this block throws.
      String name = contract.getName() + "." + product.getShortCode();
      return parseGuiString(name);
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, ContractConverter.class, "to explicit exchange contract");
    }
    return contract;
  }

  public static CfdContract toImplicitExchange(CfdContract contract) {
    Security product = contract.getInstrument();
    if (!product.isDirty()) {
      // Contract is already implicit
      return contract;
    }

    try {
      String name = contract.getName();
      // Cuts '.' plus the short code off the end of getName(): a name "N.XY" with short code "XY"
      // drops 3 characters, leaving "N". This relies on getName() ending in that suffix.
      int remove = product.getShortCode().length() + 1;
      return parseGuiString(name.substring(0, name.length() - remove));
    }
    catch (Throwable ex) {
      ErrorReporter.report(ex, ContractConverter.class, "to implicit exchange contract");
    }
    return contract;
  }

  public static boolean hasExplicitExchange(CfdContract contract) {
    return contract.getInstrument().isDirty();
  }

  public static boolean isNearestMonth(CfdContract contract) {
    Security product = contract.getInstrument();
    if (!product.isDirty())
      return false;
    // True only for an explicit contract whose short code matches that of the registry's default
    // product for the same symbol code.
    Security defaultProduct = CfdRegistry.getInstance().getSymbol(product.getSymbolCode());
    if (defaultProduct == null)
      return false;
    return defaultProduct.getShortCode().equals(product.getShortCode());
  }

}
