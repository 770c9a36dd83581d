/*
 * Converts StrikeQuote derivatives to and from two dot-separated text keys and tests whether a
 * string has either shape: a GUI form that may end with an exchange field, and a server form that
 * carries the exchange as its second field. The parsers uppercase the input and read fields left
 * to right. They resolve type codes with ProductType.findByCode and the underlying with
 * DerivativeCodes.parseSymbol, then pass the components to DerivativeSymbols.buildDerivative.
 * Errors are reported instead of thrown, and the parsers return null on failure. The writers
 * borrow a pooled StringBuilder and recycle it after the try block. toExplicitExchange and
 * toImplicitExchange rebuild a contract by re-parsing an edited GUI key.
 */
package CVS.derivatives2;

import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.LifecycleObject;
import CVS.contract.ContractConverter;
import CVS.contract.Exchange3;
import CVS.contract.ExchangeDirectory;
import CVS.contract.SecurityRecord;
import CVS.xml.XmlNode;

public class ContractCodec extends LifecycleObject {

  /**
   * Every member is static; the private constructor means no instances are created.
   */
  private ContractCodec() {

  }


  /**
   * Returns null when either the underlying or the type is null, and treats null parts as an empty
   * array. If the number of parts matches DerivativeSymbols.partCount for the type, a full
   * derivative is built. Otherwise the result is a TypedDerivative that carries only the
   * underlying and the type. For example, a type that needs two components but gets one yields a
   * TypedDerivative.
   */
  public static StrikeQuote create(Contract underlying, ProductType derivativeType, String[] parts) {
    StrikeQuote result = null;
    if(underlying != null && derivativeType != null) {
      if(parts == null) parts = new String[0];
      int n1 = DerivativeSymbols.partCount(derivativeType);
      int n2 = parts.length;
      if(n2 == n1) {
        result = DerivativeSymbols.buildDerivative(underlying, derivativeType, parts);
      } else {
        result = new TypedDerivative(null, underlying, derivativeType);
      }
    }
    return result;
  }

  /**
   * Delegates XML reading of the descriptor to DerivativeSymbols.
   */
  public static DerivativeDescriptor fromAttributes(XmlNode node) {
    return DerivativeSymbols.descriptorFromXml(node);
  }


  //
  // Gui Format
  //
  // outright_type_code + "." +
  // security_symbol + "." +
  // derivative_type_code + "." +
  // contract_components (separated by ".") +
  // ["." + exchange_code [+ ":" + exchange_symbol_name]]

public static StrikeQuote parseGuiString(String s) {
    // Each step cuts the consumed field off the front of s, so later indexOf calls always search
    // from the start of the remaining text. Any missing dot, unknown code or wrong ProductKind
    // returns null right away.
    StrikeQuote result = null;
    int n = 0;
    try {
      if(s == null) return null;
      // Only the parsed copy is uppercased. toGuiString does not uppercase its output, so a round
      // trip depends on the codes and symbols already being upper case.
      s = s.toUpperCase();
      /*
       * Parse outright type.
       */
      n = s.indexOf('.');
      if(n < 0) return null;
      ProductType outrightType = ProductType.findByCode(s.substring(0, n));
      if(outrightType == null) return null;
      if(outrightType.getKind() != ProductKind.OUTRIGHT) return null;
      s = s.substring(n + 1);
      /*
       * Parse exchange code.
       */
      n = s.indexOf('.');
      if(n < 0) return null;
      // Despite its name, exchangeCode holds the second field, which the format above calls the
      // security symbol.
      String exchangeCode = s.substring(0, n);
      SecurityRecord security = DerivativeCodes.parseSymbol(exchangeCode);
      if(security == null) return null;
      s = s.substring(n + 1);
      /*
       * Parse derivative type.
       */
      n = s.indexOf('.');
      if(n < 0) return null;
      ProductType contractType = ProductType.findByCode(s.substring(0, n));
      if(contractType == null) return null;
      if(contractType.getKind() != ProductKind.DERIVATIVE) return null;
      s = s.substring(n + 1);
      /*
       * Parse and build components.
       */
      n = DerivativeSymbols.partCount(contractType);
      String[] parts = DerivativeSymbols.splitParts(s);
      // Too few components means the key is incomplete. Exactly n components means no exchange
      // suffix is present.
      if(parts.length < n) return null;
      // The first extra component is treated as the trailing exchange[:symbol] field. The symbol
      // is re-resolved as symbol + "." + that field and replaces the plain lookup only if the new
      // lookup succeeds. All parts, including the extra one, still go to buildDerivative.
      if(parts.length > n) {
        exchangeCode = exchangeCode + "." + parts[n];
        SecurityRecord security2 = DerivativeCodes.parseSymbol(exchangeCode);
        if(security2 != null) security = security2;
      }
      result = DerivativeSymbols.buildDerivative(
        DerivativeCodes.fromContract(security),
        contractType,
        parts
      );
    } catch(Throwable t) {
      // By this point s holds only the unconsumed tail of the key, so the reported text may not be
      // the whole input.
      ErrorReporter.report(t, ContractCodec.class, "parse GUI string: " + s);
    }
    return result;
  }

  public static String toGuiString(StrikeQuote derivative) {
    /*
     * Check parameters.
     */
    if(derivative == null) return null;
    /*
     * Assemble parts.
     */
    String guiString = null;
    // The builder goes back to the pool at the end whether or not the try block threw. On an
    // exception the method returns null.
    StringBuilder sb = StringBuilderPool.borrow();
    try {
      Contract contract = derivative.getDerivative();
      sb.append(contract.getLegs().getCode());
      sb.append('.');
      SecurityRecord security = derivative.getUnderlying();
      sb.append(security.getSymbol());
      sb.append('.');
      sb.append(derivative.getLegs().getCode());
      sb.append('.');
      String[] parts = DerivativeSymbols.toParts(derivative);
      if(parts != null) {
        for(int i = 0; i < parts.length; ++i) {
          if(i != 0) sb.append('.');
          // A null component still gets its separating dot, so the following components keep their
          // positions.
          if(parts[i] != null) sb.append(parts[i]);
        }
      }
      // The exchange field is written only when isDirty() is true and components exist. The ":" +
      // symbol name is added only when the exchange's findSymbol recognises that name. This
      // produces the trailing field that parseGuiString recombines with the security symbol.
      if(security.isDirty() && parts != null) {
        String exchangeName = security.getExchangeName();
        Exchange3 exchange = ExchangeDirectory.getInstance().getExchange(exchangeName);
        if(exchange != null) {
          sb.append('.');
          sb.append(exchange.getCode());
          String symbolName = security.getDisplayName2();
          if(((symbolName == null) ? null : exchange.findSymbol(symbolName)) != null) {
            sb.append(':');
            sb.append(symbolName);
          }
        }
      }
      guiString = sb.toString();
    } catch(Throwable t) {
      ErrorReporter.report(t, ContractCodec.class, "build GUI string");
    }
    StringBuilderPool.recycle(sb);
    return guiString;
  }

  /**
   * Checks only the types in the first and third fields. It does not resolve the security symbol
   * or count the components, and unlike parseGuiString it does not uppercase the key.
   */
  public static boolean isGuiString(String key) {
    if(key == null) return false;
    int n1 = key.indexOf('.');
    if(n1 < 0) return false;
    ProductType outrightType = ProductType.findByCode(key.substring(0, n1));
    if(outrightType == null || outrightType.getKind() != ProductKind.OUTRIGHT) return false;
    int n2 = key.indexOf('.', n1 + 1);
    if(n2 < 0) return false;
    int n3 = key.indexOf('.', n2 + 1);
    if(n3 < 0) return false;
    ProductType contractType = ProductType.findByCode(key.substring(n2 + 1, n3));
    if(contractType == null || contractType.getKind() != ProductKind.DERIVATIVE) return false;
    return true;
  }

  /**
   * Accepts only keys whose last dot field has the form exchange:symbol, where both the exchange
   * and the symbol resolve. A trailing exchange without a symbol name returns false.
   */
  public static boolean isGuiStringWithExchange(String key) {
    if(key == null) return false;
    if(!isGuiString(key)) return false;
    int n1 = key.lastIndexOf('.');
    if(n1 < 0) return false;
    String suffix = key.substring(n1 + 1);
    int n2 = suffix.indexOf(':');
    if(n2 < 0) return false;
    String exchangeCode = suffix.substring(0, n2);
    String symbolName = suffix.substring(n2 + 1);
    Exchange3 exchange = ExchangeDirectory.getInstance().getExchange(exchangeCode);
    if(exchange == null) return false;
    if(exchange.findSymbol(symbolName) == null) return false;
    return true;
  }


  //
  // Server Format
  //
  // outright_type_code + "." +
  // exchange_code [+ ":" + exchange_symbol_name] + "." +
  // security_symbol + "." +
  // derivative_type_code + "." +
  // contract_components (separated by ".")
  //

  public static StrikeQuote parseSrvString(String s) {
    // Unlike parseGuiString, this keeps s whole until the components and tracks each field with
    // start and n. That means an error report shows the full uppercased key.
    StrikeQuote result = null;
    int n = 0;
    try {
      if(s == null) return null;
      s = s.toUpperCase();
      /*
       * Parse outright type.
       */
      n = s.indexOf('.');
      if(n < 0) return null;
      ProductType outrightType = ProductType.findByCode(s.substring(0, n));
      if(outrightType == null) return null;
      if(outrightType.getKind() != ProductKind.OUTRIGHT) return null;
      /*
       * Parse exchange symbol name.
       */
      String exchangeSymbolName = null;
      int start = n + 1;
      n = s.indexOf('.', start);
      if(n < 0) return null;
      exchangeSymbolName = s.substring(start, n);
      /*
       * Parse exchange code.
       */
      String exchangeCode = null;
      start = n + 1;
      n = s.indexOf('.', start);
      if(n < 0) return null;
      exchangeCode = s.substring(start, n);
      SecurityRecord security = null;
      // The third field (the security symbol) and the second field (exchange[:name]) are joined as
      // "symbol.exchange[:name]". This is the same shape parseGuiString builds from its trailing
      // field, and parseSymbol resolves it.
      SecurityRecord security2 = DerivativeCodes.parseSymbol(exchangeCode + "." + exchangeSymbolName);
      if(security2 != null) security = security2;
      if(security == null) return null;
      /*
       * Parse derivative type.
       */
      ProductType derivativeType = null;
      start = n + 1;
      n = s.indexOf('.', start);
      if(n < 0) return null;
      derivativeType = ProductType.findByCode(s.substring(start, n));
      if(derivativeType == null) return null;
      if(derivativeType.getKind() != ProductKind.DERIVATIVE) return null;
      /*
       * Parse and build components.
       */
      s = s.substring(n + 1);
      /*
       * Parse and build components
       */
      n = DerivativeSymbols.partCount(derivativeType);
      String[] parts = DerivativeSymbols.splitParts(s);
      // Extra components are accepted and passed through. Here they are not read as an exchange.
      if(parts.length < n) return null;
      result = DerivativeSymbols.buildDerivative(
        DerivativeCodes.fromContract(security),
        derivativeType,
        parts
      );
    } catch(Throwable t) {
      ErrorReporter.report(t, ContractCodec.class, "parse SRV string: " + s);
    }
    return result;
  }

  /**
   * The exchange field is written whether or not isDirty() is true. If the exchange name does not
   * resolve, the second field is empty, for example "T..SYM.D.x".
   */
  public static String toSrvString(StrikeQuote derivative) {
    /*
     * Check parameters.
     */
    if(derivative == null) return null;
    /*
     * Assemble parts.
     */
    String srvString = null;
    StringBuilder sb = StringBuilderPool.borrow();
    try {
      Contract contract = derivative.getDerivative();
      sb.append(contract.getLegs().getCode());
      sb.append('.');
      SecurityRecord security = derivative.getUnderlying();
      String exchangeName = security.getExchangeName();
      Exchange3 exchange = ExchangeDirectory.getInstance().getExchange(exchangeName);
      if(exchange != null) {
        sb.append(exchange.getCode());
        String symbolName = security.getDisplayName2();
        // As in toGuiString, the symbol name is added only when the exchange recognises it.
        if(((symbolName == null) ? null : exchange.findSymbol(symbolName)) != null) {
          sb.append(':');
          sb.append(symbolName);
        }
      }
      sb.append('.');
      sb.append(security.getSymbol());
      sb.append('.');
      sb.append(derivative.getLegs().getCode());
      sb.append('.');
      String[] parts = DerivativeSymbols.toParts(derivative);
      if(parts != null) {
        for(int i = 0; i < parts.length; ++i) {
          if(i != 0) sb.append('.');
          if(parts[i] != null) sb.append(parts[i]);
        }
      }
      srvString = sb.toString();
    } catch(Throwable t) {
      ErrorReporter.report(t, ContractCodec.class, "build SRV string");
    }
    StringBuilderPool.recycle(sb);
    return srvString;
  }

  /**
   * Checks the types in the first and fourth fields, then requires an exact component count. For
   * example, a derivative type with three components must give DerivativeSymbols.countParts a
   * total of 7.
   */
  public static boolean isSrvString(String key) {
    if(key == null) return false;
    int n1 = key.indexOf('.');
    if(n1 < 0) return false;
    ProductType outrightType = ProductType.findByCode(key.substring(0, n1));
    if(outrightType == null || outrightType.getKind() != ProductKind.OUTRIGHT) return false;
    int n2 = key.indexOf('.', n1 + 1);
    if(n2 < 0) return false;
    int n3 = key.indexOf('.', n2 + 1);
    if(n3 < 0) return false;
    int n4 = key.indexOf('.', n3 + 1);
    if(n4 < 0) return false;
    ProductType contractType = ProductType.findByCode(key.substring(n3 + 1, n4));
    if(contractType == null || contractType.getKind() != ProductKind.DERIVATIVE) return false;
    int n5 = DerivativeSymbols.partCount(contractType);
    int nparts = DerivativeSymbols.countParts(key);
    // outright type, exchange, security and derivative type precede the components
    if(nparts == 2 + 1 + n5 + 1) return true;
    return false;
  }


  //
  // toExplicitExchange(StrikeQuote sq)
  //
  // Returns the contract with its exchange (and exchange symbol name,
  // if any) appended to the key, or the contract itself if it already
  // uses an explicit exchange.
  //
  public static StrikeQuote toExplicitExchange(StrikeQuote sq) {
    // exit if already using explicit exchange
    SecurityRecord security = sq.getUnderlying();
    // sq must be non-null, because it is used before the try block.
    if(security.isDirty()) return sq;
    //
    String key = null;
    try {
      // Builds a GUI key from the contract name plus the exchange name and optional display name.
      // The parse result is returned even if it is null.
      key = sq.getName() + "." + security.getExchangeName();
      String dnamex = security.getDisplayName2();
      if(dnamex != null) key += ":" + dnamex;
      StrikeQuote sq2 = ContractCodec.parseGuiString(key);
      return sq2;
    } catch(Throwable t) {
      // Reports against ContractConverter rather than this class, and falls back to the unchanged
      // contract.
      ErrorReporter.report(t, ContractConverter.class, "to explicit exchange contract");
      return sq;
    }
  }

  //
  // toImplicitExchange(StrikeQuote sq)
  //
  // Does the opposite of toExplicitExchange, removing the exchange
  // from the key.
  //
  public static StrikeQuote toImplicitExchange(StrikeQuote sq) {
    // exit if already implicit
    SecurityRecord security = sq.getUnderlying();
    // With a display name present, dropping the last field would remove the whole
    // "exchange:symbol" field. Such contracts are returned unchanged instead.
    if(!security.isDirty()) return sq;
    // exit if explicit with an exchange symbol name
    if(security.getDisplayName2() != null) return sq;
    //
    String key = null;
    try {
      key = sq.getName();
      // Drops the last dot-separated field and re-parses the rest. A name with no dot comes back
      // unchanged, and the re-parse may return null.
      int i = key.lastIndexOf('.');
      if(i < 0) return sq;
      StrikeQuote sq2 = ContractCodec.parseGuiString(key.substring(0,i));
      return sq2;
    } catch(Throwable t) {
      ErrorReporter.report(t, ContractConverter.class, "to implicit exchange contract");
      return sq;
    }

  }

}
