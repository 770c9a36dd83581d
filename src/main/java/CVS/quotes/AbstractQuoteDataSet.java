/*
 * Keeps the data set for one contract up to date from XML nodes. loadQuote resets state, reads
 * optional price format symbols and the primary specialized fields, then runs the common parse.
 * updateQuote runs only the common parse. The common parse sets bid and ask prices and sizes
 * through one shared price parser. It sets trade timestamps only if a side parsed, and then the
 * secondary specialized fields. After each load, update or simulated update, the accumulated
 * change set goes to every registered listener and is then cleared. Parse errors are reported
 * rather than thrown, so listeners still receive whatever changed before a failure.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.A.unregister.Descriptor;
import CVS.A.unregister.TableProvider;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

public abstract class AbstractQuoteDataSet extends QuoteBase implements ObservableDataSet {
   /**
    * Each row holds the price key, the size key, the secondary size key and the XML attribute
    * name. Row 0 is the bid side and row 1 the ask side.
    */
   private static final String[][] bidAskFieldNames = {
      {"bd", "bdsz", "imbdsz", "B"}, {"ak", "aksz", "imaksz", "A"}};
   /**
    * Each row holds the data set timestamp key and then the XML attribute name it is read from.
    */
   private static final String[][] tradeFieldNames = {{"bdts", "BT"}, {"akts", "AT"}, {"ts", "T"}};

   private TableProvider primaryFields, secondaryFields;
   private ObjectList listeners;
   /**
    * Starts as the contract's price symbol and can be overridden by the PFI attribute on load.
    * secondaryPriceFormat does the same with the instrument price code and SPFI.
    */
   private char priceFormat;
   private char secondaryPriceFormat;
   /**
    * Created lazily on the first price value and reused for every later parse of this data set.
    */
   private ExtendedPriceParser priceParser;

   public AbstractQuoteDataSet(Contract instrument, TableProvider primaryFields, TableProvider secondaryFields) {
      super(instrument, DataSource2.SERVER);
      this.primaryFields = primaryFields;
      this.secondaryFields = secondaryFields;
      priceFormat = instrument.getPriceSymbol();
      secondaryPriceFormat = instrument.getInstrument().getPriceCode();
      listeners = new ObjectList(1);
   }

   /**
    * Listeners and the price parser are not carried over. The copy starts with an empty listener
    * list and creates its own parser when first needed.
    */
   public AbstractQuoteDataSet(AbstractQuoteDataSet t) {
      super(t);
      primaryFields = t.primaryFields;
      secondaryFields = t.secondaryFields;
      priceFormat = t.priceFormat;
      secondaryPriceFormat = t.secondaryPriceFormat;
      listeners = new ObjectList(1);
   }

   @Override
   public void release() {
      if (isReleased2()) {
         return;
      }
      // With the providers nulled, updateSpecializedFields returns at its null check.
      primaryFields = null;
      secondaryFields = null;
      listeners.release();
      super.release();
   }

   @Override
   public abstract Object clone();

   @Override
   public void addListener(DataSetListener x) {
      listeners.add(x);
   }

   @Override
   public void removeListener(DataSetListener x) {
      listeners.removeIdentity(x);
   }

   /**
    * Does nothing when the change set has no fields, so neither listeners nor clearChanges
    * run. Null entries in the listener list are skipped.
    */
   private void fireListeners() {
      boolean b;
      DataSetListener x;
      DataSetFields e = getChange();
      b = e.getFieldCount() > 0;
      if (!b) {
         return;
      }
      for (int i = 0; i < listeners.size(); i++) {
         x = (DataSetListener) listeners.get(i);

         if (x != null) {
            x.onDataSetUpdated(this, e);
         }
      }
      // Runs only after every listener has seen the change set. An exception from a listener
      // leaves the changes uncleared and propagates out of loadQuote, updateQuote or
      // simulateUpdate, because this call is outside their try blocks.
      clearChanges();
   }

   public void loadQuote(XmlNode x) {
      resetState();
      try {

         String priceFormatAttr = x.getAttribute("PFI");
         if (priceFormatAttr != null) {
            // Only the first character is used. An empty attribute throws at charAt, and the catch
            // below then skips all field parsing for this node.
            priceFormat = priceFormatAttr.charAt(0);
         }
         String priceFormatAttr2 = x.getAttribute("SPFI");
         if (priceFormatAttr2 != null) {
            secondaryPriceFormat = priceFormatAttr2.charAt(0);
         }
         // Primary specialized fields are applied only on load, and before parseFields, so the
         // bid/ask, trade and secondary fields are set after them.
         updateSpecializedFields(primaryFields, x);
         parseFields(x);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "init quote ds");
      }
      fireListeners();
   }

   public void updateQuote(XmlNode x) {
      try {
         parseFields(x);
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "update quote ds");
      }
      fireListeners();
   }

   /**
    * Bid and ask are each parsed in turn as price, size and secondary size. A side whose value
    * fails to parse is skipped and does not enable trade parsing. A price already set before the
    * failure stays set.
    */
   private void parseFields(XmlNode x) {
      boolean doTrades = false;
      for (int k = 0; k < bidAskFieldNames.length; k++) {
         String val = x.getAttribute(bidAskFieldNames[k][3]);
         if (val != null) {
            if (priceParser == null) {
               priceParser = new ExtendedPriceParser();
            }
            try {
               priceParser.parse(priceFormat, val);
               setPrice(bidAskFieldNames[k][0], priceParser.getPrice());
               // Sizes are written only when positive. A zero size leaves the previous stored size
               // in place.
               if (priceParser.getQuantity() > 0) {
                  setLong(bidAskFieldNames[k][1], priceParser.getQuantity());
               }
               if (priceParser.getSecondaryQuantity() > 0) {
                  setLong(bidAskFieldNames[k][2], priceParser.getSecondaryQuantity());
               }
            } catch (Throwable t) {
               continue;
            }
            doTrades = true;
         }
      }
      // Trade timestamps are read only when at least one of bid or ask parsed successfully in this
      // node.
      if (doTrades) {
         ServerTime st = ServerTime.getInstance();
         for (int k = 0; k < tradeFieldNames.length; k++) {
            String val = x.getAttribute(tradeFieldNames[k][1]);
            if (val != null) {
               try {
                  // The attribute must be a plain long. ServerTime converts it to GMT
                  // milliseconds, and a non-numeric value skips only that timestamp.
                  long num = st.toGmtMillis(Long.parseLong(val));
                  setTimestamp(tradeFieldNames[k][0], num);
               } catch (Throwable t) {
                  continue;
               }
            }
         }
      }
      updateSpecializedFields(secondaryFields, x);
   }

   /**
    * Moves each named price by tickOffset ticks, with the tick size taken at the current price.
    * For example, a price of 100.25 with tick 0.25 and offset 2 becomes 100.75, rounded to tick.
    * Names without a number field are skipped, and an error stops the remaining names.
    */
   public void simulateUpdate(String[] fields, int tickOffset) {
      try {
         Contract contract = getContract();
         for (int k = 0; k < fields.length; k++) {
            String field = fields[k];
            NamedDouble2 level = getFields().getNumberField(field);
            if (level != null) {
               double tick = PriceTicks.getTickSize(contract, level.getWeight());
               setPrice(field, PriceTicks.roundToTick(contract, level.getWeight() + (tick * tickOffset)));
            }
         }
      } catch (Throwable t) {
        ErrorReporter.report(t, getClass(), "simulate update");
      }
      fireListeners();
   }

   /**
    * Each table group maps descriptors to one value type. The attribute comes from getXmlName and
    * the stored key from getKey. All groups share one try, so the first value that fails to parse
    * stops every remaining entry and group.
    */
   private void updateSpecializedFields(TableProvider p, XmlNode node) {
      if (p == null || node == null) {
         return;
      }
      if (getFields() == null) {
         return;
      }
      try {
         Descriptor[] tables = p.getPrimaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               // Unlike the other groups, flags accept an empty attribute, which becomes false.
               if (val != null) {
                  boolean flag = parseFlag(d.getKey(), val);
                  setBoolean(d.getKey(), flag);
               }
            }
         }
         tables = p.getSecondaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  char ch = parseChar(d.getKey(), val);
                  setChar(d.getKey(), ch);
               }
            }
         }
         tables = p.getTertiaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  DateTime dt = parseDate(d.getKey(), val);
                  setDate(d.getKey(), dt);
               }
            }
         }
         tables = p.getQuaternaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  double num = parseDouble(d.getKey(), val);
                  setDouble(d.getKey(), num);
               }
            }
         }
         tables = p.getQuinaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  int num = parseInt(d.getKey(), val);
                  setInt(d.getKey(), num);
               }
            }
         }
         tables = p.getSenaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  long num = parseLong(d.getKey(), val);
                  setLong(d.getKey(), num);
               }
            }
         }
         tables = p.getSeptenaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  if (priceParser == null) {
                     priceParser = new ExtendedPriceParser();
                  }
                  // Values in this group use the primary price format, while the next group uses
                  // secondaryPriceFormat.
                  priceParser.parse(priceFormat, val);
                  double num = priceParser.getPrice();
                  setPrice(d.getKey(), num);
               }
            }
         }
         tables = p.getOctonaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  if (priceParser == null) {
                     priceParser = new ExtendedPriceParser();
                  }
                  priceParser.parse(secondaryPriceFormat, val);
                  double num = priceParser.getPrice();
                  setPrice(d.getKey(), num);
               }
            }
         }
         tables = p.getNonaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  setString(d.getKey(), val);
               }
            }
         }
         tables = p.getDenaryTables();
         if (tables != null) {
            for (int i = 0; i < tables.length; i++) {
               Descriptor d = tables[i];
               String val = node.getAttribute(d.getXmlName());
               if (val != null && !val.isEmpty()) {
                  long volume = parseVolume(d.getKey(), val);
                  setLong(d.getKey(), volume);
               }
            }
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, getClass(), "INS - update the specialized fields");
      }
   }

   /*
    * Parsers of the specialized table values. A value that does not parse throws, naming the field.
    */
   private static boolean parseFlag(String key, String value) {
      // Never throws: any text other than "true" (ignoring case and surrounding spaces) gives
      // false.
      return Boolean.valueOf(value.trim()).booleanValue();
   }

   private static char parseChar(String key, String value) {
      // Only the first character is kept. Callers pass only non-empty values.
      return value.charAt(0);
   }

   private static DateTime parseDate(String key, String value) {
      // A null result from DateParser becomes an IllegalArgumentException that names the key.
      DateTime dt = DateParser.parse(value);
      if (dt == null) {
         throw new IllegalArgumentException(key + ": not a date: " + value);
      }
      return dt;
   }

   private static double parseDouble(String key, String value) {
      try {
         return Double.parseDouble(value.trim());
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException(key + ": not a number: " + value, e);
      }
   }

   private static int parseInt(String key, String value) {
      try {
         return Integer.parseInt(value.trim());
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException(key + ": not an integer: " + value, e);
      }
   }

   private static long parseLong(String key, String value) {
      try {
         return Long.parseLong(value.trim());
      } catch (NumberFormatException e) {
         throw new IllegalArgumentException(key + ": not an integer: " + value, e);
      }
   }

   private static long parseVolume(String key, String value) {
      // Volumes are parsed exactly like longs.
      return parseLong(key, value);
   }

   /**
    * Checks whether the format symbols of the instrument have changed.
    * 
    * @return <code>true</code> if a format symbol has changed.
    */
   @Override
   public boolean checkFormatChanged() {
      // When the contract's symbols differ from the stored ones, both are reset to the contract's
      // values. This also discards any PFI or SPFI override taken from the last load.
      Contract c = getContract();
      if (priceFormat != c.getPriceSymbol() || secondaryPriceFormat != c.getInstrument().getPriceCode()) {
         priceFormat = c.getPriceSymbol();
         secondaryPriceFormat = c.getInstrument().getPriceCode();
         return true;
      }
      return false;
   }
}
