package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.contract.WrappedContract;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * This class will store and process exchange quote information
 */
class QuoteDataSource extends QuoteBase implements ObservableDataSet {
   //--------------------------------------------------------------+
   //  Statics                                                     |
   //--------------------------------------------------------------+
   /** Constant exchange fields: price, size, implied size and xml attribute */
   private static final String[][] exchangeFields = {
      {"bd", "bdsz", "imbdsz", "B"},
      {"ak", "aksz", "imaksz", "A"}
   };

   /** Constant timestamp fields for insertion */
   private static final String[][] tsFields = {
      {"bdts", "BT"},
      {"akts", "AT"},
      {"ts", "T"}
   };


   //--------------------------------------------------------------+
   //  Data                                                        |
   //--------------------------------------------------------------+
   /** The price format */ 
   private char priceFormat;

   /** The parser */
   private ExtendedPriceParser parser;

   /** List of listeners to updates */
   private ObjectList listeners;

   
   /**
    * param contract
    */
   public QuoteDataSource(WrappedContract contract) {
      // The source is always SERVER. The price format comes from the contract until a PFI
      // attribute overrides it.
      super(contract, DataSource2.SERVER);
      
      this.priceFormat = contract.getPriceSymbol();
      this.listeners = new ObjectList(1);
   }


   /**
    * param other instance to copy
    */
   public QuoteDataSource(QuoteDataSource other) {
      // The copy gets its own empty listener list. Listeners are not shared with the original.
      super(other);

      this.priceFormat = other.priceFormat;
      this.listeners = new ObjectList(1);
   }


   /**
    * Additional cleanup
    */
   @Override
   public void release() {
      // A repeat call returns early, so listeners are released once.
      if (isReleased2() == true)
         return;
      
      this.listeners.release();

      super.release();
   }


   /**
    * return copy of instance
    */
   @Override
   public Object clone() {
      return new QuoteDataSource(this);
   }


   /**
    * Adds a listener to the data set
    * @param listener listener to add
    */
   @Override
   public void addListener(DataSetListener listener) {
      this.listeners.add(listener);
   }


   /**
    * Removes a listener from the data set
    * @param listener listener to remove
    */
   @Override
   public void removeListener(DataSetListener listener) {
      this.listeners.removeIdentity(listener);
   }


   /**
    * Notifies the listeners of an update
    */
   private void fireUpdate() {
      // Fires only when something changed. Changes are reset after all listeners run, so each
      // listener sees the same set. Null entries are skipped.
      DataSetFields changes = getChange();
      if (changes.getFieldCount() <= 0)
         return;

      // notify the listeners
      for (int index = 0; index < this.listeners.size(); index++) {
         DataSetListener listener = (DataSetListener)this.listeners.get(index);
         if (listener != null) {
            listener.onDataSetUpdated(this, changes);
         }
      }
      clearChanges();
   }


   /**
    * Sets the data from initial subscription
    * @param xml xml to initialize with
    */
   public void init(XmlNode xml) {
      // Only init() opens an update batch; update() does not.
      resetState();
      try {
         // Only the first character of PFI is used. An empty PFI throws, is reported, and skips
         // field parsing.
         String pfi = xml.getAttribute("PFI");
         if (pfi != null)
            this.priceFormat = pfi.charAt(0);

         parseFields(xml);
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "init quote ds");
      }

      // Fires even after a failure, so values set before it still go out.
      fireUpdate();
   }

   
   /**
    * Updates the data from an exchange update
    * @param xml xml to use to update
    */
   public void update(XmlNode xml) {      
      try {
         parseFields(xml);
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "update quote ds");
      }
      
      fireUpdate();
   }


   /**
    * Parses the fields from xml
    * @param xml xml to use to parse fields
    */
   private void parseFields(XmlNode xml) {
      boolean anyFound = false;
      for (int index = 0; index < exchangeFields.length; index++) {
         // Row layout is price, size and implied-size field names, then the XML attribute: B for
         // bid, A for ask.
         String value = xml.getAttribute(exchangeFields[index][3]);
         if (value == null)
            continue;

         // lazy create parser
         if (this.parser == null)
            this.parser = new ExtendedPriceParser();

         // parse
         try {
            this.parser.parse(this.priceFormat, value);
            
            // set nice values
            setPrice(exchangeFields[index][0], this.parser.getPrice());
            // Sizes are set only when positive, so a zero keeps the previous size.
            if (this.parser.getQuantity() > 0)
               setLong(exchangeFields[index][1], this.parser.getQuantity());
            if (this.parser.getSecondaryQuantity() > 0)
               setLong(exchangeFields[index][2], this.parser.getSecondaryQuantity());

            // mark
            anyFound = true;
         } catch (Throwable thex) {
            // ignore and continue
         }
      }
      
      // Timestamps apply only if at least one side parsed. A message carrying timestamps alone
      // changes nothing.
      if (anyFound == true) {
         ServerTime serverTime = ServerTime.getInstance();
         // handle ts fields
         for (int index = 0; index < tsFields.length; index++) {
            String value = xml.getAttribute(tsFields[index][1]);
            if (value != null) {
               try {
                  // Server time values are converted to GMT milliseconds. Non-numeric values are
                  // skipped one by one.
                  long gmtMillis = serverTime.toGmtMillis(Long.parseLong(value));
                  setTimestamp(tsFields[index][0], gmtMillis);
               } catch (Throwable thex) {
                  // skip invalid timestamps
               }
            }
         }
      }
   }


   /**
    * Modifies the specified levels by changing their prices by
    * adding or subtracting the specified tick count and sets
    * them on this quote.
    */
   void simulateUpdate(String[] names, int ticks) {
      // Each named level moves by ticks times the tick size at its current price, then rounds. For
      // example, 100.00 with tick 0.25 and ticks -2 gives 99.50. Unknown names are skipped.
      try {
         Contract contract = getContract();

         int count = names.length;
         for (int index = 0; index < count; index++) {
            String name = names[index];
            NamedDouble2 level = getFields().getNumberField(name);
            if (level != null) {
               double tickSize = PriceTicks.getTickSize(contract, level.getWeight());
               setPrice(name, PriceTicks.roundToTick(contract, level.getWeight() + (tickSize * ticks)));
            }
         }
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "simulate update");
      }
      
      fireUpdate();
   }


   /**
    * Checks if the format has changed
    * @return true if format was changed
    */
   @Override
   public boolean checkFormatChanged() {
      Contract contract = getContract();
      // Re-syncs to the contract's symbol and returns true once per change. This also replaces any
      // PFI override.
      if (this.priceFormat != contract.getPriceSymbol()) {
         this.priceFormat = contract.getPriceSymbol();
         return true;
      }
      return false;
   }
}
