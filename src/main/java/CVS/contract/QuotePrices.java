/*
 * Picks the latest available price of a quote by trying the "ls", "st" and "ps" values in turn. It
 * then either scales that price by the underlying's money amount or formats it as text.
 */
package CVS.contract;

import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;

public class QuotePrices {
  public static Money getQuoteAmount(QuoteModel quote) {
    if (quote == null)
      return null;

    Contract u = quote.getUnderlying();
    if (u == null)
      return null;

    final double quoteValue = getLastPrice(quote);

    Money multInfo = u.getCurrency();

    // The price is multiplied by the amount of the contract's currency Money, so a NaN price gives
    // a NaN amount.
    return new Money(multInfo.getCurrency(),
        multInfo.getAmount() * quoteValue);
  }

  public static double getLastPrice(QuoteModel quote) {
    if (quote == null)
      return Double.NaN;

    double dPrice = quote.getValueFor("ls");
    if (Double.isNaN(dPrice))
      dPrice = quote.getValueFor("st");
    if (Double.isNaN(dPrice))
      dPrice = quote.getValueFor("ps");

    return dPrice;
  }

  public static String getLastPriceText(QuoteModel quote) {
    if (quote == null)
      return null;
    // The text follows the same fallback as getLastPrice and takes the formatted form of whichever
    // field first has a number.
    String s = PriceConverter.formatQuotePrice("ls", quote);
    double dPrice = quote.getValueFor("ls");
    if (Double.isNaN(dPrice)) {
      s = PriceConverter.formatQuotePrice("st", quote);
      dPrice = quote.getValueFor("st");
    }
    if (Double.isNaN(dPrice)) {
      s = PriceConverter.formatQuotePrice("ps", quote);
      dPrice = quote.getValueFor("ps");
    }
    return s;
  }
}
