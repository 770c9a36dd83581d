/*
 * Converts Money to and from an XmlNode that has "type" and "amount" attributes, and maps currency
 * codes to CurrencyCode values.
 */
package CVS.contract;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public class CurrencyXml
{
  /**
   * If parsing fails, for example because amount is missing or not numeric, the error is reported
   * and a default Money is returned instead of throwing.
   */
  public static Money fromXml(XmlNode xmlNode)
  {
    try {
      CurrencyCode type = currencyOf(xmlNode.getAttribute("type"));
      double amount = Double.parseDouble(xmlNode.getAttribute("amount"));
      return new Money(type, amount);
    }
    catch (Throwable t) {
    	ErrorReporter.report(t, Money.class, "fromXMLToCurrency");
    }
    return new Money();
  }

  /**
   * A Money with no currency gets a null type attribute, and the amount is written with
   * String.valueOf, so 12.5 becomes "12.5".
   */
  public static XmlNode toXml(String tag, Money money) {
    XmlNode node = new XmlNode(tag);
    try {
      node.setAttribute("type", money.getCurrency() != null ? money.getCurrency().getCode() : null);
      node.setAttribute("amount", String.valueOf(money.getAmount()));
    } catch (Throwable t) {
    	ErrorReporter.report(t, Money.class, "fromCurrencyToXML");
    }
    return node;
  }

  /**
   * Matches the exact code against each CurrencyCode; a null or unknown code gives USD.
   */
  public static CurrencyCode currencyOf(String shortName) {
    CurrencyCode[] list = CurrencyCode.values();
    if (shortName != null) {
      for (int i = 0; i < list.length; ++i) {
        CurrencyCode currency = list[i];
        if (shortName.equals(currency.getCode())) {
          return currency;
        }
      }
    }
    return CurrencyCode.USD;
  }
}
