/*
 * Keeps one row of the trades summary: the open and filled orders for one contract and the totals
 * derived from them. The constructors and addTrade only store a trade and set dirty. getValue and
 * getDoubleValue call refreshData, which recomputes every cached text and number once per change.
 * The contract comes from the first stored trade, with open orders checked first. The last price
 * is read from the quote session once, in the constructor, and profit is valued against it.
 */
package CVS.opm.tradesummary;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.contract.QuoteFormatter;
import CVS.order.Side;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry2.CurrencyConverter;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.plengine.state.PriceResolver;
import CVS.util.ErrorReporter;
import CVS.pricing.ValueConverter;

class NetPositionRow extends RowData {

    /**
     * Display texts built by refreshData. They stay null until a refresh finds a contract, and an
     * empty string marks a zero or missing value.
     */
    private String contractSymbol; 
    private String quotedInstrument; 
    private String buysText; 
    private String sellsText; 
    private String netPosText; 
    private String avgBuysText; 
    private String avgSellsText; 
    private String lastText; 
    private String profitText; 

    /**
     * Numbers behind the texts. buys, sells and netPos are in display units, which is the raw
     * quantity divided by the contract's quantity factor. avgBuys and avgSells are NaN when that
     * side has no trade.
     */
    private double netPos; 
    private double buys; 
    private double sells; 
    private double avgBuys; 
    private double avgSells; 
    private double lastPrice; 
    private double profit; 


    /**
     * Set whenever a trade is stored and cleared at the start of refreshData, so reads between
     * changes reuse the cached values.
     */
    private boolean dirty; 
    /**
     * Open orders; null until one is added.
     */
    private ObjectList primaryTrades; 
    private ObjectList secondaryTrades; 
    /**
     * Currency that profit is shown in; when the profit currency differs, the value is converted
     * to this one.
     */
    private CurrencyCode formatContext; 
    /**
     * Passed to representAverage for the average texts; stays 0 until setDecimals is called.
     */
    private int decimals;


    /**
     * Starts a row from an open order; the filled-order list stays null until
     * addTrade(FilledOrder) creates it.
     */
    public NetPositionRow(OpenOrder trade, QuoteSession quoteSession, CurrencyCode formatContext) {

        primaryTrades = new ObjectList(1);
        primaryTrades.add(trade);
        dirty = true;
        // The last price is fixed here and later trades do not requery it; it is NaN if the lookup
        // failed.
        this.lastPrice = lastPriceOf(trade, quoteSession);
        this.formatContext = formatContext;

    }

    public NetPositionRow(FilledOrder trade, QuoteSession quoteSession, CurrencyCode formatContext) {

        secondaryTrades = new ObjectList(2);
        secondaryTrades.add(trade);
        dirty = true;
        this.lastPrice = lastPriceOf(trade, quoteSession);
        this.formatContext = formatContext;

    }


    /**
     * Takes the contract from the first open order or, if there are none, from the first filled
     * order. Returns null when both lists are empty or when the lookup throws, which is reported.
     */
    public Contract getContract() {
        
        Contract rtn = null;
        
        try {
            if (primaryTrades != null && primaryTrades.size() > 0) {

                OpenOrder trade = (OpenOrder) primaryTrades.first();

                if (trade != null) rtn = trade.getPrice();

            } else if (secondaryTrades != null && secondaryTrades.size() > 0) {

                FilledOrder fill = (FilledOrder) secondaryTrades.first();

                if (fill != null) rtn = fill.getPrice();
            }
            

        } catch (Throwable t) {
            
            ErrorReporter.report(t, this.getClass(), "Trades Summary - get contract for net position");
        }
        
        return rtn;
    }


    /**
     * Adds a fill and marks the row dirty; the totals are recomputed on the next read.
     */
    public void addTrade(FilledOrder trade) {

        if (secondaryTrades == null) {

            secondaryTrades = new ObjectList(2);
        }

        secondaryTrades.add(trade);
        dirty = true;
    }

    public void addTrade(OpenOrder trade) {

        if (primaryTrades == null) {

            primaryTrades = new ObjectList(1);
        }

        primaryTrades.add(trade);
        dirty = true;
    }


	/**
	 * Refreshes if needed, then returns the cached text for the column. An id that matches no
	 * branch, or an exception, gives null.
	 */
	@Override
	public Object getValue(String columnId) {

      refreshData();

      Object rtn = null;

      try {

         if (columnId == "Contract") {

            // The contract column is wrapped by ValueConverter.toLookup instead of being returned
            // as plain text.
            rtn = ValueConverter.toLookup(contractSymbol);

         } else if (columnId == "Quoted Instrument") {

            rtn = this.quotedInstrument;

         } else if (columnId == "Net Pos") {

            rtn = this.netPosText;

         } else if (columnId == "Buys") {

            rtn = this.buysText;

         } else if (columnId == "Sells") {

            rtn = this.sellsText;

         } else if (columnId == "Avg Buys") {

            rtn = this.avgBuysText;

         } else if (columnId == "Avg Sells") {

            rtn = this.avgSellsText;

         } else if (columnId == "Last") {

            rtn = this.lastText;

         } else if (columnId == "Profit") {

            rtn = this.profitText;
         }

      } catch (Throwable t) {

         ErrorReporter.report(t, this.getClass(), "OPM - trades summary - net position row data value");
      }

      return rtn;
   }


   /**
    * Numeric counterpart of getValue; columns without a number, such as Contract, give NaN.
    */
   @Override
   public double getDoubleValue(String columnId) {

      refreshData();

      double rtn = Double.NaN;

      try {

         if (columnId == "Net Pos") {

            rtn = this.netPos;

         } else if (columnId == "Buys") {

            rtn = this.buys;

         } else if (columnId == "Sells") {

            rtn = this.sells;

         } else if (columnId == "Avg Buys") {

            rtn = this.avgBuys;

         } else if (columnId == "Avg Sells") {

            rtn = this.avgSells;

         } else if (columnId == "Last") {

            rtn = this.lastPrice;

         } else if (columnId == "Profit") {

            rtn = this.profit;
         }

      } catch (Throwable t) {

         ErrorReporter.report(t, this.getClass(), "OPM - trades summary - net position row data numerical value");
      }

      return rtn;
   }

   /**
    * Recomputes all cached values from the stored trades. dirty is cleared first, so if the
    * contract is null or an exception is thrown, the row keeps its old values until another trade
    * is added.
    */
   private void refreshData() {

      if (!dirty) return;

      dirty = false;

      try {

    	 Contract contract = getContract();

         if (contract == null) return;

         contractSymbol = representContract(contract);

         quotedInstrument = QuoteFormatter.quoteText(contract);

         char pfi = contract.getPriceSymbol();

         // A valid tick size turns the contract's price symbol into a decimal one, which is used
         // for all price texts.
         double tick = contract.getTickSize();
         if (!Double.isNaN(tick)) {

            pfi = PriceConverter.getDecimalPfi(pfi, tick);
         }

         // Per-side totals: the Nrm values are in display units, the raw totals are in order
         // quantity, and proceeds are quantity times each trade's getQuantity() value.
         double totalBuysNrm = 0.0; 
         double totalSellsNrm = 0.0; 

         double totalBuys = 0.0; 
         double totalSells = 0.0; 

         double netProceedsBuys = 0.0; 
         double netProceedsSells = 0.0; 

         double avgBuy; 
         double avgSell; 

         OrderEntry firstOrder = null;

         // The quantity factor only scales the displayed quantities; averages and profit use raw
         // quantities.
         double quantityFactor = OrderEntryUtilities.getQuantityFactor(contract);

         if (primaryTrades != null) {

            if (primaryTrades.size() > 0) {

               firstOrder = (OrderEntry) primaryTrades.first();
            }

            int n = primaryTrades.size();
            for (int i = 0; i < n; i++) {

               OpenOrder trade = (OpenOrder) primaryTrades.get(i);

               double qty =  trade.getOrderQuantity();
               double qtyNrm = qty / quantityFactor;

               if (trade.getSide() == Side.BUY) {

                  totalBuysNrm += qtyNrm;
                  totalBuys += qty;
                  netProceedsBuys += (qty * trade.getQuantity());

               } else {

                  totalSellsNrm += qtyNrm;
                  totalSells += qty;
                  netProceedsSells += (qty * trade.getQuantity());
               }
            }
         }


         if (secondaryTrades != null) {

            if (secondaryTrades.size() > 0) {

               // When both lists hold trades, the first fill replaces the first open order as
               // firstOrder, which later drives currency conversion.
               firstOrder = (OrderEntry) secondaryTrades.first();
            }

            int n = secondaryTrades.size();
            for (int i = 0; i < n; i++) {

               FilledOrder trade = (FilledOrder) secondaryTrades.get(i);

               double qty =  trade.getOrderQuantity(); 
               double qtyNrm = qty / quantityFactor;

               if (trade.getSide() == Side.BUY) {

                  totalBuysNrm += qtyNrm;
                  totalBuys += qty;
                  netProceedsBuys += (qty * trade.getQuantity());

               } else {

                  totalSellsNrm += qtyNrm;
                  totalSells += qty;
                  netProceedsSells += (qty * trade.getQuantity());
               }
            }
         }

         // Example: buys of 2 and 3, a sell of 1 and a factor of 1 give buys 5, sells 1 and netPos
         // 4, shown as +4.
         buys = totalBuysNrm;
         sells = totalSellsNrm;
         netPos = buys - sells;

         avgBuy = Double.NaN;

         // The average is quantity-weighted: buys of 2 at 100 and 3 at 110 give (200 + 330) / 5 =
         // 106. With no buys it stays NaN and the text is empty.
         if (Double.compare(totalBuys, 0.0) > 0) {

            avgBuy = (netProceedsBuys / totalBuys);
         }

         avgBuys = avgBuy;


         avgSell = Double.NaN;

         if (Double.compare(totalSells, 0.0) > 0) {

            avgSell = (netProceedsSells / totalSells);
         }

         avgSells = avgSell;


         // A zero total shows as a blank cell instead of 0.
         if (Double.compare(totalBuysNrm, 0.0) == 0) {

            buysText = "";

         } else {

            buysText =  OrderEntryUtilities.representQuantity(totalBuysNrm);
         }


         if (Double.compare(totalSellsNrm, 0.0) == 0) {

            sellsText = "";

         } else {

            sellsText = OrderEntryUtilities.representQuantity(totalSellsNrm);
         }


         // Only a positive net position gets a leading plus; flat and short positions are shown as
         // representQuantity returns them.
         if (Double.compare(netPos, 0.0) > 0) {

            netPosText = "+" + OrderEntryUtilities.representQuantity(netPos);

         } else {

            netPosText =  OrderEntryUtilities.representQuantity(netPos);
         }


         if (Double.isNaN(avgBuy)) {

            avgBuysText = "";

         } else {

            avgBuysText = representAverage(pfi, avgBuy, decimals);
         }


         if (Double.isNaN(avgSell)) {

            avgSellsText = "";

         } else {

        	 avgSellsText = representAverage(pfi, avgSell, decimals);
         }


         if (Double.isNaN(lastPrice)) {

            lastText = "";

         } else {

            lastText = PriceConverter.formatValue(lastPrice, pfi);
         }


         // For a TAS contract, profit is taken against a last price of 0, so a missing quote does
         // not blank the profit.
         double netLastPrice = lastPrice;
         if (ContractFactory.getInstance().isTasContract(contract)) {
             netLastPrice = 0.0;
         }
         
         // Profit uses the raw totals, not display units.
         profit = computeProfit(totalBuys, avgBuy, totalSells, avgSell, netLastPrice);
         
         if (Double.isNaN(profit)) {

            profitText = "";

         } else {
             
             Money profitCurrency = contract.getCurrency();
             
             // A TAS contract takes its profit currency from ContractUtil.getUnderlying instead of
             // its own currency.
             if (ContractFactory.getInstance().isTasContract(contract)) {
                 profitCurrency = ContractUtil.getUnderlying(contract);
             }
             
             // With no currency, profitText keeps its previous value.
             if (profitCurrency != null) {
            	 
                 double profitLoss;
            	 double normalProfit = profit;
                 // Currency conversion not required - value already in desired currency
                 if (profitCurrency.getCurrency() == formatContext || firstOrder == null) {
                	 
                     profitLoss = ContractUtil.profitLossValue(contract, normalProfit);
                     profitText = profitCurrency.format(profitLoss);
                     
                 }
                 else {

                     // Otherwise the value is converted into formatContext using the first order's
                     // contract, and it is formatted with the converted currency.
                     profitLoss = ContractUtil.profitValue(contract, normalProfit, firstOrder.getContract(), formatContext);
                     
                     profitText =  CurrencyConverter.convert(firstOrder.getContract(), profitCurrency, formatContext).format(profitLoss);
                 }
                 
             } /* End if - Currency is not null */
         }
      } catch (Throwable t) {

         ErrorReporter.report(t, this.getClass(), "OPM - trades summary - assure data in net position row");
      }
   }


   /**
    * Looks up the trade's contract in the quote session and resolves a price from that quote; any
    * failure is reported and gives NaN.
    */
   private double lastPriceOf(OpenOrder trade, QuoteSession quoteSession) {

      double rtn = Double.NaN;

      try {

         QuoteModel quote = quoteSession.getQuote(trade.getPrice());

         rtn = PriceResolver.getInstance().getPrice(quote);

      } catch (Throwable t) {

         ErrorReporter.report(t, this.getClass(), "OPM - trades summary - last price");
      }

      return rtn;
   }


   /**
    * Same lookup as the open-order version, for a filled order.
    */
   private double lastPriceOf(FilledOrder trade, QuoteSession quoteSession) {

      double rtn = Double.NaN;

      try {

         QuoteModel quote = quoteSession.getQuote(trade.getPrice());

         rtn = PriceResolver.getInstance().getPrice(quote);

      } catch (Throwable t) {

         ErrorReporter.report(t, this.getClass(), "OPM - trades summary - last price");
      }

      return rtn;
   }


   /**
    * Adds the sell term sells × (avgSell − last) and the buy term buys × (last − avgBuy), skipping
    * any term that is NaN; the result is NaN only when both terms are. Example: 5 bought at an
    * average of 106, nothing sold, last 108: the sell term is NaN and the buy term is 5 × 2 = 10,
    * so profit is 10.
    */
   private double computeProfit(double buys, double avgBuy, double sells, double avgSell, double lastPrice) {

      double rtn = Double.NaN;

      try {

    	  double rawRtn = (sells * (avgSell - lastPrice));
          if (!Double.isNaN(rawRtn )) {
        	  rtn = rawRtn;
        	  
          }

         rawRtn = (buys * (lastPrice - avgBuy));
         if (!Double.isNaN(rawRtn )) {
          	 if (Double.isNaN(rtn)) {
          		 rtn = rawRtn;
       				 
        	 } else {
        		 rtn += rawRtn;
        	 }
          }

      } catch (Throwable t) {

         ErrorReporter.report(t, this.getClass(), "OPM - trades summary - compute profit");
      }

      return rtn;
   }

   /**
    * Does not mark the row dirty, so the new value shows only after the next recompute.
    */
   public void setDecimals(int decimals) {
	   this.decimals = decimals;
   }


}
