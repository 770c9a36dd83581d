package CVS.quotes;

/**
 * Reads quote values by enum key, prices as double, volumes as long.
 */
public interface QuoteAccessor
//============================
{


  /** get price value */
  double getQuotePrice(QuotePriceField quotePriceField);

  /** get long value field */
  long getQuoteLong(QuoteVolumeField quoteVolumeField);

}
