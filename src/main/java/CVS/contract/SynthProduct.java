/*
 * Extends Security with one extra label string and passes every other constructor argument
 * unchanged to the Security constructor. clone rebuilds a new instance from the getters, so the
 * getters must stay in the same order as the constructor parameters.
 */
package CVS.contract;

import CVS.quotes.Adjustment;

/** <b>Security carrying an additional label.</b> 
  */

class SynthProduct extends Security implements Flagged
{
  private String label;

  SynthProduct(String symbol,
               String normal, String reverse,
               String nameDefault, String nameShort,
               String exchange,
               String maturityOrSpread,
               String optionExpiration, String optionStrike,
               char deliveryPriceFormat, char optionPriceSymbol, char outright,
               double tick,
               double strikeTick,
               double spreadTick,
               QuoteMode quoteFeed, QuoteMode tradeFeed, long lifetime,
               boolean active, boolean halted,
               BookTypeSet source,
               byte precision,
               String timeZoneId,
               Money theoreticalPrice, Money tradingFee, long depthStamp,
               String exchangeName,
               String label, Adjustment schedule)
  {
    // All arguments except label go to Security in the same order. The slot after exchangeName is
    // always given null.
    super(symbol,
          normal, reverse,
          nameDefault, nameShort,
          exchange,
          maturityOrSpread,
          optionExpiration, optionStrike,
          deliveryPriceFormat, optionPriceSymbol, outright,
          tick,
          strikeTick,
          spreadTick,
          quoteFeed, tradeFeed, lifetime,
          active, halted,
          source, precision,
          timeZoneId,
          theoreticalPrice, tradingFee, depthStamp,
          exchangeName, null, schedule);
    this.label = label;
  }

  /** Creates a copy of this object.
    */
  @Override
  public Object clone()
  {
    // The getters map by position onto the constructor parameters. For example, getRateCode feeds
    // deliveryPriceFormat, getShortCode feeds timeZoneId and getNote feeds exchangeName.
    // Reordering either list would silently swap fields in the copy. The slot the constructor
    // fills with null stays null in the copy as well.
    return new SynthProduct(getSymbol(),
                            getNameFor(OptionType.C),
                            getNameFor(OptionType.P),
                            getNameDefault(),
                            getNameShort(),
                            getExchangeCode(),
                            getNameOfType((byte)1),
                            getNameOfType((byte)2),
                            getNameOfType((byte)0),
                            getRateCode(),
                            getYieldCode(),
                            getSpreadCode(),
                            getRateValue(),
                            getYieldValue(),
                            getSpreadValue(),
                            getQuoteFeed(), getTradeFeed(), getTimestamp(),
                            isActive(), isHalted(),
                            getSource(), getPrecision(),
                            getShortCode(),
                            getPrice(), getFee(), getUpdateTime(),
                            getNote(),
                            getLabel(), getSchedule());
  }

  public String getLabel()
  {
    return label;
  }
}
