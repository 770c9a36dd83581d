/*
 * Turns the subscribed quote and depth book of one contract into depth totals, average prices,
 * derived rates and display strings, and passes the first and all per-level value tables to its
 * BookListeners. setSource subscribes to the quote and the book, but only on the FORE side.
 * applySource and setOffsets configure the converter, the formatter and the five ValueTables, and
 * refreshQuote recomputes everything from the book; the getters then read the last computed
 * fields. refreshQuote is synchronized, while the setters and getters are not.
 */
package CVS.equivalents;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.BidAskMode;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.ServiceLocator;
import CVS.util.ContextRegistry;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

/**
 * Computes the depth totals, the averages and the equivalents of the bid and
 * ask sides from the subscribed quote and book, and notifies its listeners.
 *
 */
public class QuoteModel
{
   /**
    * lowPrice comes from the contract's currency amount and acts as the multiplier; the two
    * offsets are added to the inverted average prices.
    */
   private double lowPrice,offsetBid,offsetAsk;
   private double bidPrice;
   private double highPrice;
   private double lastPrice;
   private double lowValue;
   private double highValue;
   private double lastValue;
   private long volume;
   private double notional;
   /**
    * Recomputed from scratch on each refreshQuote over at most five book levels.
    */
   int totalAskSize,totalBidSize;
   double totalAskValue,totalBidValue;
   double averageAskPrice,averageBidPrice;
   private double askPrice,bidValuePrice; 
   private double askValue,bidValue; 
   /**
    * Price format symbol of the current contract, used by every price string.
    */
   private char precisionChar;
   private TimerGroup scheduler;
   private ValueResetTask resetTask;
   private ContractSourceTask legQuote;
   private CVS.quotes.QuoteModel quote;
   private DomBook book;
   private Contract contract;
   private ValueTable firstTable;
   private ObjectList tables;
   private ObjectList rows;
   private UnitConverter converter;
   private PriceFormatter formatter;
   private ObjectList listeners;

   /**
    * initialize must run first because it creates both the scheduler and resetTask; quoteSide,
    * declared further down, is already FORE here because field initializers run before the
    * constructor body.
    */
   public QuoteModel() {
      super();

      this.initialize();
      // resetTask runs repeatedly on the "EQV" timer group, with the arguments 50 and 500.
      this.scheduler.scheduleRepeating(this.resetTask, 50, 500);
   }

   private void initialize() {
      this.converter = new UnitConverter();
      this.formatter = new PriceFormatter();
      // Five tables and five rows, one per book level that refreshQuote reads.
      this.tables = new ObjectList(5);

      this.fillTableRows(this.tables);

      this.rows = new ObjectList(5);

      this.fillBidPool(this.rows);

      this.legQuote = new ContractSourceTask(this);
      this.resetTask = new ValueResetTask(this);
      this.scheduler = TimerRegistry.getInstance().getGroup("EQV");
      this.listeners = new ObjectList();
   }
   
   /**
    * Tops the rows list up to five QuoteRows.
    */
   public void fillBidPool(ObjectList pool) {
      while (this.rows.size() < 5)
         this.rows.add(new QuoteRow(this));
   }
   
   public void fillTableRows(ObjectList tables) {
      while (tables.size() < 5)
         tables.add(new ValueTable(this.converter, this.formatter));
   }

   /**
    * Does nothing until both the quote and the book are present, which setSource and
    * applyQuoteSide arrange only on the FORE side.
    */
   public synchronized void refreshQuote() {
      if (this.book == null || this.quote == null)
         return;

      // A failure while reading the quote is printed, and the book part still runs with whatever
      // quote fields were already set.
      try {
         this.bidPrice = this.quote.getValueFor("lw");
         this.highPrice = this.quote.getValueFor("hg");
         this.lastPrice = this.quote.getValueFor("ls");

         this.volume = this.quote.getRoundedLong("vl");

         this.lowValue = this.converter.convert(this.bidPrice);
         this.highValue = this.converter.convert(this.highPrice);
         this.lastValue = this.converter.convert(this.lastPrice);
      }
      catch(Exception e) {
         e.printStackTrace();
      }

      // Every row and table is emptied first, so levels beyond the book's current depth read as
      // empty (NaN price, zero size) instead of keeping old values.
      this.clearBidAskPool();
      this.clearRows();
      this.totalAskSize = 0;
      this.totalBidSize = 0;
      this.totalAskValue = 0;
      this.totalBidValue = 0;

      // The book may hold fewer than five levels: with three positions, only levels 0 to 2 are
      // filled.
      final int legCount = Math.min(this.book.getPositionCount(), 5);

      for (int index = 0; index < legCount; index++) {
         final QuoteRow row = (QuoteRow) this.rows.get(index);
         final QuoteLeg bidLeg = row.getBidLeg();

         bidLeg.setSize(this.book.getVolume(index, false));
         bidLeg.setPrice(this.book.getPrice(index, false));

         final QuoteLeg askLeg = row.getAskLeg();

         askLeg.setSize(this.book.getVolume(index, true));
         askLeg.setPrice(this.book.getPrice(index, true));

         final long bidLegSize = bidLeg.getSize();
         final long askLegSize = askLeg.getSize();
         double bidLegPrice = bidLeg.getPrice();
         double askLegPrice = askLeg.getPrice();

         final ValueTable table = (ValueTable) this.tables.get(index);

         // Each table gets the level's raw values, NaN prices included; the NaN-to-zero step below
         // affects only the totals.
         table.getValue("as").setValue(bidLegSize);
         table.getValue("bs").setValue(askLegSize);
         table.getValue("av").setValue(bidLegPrice);
         table.getValue("bv").setValue(askLegPrice);

         try {
            table.update();
         }
         catch (Exception e) {
            e.printStackTrace();
         }

         this.totalAskSize += askLegSize;
         this.totalBidSize += bidLegSize;

         // An empty level adds nothing to the value total, because NaN becomes 0 before scaling.
         if (Double.isNaN(bidLegPrice))
            bidLegPrice = 0;

         // A level's value is its price scaled by the contract's price symbol, times its size.
         final double bidDouble = PriceFormatter.scaleByDigit(bidLegPrice,this.contract.getPriceSymbol())*bidLegSize;

         this.totalBidValue += bidDouble;

         if (Double.isNaN(askLegPrice))
            askLegPrice = 0;

         final double askDouble = PriceFormatter.scaleByDigit(askLegPrice,this.contract.getPriceSymbol())*askLegSize;

         this.totalAskValue += askDouble;
      }

      // Level 0 is both the top-of-book table handed to listeners and the source of the notional
      // below.
      this.firstTable = (ValueTable) this.tables.get(0);

      // With no size on a side, 0.0/0 gives NaN and the text getters show "-". Otherwise the
      // average is weighted by size: 100 at 1.10 plus 300 at 1.30 gives 500 / 400 = 1.25 in scaled
      // prices.
      this.averageAskPrice = this.totalAskValue / this.totalAskSize;
      this.averageBidPrice = this.totalBidValue / this.totalBidSize;

      // Each rate is the inverse of an average plus an offset: an average of 0.8 with an offset of
      // 0.01 gives 1.25 + 0.01 = 1.26. A NaN average leaves the rate NaN.
      this.askPrice = 1 / this.averageAskPrice + this.offsetBid;
      this.bidValuePrice = 1 / this.averageBidPrice + this.offsetAsk;

      // Size times the multiplier in millions, divided by the rate: size 10, lowPrice 100000 and
      // rate 1.25 give 1.0 / 1.25 = 0.8.
      this.askValue = (this.totalAskSize*this.lowPrice/1000000) / this.askPrice;
      this.bidValue = (this.totalBidSize*this.lowPrice/1000000) / this.bidValuePrice;

      // The first table's "bsv" value must be a Double, because it is cast directly.
      final double fontValue = (Double) this.firstTable.getValue("bsv").getValue();
      this.notional = this.converter.convert(fontValue, this.volume, this.lowPrice);

      // Listeners run on the calling thread, inside this synchronized method.
      this.notifyListeners(this.firstTable, this.tables);
   }

   public String getBidText() {
      return String.valueOf(this.lowValue);
   }

   public String getAskText() {
      return String.valueOf(this.highValue);
   }

   public String getLastText() {
      return String.valueOf(this.lastValue);
   }

   private void clearBidAskPool() {
      for (int index = 0; index < this.rows.size(); index++) {
         final QuoteRow nextItem = (QuoteRow) this.rows.get(index);

         nextItem.reset();
      }
   }

   private void clearRows() {
      for (int index = 0; index < this.tables.size(); index++) {
         final ValueTable nextItem = (ValueTable) this.tables.get(index);

         nextItem.reset();
      }
   }

   public void addQuoteListener(final BookListener listener) {
      this.listeners.add(listener);
   }

   /**
    * Matches the listener by identity, not by equals.
    */
   public void removeQuoteListener(final BookListener listener) {
      this.listeners.removeIdentity(listener);
   }

   public void notifyListeners(ValueTable firstTable, ObjectList allTables) {
      for ( BookListener nextListener: (Iterable<BookListener>) this.listeners)
         nextListener.onBook(firstTable, allTables);
   }

   /**
    * Applies the source when a contract is given, then hands the contract to
    * the leg quote and posts it to the EQV context.
    */
   public void bindQuote(final ContractEntry entry, final Contract contract) {
      // A null contract skips applySource and keeps the previous settings, but it is still handed
      // to the leg quote and posted.
      if (contract != null)
         this.applySource(entry, contract);

      this.legQuote.setContract(contract);

      ContextRegistry.getOrCreateInstance().getContext("EQV").post(this.legQuote);
   }

   /**
    * Sets the unit type, the currency, the digits and the low price value, and
    * passes them with the offsets to every table.
    */
   public void applySource(ContractEntry entry, Contract contract) {
      final RateType type = entry.getUnitType();

      this.converter.setConversionType(type);
      this.formatter.setCurrency(entry.getSymbol());
      // precisionChar and lowPrice are kept both for the getters and for each table below.
      this.precisionChar = contract.getPriceSymbol();
      this.lowPrice = contract.getCurrency().getAmount();

      for (int index = 0; index < this.tables.size(); index++) {
         final ValueTable nextTable = (ValueTable) this.tables.get(index);

         // The current offsets are passed along with the rest, so setOffsets may be called before
         // or after applySource.
         nextTable.setRatioOffset(this.offsetBid, this.offsetAsk);
         nextTable.setScale(this.lowPrice);
         nextTable.setType(this.precisionChar);
      }
   }

   /**
    * Stores the offsets and passes them to every table.
    */
   public void setOffsets(double offsetBid, double offsetAsk) {
      this.offsetBid = offsetBid;
      this.offsetAsk = offsetAsk;

      for (int index = 0; index < this.tables.size(); index++) {
         final ValueTable next = (ValueTable) this.tables.get(index);

         next.setRatioOffset(offsetBid, offsetAsk);
      }
   }

   /**
    * Unsubscribes the quote and the book of the previous contract, resets the
    * totals and, on the FORE side, subscribes to the given contract.
    *
    * @param contract - The contract to use as source
    */
   void setSource(final Contract contract) {
      // Passing the same contract object changes nothing; the check compares by identity, not by
      // equals.
      if (this.contract == contract)
         return;

      // The old subscriptions are released using this.contract before it is replaced below; in the
      // other order, the new contract would be released instead.
      if (this.quote != null) {
         this.quote = null;
         ServiceLocator.getInstance().getQuoteHandler().loadQuote(this.contract, BidAskMode.NO_BID_ASK);
      }
      if (this.book != null) {
         this.book = null;
         ServiceLocator.getInstance().getDomHandler().releaseBook(this.contract, -1, BookMode.OUTRIGHT);
      }

      // Only the quote fields are cleared here; depth totals and averages keep their values until
      // the next refreshQuote.
      this.resetTotals();

      this.contract = contract;

      // On the BACK side no quote or book is taken, so refreshQuote returns early until
      // applyQuoteSide switches to FORE.
      if (this.contract != null && this.quoteSide == QuoteSide.FORE) {
         this.quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(this.contract, BidAskMode.TOP_BID_ASK);

         if (this.quote != null) {
         }
         this.book = ServiceLocator.getInstance().getDomHandler().registerContract(this.contract, -1, BookMode.OUTRIGHT);

         if (this.book != null) {
         }
      }
   }

   public void resetTotals() {
      this.bidPrice = 0;
      this.highPrice = 0;
      this.lastPrice = 0;
      this.volume = 0;
      this.notional = 0;
   }

   public String getHighText() {
      // Zero and NaN both mean no price and show " - ".
      if (this.highPrice == 0 || Double.isNaN(this.highPrice))
         return " - ";

      return PriceCodec.formatValue(this.precisionChar, this.highPrice);
   }

   public String getLowText() {
      if (Double.isNaN(this.bidPrice) || this.bidPrice == 0)
         return " - ";

      return PriceCodec.formatValue(this.precisionChar, this.bidPrice);
   }

   public String getLastPriceText() {
      if (Double.isNaN(this.lastPrice) || this.lastPrice == 0)
         return " - ";

      return PriceCodec.formatValue(this.precisionChar, this.lastPrice);
   }

   public String getMultiplierText() {
      // Uses '0' as the format symbol for the multiplier, as getNotionalText does, and then groups
      // the thousands.
      return this.formatter.groupThousands(PriceCodec.formatValue('0', this.lowPrice));
   }

   public String getVolumeText() {
      if (this.volume == 0)
         return "-";

      return this.formatter.groupThousands(String.valueOf(this.volume));
   }

   public String getNotionalText() {
      if (this.notional == 0)
         return "-";

      return this.formatter.groupThousands(PriceCodec.formatValue('0', this.notional)) + "M";

   }

   public String getAskSizeText() {
      return String.valueOf(this.totalAskSize);
   }

   public String getBidSizeText() {
      return String.valueOf(this.totalBidSize);
   }

   public String getAverageAskText() {
      if (Double.isNaN(this.averageAskPrice))
         return "-";

      // Shown as ten times the average, rounded: 12.34 gives 123.
      return String.valueOf(Math.round(this.averageAskPrice * 10));
   }

   public String getAverageBidText() {
      if (Double.isNaN(this.averageBidPrice))
         return "-";

      return String.valueOf(Math.round(this.averageBidPrice * 10));
   }

   public String getAskPriceText() {
      if (Double.isNaN(this.askPrice))
         return "-";

      return String.valueOf(this.askPrice);
   }

   public String getBidPriceText() {
      if (Double.isNaN(this.bidValuePrice))
         return "-";

      return String.valueOf(this.bidValuePrice);
   }

   public String getAskValueText() {
      if (Double.isNaN(this.askValue))
         return "-";

      return String.valueOf(this.askValue);
   }

   /**
    * Depth level 0 to 4 of the current book; levels beyond the book's depth are empty.
    */
   QuoteRow getRow(int level) {
      return (QuoteRow) this.rows.get(level);
   }

   int getRowCount() {
      return this.rows.size();
   }

   /**
    * A book price in the contract's price format; an empty level (NaN) gives "".
    */
   String formatPrice(double price) {
      if (Double.isNaN(price))
         return "";

      return PriceCodec.formatValue(this.precisionChar, price);
   }

   /**
    * What the bid rate is computed from: the total bid size and its average price.
    */
   public String getBidRateTooltip() {
      return "Bid size " + getBidSizeText() + ", average " + getAverageBidText();
   }

   public String getAskRateTooltip() {
      return "Ask size " + getAskSizeText() + ", average " + getAverageAskText();
   }

   public String getSpreadTooltip() {
      return "Ask " + getAskPriceText() + " - Bid " + getBidPriceText();
   }

   public String getBidValueText() {
      if (Double.isNaN(this.bidValue))
         return "-";

      return String.valueOf(this.bidValue);
   }
   
    private QuoteSide quoteSide = QuoteSide.FORE;
    
    /**
    * Switches the quote side. On the event thread the change is posted to the
    * EQV context, otherwise it is applied directly.
    *
    * @param side The new quote side
    */
    public void setQuoteSide(QuoteSide side) {
        
        // Called on the event thread, the subscription work runs later in the "EQV" context
        // through QuoteSideTask; called from any other thread, it happens before this method
        // returns.
        if (SwingUtils.isOnEventThread()) {
            final QuoteSideTask task = new QuoteSideTask(this, side);
            ContextRegistry.getOrCreateInstance().getContext("EQV").post(task);
        }
        else
            this.applyQuoteSide(side);
    }

    void applyQuoteSide(QuoteSide side) {
        // An unchanged side changes nothing; without a contract only the side is kept (FORE first).
        if (this.quoteSide == side) return;
            
        this.quoteSide = side;
        if (this.contract == null) return;

        // Switching to FORE subscribes again to the quote and the book of the current contract;
        // switching to BACK releases both, so refreshQuote stops at its first check.
        if (side == QuoteSide.FORE) {
            this.quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.TOP_BID_ASK);
            if (this.quote != null) ;
            this.book =  ServiceLocator.getInstance().getDomHandler().registerContract(contract, -1, BookMode.OUTRIGHT);
            if (this.book != null) ;
        }
        else {
            if (this.book != null) {
                this.book = null;
                ServiceLocator.getInstance().getDomHandler().releaseBook(contract, -1, BookMode.OUTRIGHT);
            }
            if (this.quote != null) {
                this.quote = null;
                ServiceLocator.getInstance().getQuoteHandler().loadQuote(contract, BidAskMode.TOP_BID_ASK);
            }
        }
    }
      
}
