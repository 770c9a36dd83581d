package CVS.opm.tradesummary;

import CVS.quotes.QuoteModel;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteSession;
import CVS.order.entry3.ContractUtil;
import CVS.contract.Money;
import CVS.contract.CurrencyCode;
import CVS.contract.PriceCodec;
import CVS.contract.QuoteFormatter;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.orderentry2.CurrencyConverter;
import CVS.orderentry.plengine.state.PriceResolver;
import CVS.dom.connection.FilledOrder;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

/**
 * One row of the trades summary, holding filled orders. Adding a record only marks the row dirty;
 * the values are recomputed on the next getValue or getDoubleValue call.
 */
class SummaryRow2 extends RowData
{
  /** One row of the trades summary table.
   * Keeps a list of filled orders and derives the row values from them. */

  private String displayName;
  private String quotedInstrument;
  private String buysText;
  private String sellsText;
  private String netPosText;
  private String avgBuysText;
  private String avgSellsText;
  private String lastText;
  private String profitText;
  private double netPos;
  private double buys;
  private double sells;
  private double avgBuys;
  private double avgSells;
  private double last;
  private double profit;
  private boolean dirty;
  private ObjectList records = new ObjectList(1);
  private CurrencyCode context;

  /**  Decimal digits used for the average prices. */
  private int decimals;

  /**
   * The record goes in before computeLastPrice, which takes the contract from the first record.
   * The last price is read once here and later records never update it.
   */
  public SummaryRow2(FilledOrder record,QuoteSession priceConverter,CurrencyCode context)
  {
    records.add(record);
    dirty = true;
    last = computeLastPrice(priceConverter);
    this.context = context;
  };

  /**
   * This only marks the row dirty; the totals are recomputed on the next read.
   */
  public void setRecord(FilledOrder record)
  // Add a record (a filled order) to the list of records.
  {
    records.add(record);
    dirty = true;
  };

  /**
   * Returns null while the row holds no record.
   */
  public Contract getContract()
  // The current contract of the node, i.e., contract of the first record.
  {
    FilledOrder record = (FilledOrder)records.first();

    return ((record == null) ? null : record.getPrice());
  };

  @Override
  public Object getValue(String columnTag)
  /* comment:
  *
  *  The following column tags are defined:
   Contract
   Quoted Instrument
   Net Pos
   Buys
   Sells
   Avg Buys
   Avg Sells
   Last
   Profit
  */
  // returns object value for column identified by the column tag
  {
    // Refreshes first, so the texts cover every record added so far; an unknown tag or a failure
    // gives null.
    this.refresh();
    try
    {
      if (columnTag == "Contract") return this.getContract();
      if (columnTag == "Quoted Instrument") return quotedInstrument; // Quoted Instrument
      if (columnTag == "Net Pos") return this.netPosText; // Net Pos (quantity)
      if (columnTag == "Buys") return this.buysText; // Buys (quantity)
      if (columnTag == "Sells") return this.sellsText; // Sells (quantity)
      if (columnTag == "Avg Buys") return this.avgBuysText;
      if (columnTag == "Avg Sells") return this.avgSellsText;
      if (columnTag == "Last") return this.lastText;
      if (columnTag == "Profit") return this.profitText;
    }
    catch (Throwable exc)
    {
      ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - intraday row data value");
    }
    return null;
  };
  
  /**
   * An unknown tag gives NaN, and so does an average for a side with no quantity.
   */
  @Override
  public double getDoubleValue(java.lang.String columnTag)
  /* comment:
  *
  *  The following column tags are defined:
   Net Pos
   Buys
   Sells
   Avg Buys
   Avg Sells
   Last
   Profit
  */
    {
  // returns numerical value for column identified by the column tag
  {
  this.refresh();
  Double nan = new Double(Double.NaN); 
  double retval = nan.doubleValue(); 
  try
  {
    if (columnTag== "Net Pos") retval = this.netPos; // netPos (quantity)
      if (columnTag == "Buys") retval = this.buys; // Buys (quantity)
      if (columnTag == "Sells") retval = this.sells; // Sells (quantity)
      if (columnTag == "Avg Buys") retval = this.avgBuys;
      if (columnTag == "Avg Sells") retval = this.avgSells;
      if (columnTag == "Last") retval = this.last;
      
      if (columnTag == "Profit") retval = this.profit;
    }
  catch (Throwable exc)
  {
    ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - intraday row data numerical value");
    }
  return retval;
  }
    }

  private void refresh()
  // Assure that data (property values) are up-to-date
  {
    if (! this.dirty) return;

    // The flag is cleared before the work. A failure is then reported once, and the row keeps its
    // earlier values until another record is added, instead of retrying on every read.
    this.dirty = false;
    try
    {

    FilledOrder record0 = (FilledOrder)records.first();
    if (record0 == null) return;

    Contract contract = record0.getPrice();

    // Define simple text properties 
    this.displayName = representContract(contract);
    this.quotedInstrument = QuoteFormatter.quoteText(contract);

    // Define local variables for decimal amounts
    double iBuys = 0.0;
    double iSells = 0.0;
    double sellPriceQuantity = 0.0;
    double buyQuantities = 0.0;
    double buyKey = 0.0;
    double sellKey = 0.0;

    // Buys, sells and the net position are divided by this factor, but the averages are weighted
    // by the raw order quantity. For example, with factor 1000, fills of 2000 and 3000 show Buys
    // 5.
    double quantityFactor = OrderEntryUtilities.getQuantityFactor(contract);

    // Loop on all records (trades) and calculate the total quantity and value for buys and sells
    for (int i = 0; i < records.size(); i++)
    {
      FilledOrder rec = (FilledOrder)records.get(i);
      
      double realQty =  rec.getOrderQuantity();
      
      double adjustedQuantity = realQty / quantityFactor;

      if (rec.getSide() == Side.BUY) // buy record
      {
       iBuys += adjustedQuantity; // adjusted base
        buyQuantities += realQty;
        // This sums the order quantity times getQuantity(). Dividing by buyQuantities gives a
        // weighted average: 2 at 100 and 3 at 110 give (200 + 330) / 5 = 106.
        buyKey += realQty * rec.getQuantity(); 
      }
      else // sell record
      {
      
        iSells += adjustedQuantity;
        sellPriceQuantity += realQty;
        sellKey += realQty * rec.getQuantity();
      };
    };

    // Buys, sells and the net position are in adjusted quantities
    this.buys = iBuys;
    this.sells = iSells;
    this.netPos = (iBuys - iSells);

    char ipfi = record0.getTypeCode();
    double factor = PriceCodec.getUnit(ipfi);

    // When the codec gives a unit, averages and last are formatted in the decimal form of the
    // price type.
    if (! Double.isNaN(factor)) ipfi = PriceConverter.getDecimalPfi(ipfi,factor);

    double avgBuyPrice = Double.NaN;
    // The average stays NaN when that side has no quantity. Its text is then empty and that side
    // drops out of the profit.
    if (Double.compare(buyQuantities,0.0) > 0) avgBuyPrice = (buyKey / buyQuantities);
    this.avgBuys = avgBuyPrice;
    double avgSellPrice = Double.NaN;
    if(Double.compare(sellPriceQuantity,0.0) > 0) avgSellPrice = (sellKey / sellPriceQuantity);
    this.avgSells = avgSellPrice;

    if (Double.compare(buys,0.0) == 0)
    {
      this.buysText = "";
    }
    else
    
    {
      this.buysText = OrderEntryUtilities.representQuantity(this.buys);
      };

    if (Double.compare(sells,0.0) == 0)
    {
      this.sellsText = "";
    }
    else
    
    {
      this.sellsText = OrderEntryUtilities.representQuantity(this.sells);
      };

    // Only a positive net position gets an explicit plus sign; negative and zero are shown as
    // representQuantity gives them.
    if (Double.compare(this.netPos,0.0) > 0)
    {
      this.netPosText = ("+" + OrderEntryUtilities.representQuantity(netPos));
    }
    else
    
    {
      this.netPosText = OrderEntryUtilities.representQuantity(this.netPos);
    };

    if (Double.isNaN(avgBuyPrice))
      {this.avgBuysText = "";}
    else
      {this.avgBuysText = representAverage(ipfi,avgBuyPrice,decimals);};
    if (Double.isNaN(avgSellPrice))
      {this.avgSellsText = "";}
    else
      {this.avgSellsText = representAverage(ipfi,avgSellPrice,decimals);};
    if (Double.isNaN(last))
      {this.lastText = "";}
    else
      {this.lastText = PriceConverter.formatValue(last,ipfi);};

    // Assure the profit
    double lastPrice = last;

    // Contracts of this kind are valued with a last price of zero
    ContractFactory c = ContractFactory.getInstance();
    // TAS contracts are valued against a last price of zero, so their profit is S * A - L * B.
    if(c.isTasContract(record0.getPrice()))
    {
      lastPrice = 0.0;
    }


    // The profit is NaN only when both sides are NaN, for example when the last price is unknown;
    // the profit text is then empty.
    profit = computeProfit(buyQuantities,avgBuyPrice,sellPriceQuantity,avgSellPrice,lastPrice);
    if (Double.isNaN(profit))
      {this.profitText = "";}
    else


    {
      // The profit is shown in the contract currency, or in the underlying's for TAS contracts.
      // When that is null, profitText keeps whatever it held before.
      Money profitMoneyAccInternalCurrency = record0.getPrice().getCurrency();
    
     if(c.isTasContract(record0.getPrice()))
     {
       profitMoneyAccInternalCurrency = ContractUtil.getUnderlying(record0.getPrice());
     }



     if(profitMoneyAccInternalCurrency != null)
      {
        double profVal = profit;
        // Currencies are compared by identity. When they differ, the profit is converted for the
        // account of the first record into the summary currency.
        if(profitMoneyAccInternalCurrency.getCurrency() != context)
         {
            Money convertedProfitMoney = CurrencyConverter.convert(record0.getContract(),profitMoneyAccInternalCurrency,context);
            this.profitText = convertedProfitMoney.format(ContractUtil.profitValueForPosition(record0, profit, context));
         }
        else
         {
          this.profitText = profitMoneyAccInternalCurrency.format(ContractUtil.profitLossForPosition(record0,profit));
         }

       
      }
    };

    }
    catch (Throwable exc)
    {
      ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - assure data in intraday row");
    }
    return;
  };

  /**
   * Called from the constructor only. Without a contract, or on a failure (which is reported), the
   * result is NaN.
   */
  private double computeLastPrice(QuoteSession priceConverter)
  // Define the last price.
  // called from SummaryRow2 - <constructor>
  {
    double dbl1 = Double.NaN;
    try
    {
    Contract contract = this.getContract();
    if (contract == null)
      {;}
    else
    
      {QuoteModel quote = priceConverter.getQuote(contract);
    
      dbl1 = PriceResolver.getInstance().getPrice(quote);
      };
    }
    catch (Throwable exc)
    {
      ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - last price");
    }
    return dbl1;
  };

  /**
   * A side whose term is NaN is skipped, and the result is NaN only if both are. Example: 3 bought
   * at 100, 2 sold at 106, last 104 gives 2 * (106 - 104) + 3 * (104 - 100) = 16.
   */
  private double computeProfit(double quantity, double price, double quantity1, double price1, double price2)
  // Compute the profit:
  // Profit from buys: + L * (P - B)
  // Profit from sells: + S * (A - P)
  //  where L = buy quantity, B = average buy price, S = sell quantity, A = average sell price, P = last price.
  // Called from SummaryRow2 - refresh (internaly)
  {
    double retval = Double.NaN;
    try
    {
    // sells (sell quantity)
    double net = quantity1 * (price1 - price2);
    if (! (Double.isNaN(net))) retval = net;
    // buys (buy quantity)
    net = quantity * (price2 - price);
    
    if (! (Double.isNaN(net)))
      {if (Double.isNaN(retval))
        {retval = net;}
      else
      
        {retval += net;};
      };
    }
    catch (Throwable exc)
    {
      ErrorReporter.report(exc,this.getClass(),"OPM - trades summary - compute profit");
    }
    return retval;
  };

  /**
   * Read only while the row recomputes; this call does not mark the row dirty.
   */
  public void setDecimals(int decimals2)
  {
    this.decimals = decimals2;
  };

};//~class SummaryRow2
