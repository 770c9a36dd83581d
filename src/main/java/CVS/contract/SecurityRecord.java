package CVS.contract;

import CVS.derivatives2.EquityInstrumentAttributes;
import CVS.derivatives2.ProductType;
import CVS.quotes.Adjustment;

/**
 * Security record that keeps its product type as "exchange" and its display name and description
 * apart from the base.
 */
public class SecurityRecord extends ContractDescriptor
{
  private ProductType exchange;
  private String displayName2, description2;
  private EquityInstrumentAttributes extras;

  public SecurityRecord(ProductType exchange, String symbol, String qualifier,
    String exchangeCode, String marketCode, char symbolChar, double bidPrice,
    QuoteMode bidMode, QuoteMode askMode, long bidSize, boolean fullAccess, BookTypeSet bookTypes,
    byte nominalType, String nominalTypeDisplay,
    String displayName, String description, Money minBid, long updateTime,
    String session, String displayName1, String description1, String pulse,
    Adjustment listener)
  {
    // The bid character and price are passed for the ask side too.
    this(exchange, symbol, qualifier, exchangeCode, marketCode,
      symbolChar, bidPrice,symbolChar,bidPrice,bidMode, askMode,
      bidSize, fullAccess, bookTypes,
      nominalType, nominalTypeDisplay, displayName, description, minBid,
      updateTime, session, displayName1, description1, pulse, listener);
  }
  protected SecurityRecord(ProductType exchange, String symbol, String qualifier,
    String exchangeCode, String marketCode,
    char symbolChar, double bidPrice,
    char symbolChar2, double askPrice,
    QuoteMode bidMode, QuoteMode askMode,
    long bidSize, boolean fullAccess, BookTypeSet bookTypes,
    byte nominalType, String nominalTypeDisplay,
    String displayName, String description, Money minBid,
    long updateTime,
    String session, String displayName1, String description1, String pulse,
    Adjustment listener)
  {
    // The symbol fills six name slots and minBid two; displayName and description reach only this
    // class's fields.
    super(
      symbol, symbol, symbol,
      qualifier, exchangeCode, marketCode,
      symbol,symbol,symbol,
      symbolChar, symbolChar, symbolChar2, bidPrice, bidPrice, askPrice,
      bidMode, askMode, bidSize, false, fullAccess, bookTypes, nominalType,
      nominalTypeDisplay, minBid, minBid, updateTime, session, displayName1,
      description1, pulse, listener
      );

    this.exchange = exchange;
    displayName2 = displayName;
    description2 = description;

    // Every record gets fresh extras; clone also builds new ones, so extras are not carried over.
    extras = new EquityInstrumentAttributes();
  }
  public Object clone()
  {
    // Getter order must follow the protected constructor's parameters.
    return new SecurityRecord(
      getExchange(), getSymbolKey(), getNameDefault(), getNameShort(),
      getExchangeCode(), getRateCode(), getRateValue(), getSpreadCode(),
      getSpreadValue(), getQuoteFeed(), getTradeFeed(), getTimestamp(),
      isHalted(), getSource(), getPrecision(), getShortCode(), getDisplayName2(),
      getDescription(), getPrice(), getUpdateTime(), getNote(),
      getSymbol(), getDisplayName(),
      getMarketCode(), getSchedule());
  }
  public ProductType getExchange()
  {
    return exchange;
  }
  public String getDisplayName2()
  {
    return displayName2;
  }
  public String getDescription()
  {
    return description2;
  }
  public EquityInstrumentAttributes getExtras()
  {
    return extras;
  }
  public void markDirty()
  {
    super.markDirty();
  }
  public void clearDirty()
  {
    super.clearDirty();
  }

  // The listing fields under the names that the directory and the lookups read: the id is the
  // symbol, the name and localized name are the default and short names, the trading hours are
  // the note, and the three descriptions are the descriptor's symbol, display name and market code.

  public String getSymbolKey()
  {
    return getId();
  }
  @Override
  public String getName()
  {
    return getNameDefault();
  }
  public String getLocalizedName()
  {
    return getNameShort();
  }
  public String getFallbackName()
  {
    return getId();
  }
  public String getTradingHours()
  {
    return getNote();
  }
  public String getShortDescription()
  {
    return getSymbol();
  }
  public String getLongDescription()
  {
    return getDisplayName();
  }
  public String getFullDescription()
  {
    return getMarketCode();
  }
  /** The code of the record's exchange, which the short code holds. */
  @Override
  public String getExchangeName()
  {
    return getShortCode();
  }

  /**
   * The code of the record's product type ("S" stocks, "U" unit trusts, ...), as the "asset"
   * attribute gave it.
   */
  public String getSecurityType()
  {
    return exchange == null ? null : exchange.getCode();
  }

  // Nothing in this build sets it.
  private String isin;

  // Nothing in this build sets it.
  private String secondaryName;

  public String getIsin()
  {
    return isin;
  }
  public String getSecondaryName()
  {
    return secondaryName;
  }
}
