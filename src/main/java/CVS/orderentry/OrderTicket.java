package CVS.orderentry;

import CVS.CVSApplication;
import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.Language;
import CVS.ProductConfig;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.i18n.Messages;
import CVS.order.OpenClose;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.text.OeDefaults;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.text.OrderTextFormatter;
import CVS.order.entry3.OrderEntryUtil;
import CVS.orderentry2.AccountDescription;
import CVS.quickentry.QuickEntrySource;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * One order ticket with up to four entries, each a Hashtable of per-entry fields (see
 * isEntryField), plus ticket-wide fields in overrides. getText and setText convert between these
 * fields and a single line of text.
 */
public class OrderTicket extends LifecycleObject {
   private ObjectList orders;
   private ObjectList listeners;
   /**
    * Ticket-wide field values. getField looks here first and falls back to the selected entry only
    * when nothing is stored here, so a value here shadows the entry's.
    */
   private NullSafeHashtable overrides;

   /** Instruments of the parsed entries, keyed by entry index. */
   private NullSafeHashtable contractCache;

   /** Used to defer notifications. */
   private boolean notifyEnabled;
   /**
    * Text built from the fields; null means stale. Every change that notifies also sets this to
    * null, so the next getText rebuilds it.
    */
   private String cachedText;

   /** Session manager for the ticket. */
   private OrderTicketBinder sessionManager;

   /**
    * Not checked against entryCount. Reads through it depend on what orders.get returns for a
    * missing index.
    */
   private int selectedIndex = 0;
   /**
    * When false the ticket has one price, kept only on the selected entry.
    */
   private boolean perEntryPrice = false;

   private QuickEntrySource owner;

   public OrderTicket(QuickEntrySource owner) {
      // create nested sets
      this.orders = new ObjectList(1);
      this.listeners = new ObjectList(1);
      this.overrides = new NullSafeHashtable();
      this.contractCache = new NullSafeHashtable();
      this.notifyEnabled = true;
      this.cachedText = null;

      // create the session manager
      this.owner = owner;
      this.sessionManager = new OrderTicketBinder(this);
   }

   @Override
   public void release() {
      // A second release does nothing, so the lists and binder are released only once.
      if (isReleased2()) return;
      // reset runs before the lists are released because it reads and writes fields through them.
      reset();
      orders.release();
      listeners.release();
      sessionManager.release();
      super.release();
   }

   public void reset() {
      // SESSION and CARE_ID are read before the clear and written back after it, so they survive a
      // reset. Both are ticket-wide, so they return to overrides even though no entry exists
      // afterwards.
      String session = getField(OrderTicketField.SESSION);
      String careId = getField(OrderTicketField.CARE_ID);
      overrides.clear();

      // clear each set of entry fields
      for (int i = 0; i < orders.size(); i++) {
         Hashtable entry = (Hashtable) orders.get(i);
         if (entry == null) continue;
         entry.clear();
      }
      // After this the ticket has no entries; selectedIndex keeps its value.
      orders.clear();

      // reset certain text fields to what was saved
      setField(OrderTicketField.SESSION, session);
      setField(OrderTicketField.CARE_ID, careId);
   }

   //============================
   // Listener support
   //============================
   public void addListener(SimpleListener listener) {
      listeners.add(listener);
   }
    
   public void removeListener(SimpleListener listener) {
      // Removal is by identity, so an equal but distinct listener object stays registered.
      listeners.removeIdentity(listener);
   }

   /** Notify the listeners that the data has changed. */
   private void notifyListeners() {
      // The binder is refreshed on every change, even while notifications are disabled; only the
      // listener calls are suppressed.
      sessionManager.loadOrderFromView();
      if (!notifyEnabled) return;
      // Notify the listeners
      for (SimpleListener listener : (Iterable<SimpleListener>) listeners) {
         // A failing listener is reported and skipped so the rest still get the event. Listeners
         // run on the calling thread, and when called from the synchronized setters this ticket's
         // monitor is held.
         try {
            listener.onEvent();
         } catch (Exception e) {
            ErrorReporter.report(e, getClass(), "OrderEntry/EntryBuilder - updated");
         }
      }
   }

   //============================
   // Index logic
   //============================
   public int entryCount() {
      return orders.size();
   }

   /**
    * Replaces every entry with count empty ones; existing entry values are discarded.
    */
   public void setEntryCount(int count) {
      boolean changed = false;
      // count is clamped to minEntries..maxEntries, 0..4: asking for 10 gives 4, asking for -1
      // gives 0.
      if (count > maxEntries()) {
         // code can set it higher simply to get the max
         count = maxEntries();
      }
      if (count < minEntries()) {
         // code should not try to set it lower than the minimum
         count = minEntries();
      }

      // remove all existing entries
      while (orders.size() > 0) {
         Hashtable entry = (Hashtable) orders.last();
         entry.clear();
         orders.removeIdentity(entry);
         changed = true;
      }
      // Add until we have enough
      while (orders.size() < count) {
         orders.add(new Hashtable());
      }

      // changed is set only by removing old entries, so growing an empty ticket neither clears the
      // cached text nor notifies.
      if (changed) {
         cachedText = null;
         this.notifyListeners();
      }
   }

   public void setSelectedIndex(int index) {
      // Listeners are notified only when the index actually changes.
      boolean changed = (selectedIndex != index);
      selectedIndex = index;
      if (changed) {
         this.notifyListeners();
      }
   }

   public int getSelectedIndex() {
      return selectedIndex;
   }
    
   public boolean isPerEntryPrice() {
      return perEntryPrice;
   }
    
   public void setPerEntryPrice(boolean p) {
      // Does not notify listeners or clear the cached text.
      perEntryPrice = p;
   }

   public synchronized String getEntryField(int index, OrderTicketField field) {
      Hashtable entry = (Hashtable) orders.get(index);
      if (entry == null) return null;
      String value = (String) entry.get(field);
      return value;
   }

   public synchronized void setEntryField(int index, OrderTicketField field, String value) {
      Hashtable entry = (Hashtable) orders.get(index);
      if (entry == null) return;
      // Compared before anything is written, so an unchanged value sends no notification. The
      // price clearing below still runs.
      boolean notify = !SwingUtils2.equalsNullSafe(getEntryField(index, field), value);
            
      // With a single shared price, setting PRICE on any entry removes it from every entry and
      // selects this entry, so the price lives only on the selected entry. setSelectedIndex may
      // notify listeners before the new value below is stored.
      if (field.equals(OrderTicketField.PRICE) && !perEntryPrice) {
         //if the price is changed for per one price option
         //clear the prices of all the other entries
         for (int i = 0; i < orders.size(); i++) {
            Hashtable temp = (Hashtable) orders.get(i);
            temp.remove(OrderTicketField.PRICE);
         }
         //update the selected index
         setSelectedIndex(index);
      }

      // Null removes the field, since a Hashtable cannot hold a null value.
      if (value == null) {
         entry.remove(field);
      } else {
         entry.put(field, value);
      }
      if (notify) {
         cachedText = null;
         this.notifyListeners();
      }
   }

   //============================
   // Field logic
   //============================
   public synchronized String getField(OrderTicketField field) {
      String value = (String) overrides.get(field);
      if (value == null) {
         value = getEntryField(selectedIndex, field);
      }
      return value;
   }

   public synchronized void setField(OrderTicketField field, String value) {
      // per-entry fields are stored in the selected entry
      if (isEntryField(field)) {
         setEntryField(selectedIndex, field, value);
         return;
      }
      // For a field not listed in isEntryField, the old value is read through getField, so a value
      // held in the selected entry counts as current. OPEN_CLOSE_POSITION and
      // EXPIRATION_DATE_FOR_OPTION_STOCKS are written per entry by parseEntry and copyFrom, but
      // setField stores them in overrides, where they then shadow the entry values.
      boolean notify = !SwingUtils2.equalsNullSafe(getField(field), value);
      if (value == null) {
         overrides.remove(field);
      } else {
         overrides.put(field, value);
      }
      if (notify) {
         cachedText = null;
         this.notifyListeners();
      }
   }

   //============================
   // Switching notifications
   //============================
   public void enableNotify() {
      // Allow notifications
      notifyEnabled = true;
   }

   /**
    * While disabled, listener calls are dropped, not queued; fireChanged afterwards delivers a
    * single event.
    */
   public void disableNotify() {
      // Disable notifications
      notifyEnabled = false;
   }

   public void fireChanged() {
      // Notify the listeners
      notifyListeners();
   }

   //============================
   // Text logic
   //============================
   public synchronized String getText() {
      if (cachedText == null) {
         cachedText = buildText();
      }
      return cachedText;
   }

   public synchronized void setText(String text) {
      // Text equal to the cached text is not parsed again. When the cache is null, any text is
      // reparsed, and the ticket is reset first.
      if (cachedText != null && cachedText.equals(text)) {
         return;
      }
      // Parsing replaces all fields, so the next getText rebuilds the text from them, and the
      // result can differ from the typed text.
      parseText(text);
      cachedText = null;
      this.notifyListeners();
   }

   private String buildText() {
      StringBuffer sb = new StringBuffer(100);

      // add account if enabled and present
      if (isAccountEnabled()) {
         // The account is read from overrides and written first, so parseText can strip it off as
         // the first word.
         String currentAccount = (String) overrides.get(OrderTicketField.ACCOUNT);
         if (currentAccount != null) {
            sb.append(currentAccount);
            sb.append(" ");
         }
      }

      // add all the orders
      for (int i = 0; i < orders.size(); i++) {
         Hashtable entry = (Hashtable) orders.get(i);

         // add "/" before all but first order
         if (i > 0) {
            // parseText splits on '/' and trims each part, so the "/ " joiner reads back as
            // separate entries.
            sb.append("/ ");
         }

         // add buy sell
         String buySell = (String) entry.get(OrderTicketField.BUY_SELL);
         if (buySell != null && buySell.trim().length() > 0) {
            // Any non-empty value other than "B" is written as sell.
            sb.append(buySell.equals("B") ? 
                      Messages.getMessage("OrderEntry", "short version Buy") : 
                      Messages.getMessage("OrderEntry", "short version Sell"));
         }

         // add quantity
         String quantity = (String) entry.get(OrderTicketField.QUANTITY);
         if (quantity != null && quantity.trim().length() > 0) {
            sb.append(" ");
            sb.append(quantity);
         }

         // add contract
         String contract = (String) entry.get(OrderTicketField.CONTRACT);
         if (contract != null && contract.trim().length() > 0) {
            sb.append(" ");
            sb.append(contract);
         }

         // add strike
         String strike = (String) entry.get(OrderTicketField.STRIKE);
         boolean strikeApplies = (strike != null && strike.trim().length() > 0);

         if (strikeApplies) {
            // The strike is normalized or denormalized per the setting, using this entry's
            // exchange code. The price below is always denormalized, using the ticket-wide pfi.
            boolean normalizePrices = GeneralSettings.getInstance().isImpliedDecimalsEnabled();
            boolean swap = GeneralSettings.getInstance().isImpliedDecimalsAppend();

            if (normalizePrices) {
               char exchangeCode = getExchangeCode(i);
               if (swap) {
                  strike = PriceNormalizer.normalizePrice(exchangeCode, strike);
               } else {
                  strike = PriceNormalizer.denormalizePrice(exchangeCode, strike);
               }
            }

            sb.append(" ");
            sb.append(strike);
         }

         // add put/call if strike applies
         if (strikeApplies) {
            String putCall = (String) entry.get(OrderTicketField.PUT_CALL);
            if (putCall != null) {
               // No space before the put/call word, so parseEntry reads strike and put/call back
               // as one token.
               sb.append(putCall.equals("P") ? 
                         Messages.getMessage("OrderEntry", "short version Put") : 
                         Messages.getMessage("OrderEntry", "short version Call"));
            }
         }

         // add price
         char pfi = OrderEntryUtil.getEntryPfi(this);
         // In single-price mode only the selected entry carries a price, so only that entry gets
         // an "@" part.
         String price = (String) entry.get(OrderTicketField.PRICE);
         if (price != null && price.trim().length() > 0) {
            if (GeneralSettings.getInstance().isImpliedDecimalsEnabled()) {
               price = PriceNormalizer.denormalizePrice(pfi, price);
            }
            sb.append(" @");
            sb.append(price);
         }

         String openClose = (String) entry.get(OrderTicketField.OPEN_CLOSE_POSITION);
         if (openClose != null) {
            sb.append(" ");
            sb.append(openClose.equals("O") ? 
                      Messages.getMessage("OrderEntry", "short version Open") : 
                      Messages.getMessage("OrderEntry", "short version Close"));
         }

         // add order type/limit as needed
         if (i == getSelectedIndex()) {
            // ORDER_TYPE is stored as a code, so it is parsed with useTranslations false here,
            // unlike the typed words that parseEntry reads.
            String orderTypeText = (String) overrides.get(OrderTicketField.ORDER_TYPE);
            if (orderTypeText != null && orderTypeText.trim().length() > 0) {
               sb.append(" ");
               OrderType orderTypeValue = parseOrderType(orderTypeText, false);
               // LIMIT prints nothing, but the space above is still appended.
               sb.append(orderTypeValue == OrderType.LIMIT ? "" : orderTypeValue.toString());

               // The limit is written only for stop-with-limit types, even when a LIMIT value is
               // stored for other types.
               if (OrderEntryUtilities.isStopWithLimitType(orderTypeValue)) {
                  // add limit
                  String limit = (String) overrides.get(OrderTicketField.LIMIT);
                  if (limit != null && limit.trim().length() > 0) {
                     if (GeneralSettings.getInstance().isImpliedDecimalsEnabled()) {
                        limit = PriceNormalizer.denormalizePrice(pfi, limit);
                     }
                     sb.append(" ");
                     sb.append(limit);
                  }
               }
            }
         }
      }

      return String.valueOf(sb);
   }

   // Parse Routines    
   private void parseText(String text) {
      // text must not be null. reset keeps SESSION and CARE_ID, and setEntryCount(0) leaves no
      // entries, so parseEntry creates them in order.
      reset();
      setEntryCount(minEntries());

      // check for no text to parse
      if (text.trim().length() == 0) {
         // Clear the contract cache
         contractCache.clear();
         // Blank text also drops the session that reset kept.
         setField(OrderTicketField.SESSION, null);
         return;
      }

      try {
         // strip off a leading account if it is not a buy/sell word
         if (isAccountEnabled()) {
            // The first word is taken as the account unless it is a buy or sell word. "A1 B 5 XYZ"
            // sets ACCOUNT to A1 and parses the rest, while a text starting with the buy word
            // keeps every word. A lone non-buy/sell word becomes the account and leaves an empty
            // entry text.
            text = text.trim();
            int idx = text.indexOf(" ");
            String first = (idx >= 0) ? text.substring(0, idx) : text;
            if (!isBuy(first) && !isSell(first)) {
               text = (idx >= 0) ? text.substring(idx + 1) : "";
               setField(OrderTicketField.ACCOUNT, first);
            }
         }

         // see if and how do we split the order up into entries, and then parse them
         if (text.indexOf('/') >= 0) {
            // multiple entries
            int i = 0;
            // Each '/' closes one entry. Entries past maxEntries are counted but not parsed: "B 1
            // X / S 1 Y" gives two entries, and a fifth entry is dropped.
            for (int j = text.indexOf('/'); j >= 0; j = text.indexOf('/')) {
               String sub = text.substring(0, j).trim();
               if (i < maxEntries()) {
                  // parseEntry appends a table when none exists at the index, so entries must be
                  // parsed in index order.
                  parseEntry(i, sub);
               }
               i++;
               text = text.substring(j + 1).trim();
            }
            if (i < maxEntries()) {
               parseEntry(i, text);
            }
         } else {
            // only one entry
            parseEntry(0, text);
         }

         // Next init the contract cache if anything changed
         boolean loadCache = true;
         // If every resolved entry's instrument equals the one cached at the same index, the
         // session and cache are left as they are. They are recomputed when any entry differs from
         // its cached instrument. Entries with an unknown contract take no part in this check.
         for (int i = 0; i < entryCount(); i++) {
            String contractText = getEntryField(i, OrderTicketField.CONTRACT);
            Contract contract = SecurityCache.getInstance().getSecurity(contractText);
            if (contract != null) {
               // compare with the cached instrument of this entry
               Security security = contract.getInstrument();
               // Cache keys are the entry index as a string, "0" to "3".
               Security security2 = (Security) contractCache.get(String.valueOf(i));
               if (security2 != null && security.equals(security2)) {
                  loadCache = false;
               } else {
                  loadCache = true;
                  break;
               }
            }
         }

         if (loadCache) {
            // Set the session based on the current entry
            updateSession();

            // Clear the cache and build a new one
            contractCache.clear();
            for (int i = 0; i < entryCount(); i++) {
               String contractText = getEntryField(i, OrderTicketField.CONTRACT);
               Contract contract = SecurityCache.getInstance().getSecurity(contractText);
               if (contract != null) {
                  contractCache.put(String.valueOf(i), contract.getInstrument());
               }
            }
         }
      } catch(Throwable e) {
         // A parse failure is reported and keeps whatever fields were stored so far; setText still
         // notifies listeners afterwards.
         ErrorReporter.report(e, getClass(), "parse entry");
      }
   }

   /**
    * Sets SESSION from the resolved instruments' precision. All 1 gives "Pit-Traded" and all 2
    * gives "Electronic". All 0, or mixed values such as [1, 2], give 0 and the configured default
    * session. No resolved entry leaves -1 and clears the session, as does a shared precision other
    * than 0, 1 or 2.
    */
   private void updateSession() {
      byte precision = -1;
      for (int i = 0; i < entryCount(); i++) {
         String contractText = getEntryField(i, OrderTicketField.CONTRACT);
         Contract contract = SecurityCache.getInstance().getSecurity(contractText);
         if (contract != null) {
            byte p = contract.getInstrument().getPrecision();
            if (precision < 0) {
               precision = p;
            } else if (precision != p) {
               precision = 0; // mixed sessions
            }
         }
      }

      // set to pit, electronic, or default
      if (precision == 1) {
         setField(OrderTicketField.SESSION, "Pit-Traded");
      } else if (precision == 2) {
         setField(OrderTicketField.SESSION, "Electronic");
      } else if (precision == 0) {
         TradeType tt = OrderEntrySettings.getInstance().getDefaultSession();
         setField(OrderTicketField.SESSION, 
                  OeDefaults.BuySellCodec.toCode(tt));
      } else {
         setField(OrderTicketField.SESSION, null);
      }
   }

   /** Parse a single entry. */
   private void parseEntry(int index, String entry) {
      // Reads buy/sell, quantity, contract, an optional strike with a put/call suffix, then a
      // price ('@' optional) or a type word, then an optional open/close, order type and limit.
      // Parsing stops at the first token that does not fit and keeps what was stored so far. For
      // example, the buy word followed by "5 XYZ @101" gives quantity 5, contract XYZ, price 101
      // and selects this entry.
      entry = entry.trim();
      // A new table is appended when none exists, which places it at index only when index equals
      // the current size.
      Hashtable entryTable = (Hashtable) orders.get(index);
      if (entryTable == null) {
         entryTable = new Hashtable();
         orders.add(entryTable);
      }

      // create tokenizer
      StringTokenizer stringTokenizer = new StringTokenizer(entry, " ", false);
      // An empty entry text stores CONTRACT as an empty string and nothing else.
      if (stringTokenizer.hasMoreTokens()) {
         // first token must be buy/B, sell/S
         String token = stringTokenizer.nextToken();
         if (isBuy(token)) {
            // buy
            entryTable.put(OrderTicketField.BUY_SELL, "B");
         } else if (isSell(token)) {
            // sell
            entryTable.put(OrderTicketField.BUY_SELL, "S");
         } else {
            // A first word that is neither buy nor sell leaves the entry empty.
            return;
         }
      }

      // get next field which could be a quantity, if so, next field
      // could be the contract
      String token = "";
      if (stringTokenizer.hasMoreTokens()) {
         token = stringTokenizer.nextToken();
         int quantity = 0;
         try {
            // The quantity must be a positive integer; "0", "-2" or a word ends the entry with
            // only buy/sell stored. A quantity that is the last token leaves the contract empty.
            quantity = Integer.parseInt(token);
            if (quantity > 0) {
               entryTable.put(OrderTicketField.QUANTITY, token);
               token = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
            }
         } catch(Throwable e) {
            // token is not a number
         }

         if (quantity < 1) {
            return;  // invalid quantity refuse to parse
         }
      }

      // store the contract
      entryTable.put(OrderTicketField.CONTRACT, token);
      if (!stringTokenizer.hasMoreTokens()) {
         return;  // nothing more was parsed so return
      }

      // read next token and check if "strike put call" specified
      token = stringTokenizer.nextToken();
      // Splits the token into a strike and a one-character put/call suffix. Only a put/call word
      // of one character can match the suffix.
      if (isPrice(token.substring(0, token.length() - 1)) && (isPut(token.substring(token.length() - 1)) || isCall(token.substring(token.length() - 1)))) {
         // option was specified
         String putCall = token.substring(token.length() - 1);
         String strike = token.substring(0, token.length() - 1);
         if (isPrice(strike)) {
            entryTable.put(OrderTicketField.STRIKE, strike);
         } else {
            entryTable.remove(OrderTicketField.STRIKE);
         }
         entryTable.put(OrderTicketField.PUT_CALL, (isPut(putCall) ? "P" : "C"));
         if (!stringTokenizer.hasMoreTokens()) {
            return; // nothing more was parsed so return
         } else {
            token = stringTokenizer.nextToken();
         }
      }

      // initialize ORDER_TYPE default to limit
      overrides.put(OrderTicketField.ORDER_TYPE, OeDefaults.BuySellCodec.toCode(OrderType.LIMIT));

      boolean thereIsPrice = false;
      // token is either '@' followed by price or open or close
      // the '@' separator may or may not be there
      if (token.charAt(0) == '@') {
         // '@' is optional, so "@101" and "101" read alike; a lone "@" leaves an empty token.
         token = token.substring(1);
      }

      // parseOrderType never returns null here, so ORDER_TYPE is always replaced by this token's
      // type. A price such as "101" matches no type word and gives LIMIT. ORDER_TYPE is
      // ticket-wide, so the last entry that reaches this point decides it.
      OrderType orderType = parseOrderType(token, true);
      // isTextDescription marks a type word that isOrderTypeText rejects; such a word stands in
      // place of the price.
      boolean isTextDescription = (orderType != null) && !isOrderTypeText(token, true);

      // initialize ORDER_TYPE to token
      if (orderType != null) {
         overrides.put(OrderTicketField.ORDER_TYPE, OeDefaults.BuySellCodec.toCode(orderType));
      }

      boolean haveOpenOrClose = false;
      if (isPrice(token)) {
         // price
         entryTable.put(OrderTicketField.PRICE, token);
         // The entry carrying the price becomes the selected one. PRICE is put straight into the
         // table, not through setEntryField, so other entries' prices are not cleared here even in
         // single-price mode.
         setSelectedIndex(index);
         thereIsPrice = true;
      } else {
         // See if it is the word open
         if (isOpen(token)) {
            // open
            entryTable.put(OrderTicketField.OPEN_CLOSE_POSITION, "O");
            haveOpenOrClose = true;
         } else if (isClose(token)) {
            // close
            entryTable.put(OrderTicketField.OPEN_CLOSE_POSITION, "C");
            haveOpenOrClose = true;
         } else if (!isTextDescription) {
            // A token that is neither a price, open/close nor such a type word ends the entry.
            return;
         } else {
            // initialize ORDER_TYPE to token
            overrides.put(OrderTicketField.ORDER_TYPE, OeDefaults.BuySellCodec.toCode(orderType));
            // The entry is selected because its type word stands in for the price.
            if (!thereIsPrice)  {
               setSelectedIndex(index);
            }
         }
      }

      // read next
      if (!stringTokenizer.hasMoreTokens()) {
         return;
      }
      token = stringTokenizer.nextToken();

      // if we don't have open/close read again
      if (!haveOpenOrClose) {
         // See if it is the word open
         if (isOpen(token)) {
            // open
            entryTable.put(OrderTicketField.OPEN_CLOSE_POSITION, "O");
            haveOpenOrClose = true;
         } else if (isClose(token)) {
            // close
            entryTable.put(OrderTicketField.OPEN_CLOSE_POSITION, "C");
            haveOpenOrClose = true;
         }

         // if so read again
         if (haveOpenOrClose) {
            if (!stringTokenizer.hasMoreTokens()) {
               return;
            }
            token = stringTokenizer.nextToken();
         }
      }

      // if we do not have text ORDER_TYPE get it now
      if (!isTextDescription) {
         // Reached only when no type word replaced the price, so this token is read as the order
         // type. An unknown word becomes LIMIT instead of ending the entry.
         orderType = parseOrderType(token, true);
         overrides.put(OrderTicketField.ORDER_TYPE, OeDefaults.BuySellCodec.toCode(orderType));
         if (!thereIsPrice) {
            setSelectedIndex(index);
         }
         if (!stringTokenizer.hasMoreTokens()) {
            return;
         }
         token = stringTokenizer.nextToken();
      }

      // Finally if the token is a price set it as the limit,
      // otherwise clear the limit
      if (isPrice(token)) {
         // The last token read becomes the limit only if it is a price; any other token clears a
         // limit left from earlier input.
         overrides.put(OrderTicketField.LIMIT, token);
      } else {
         overrides.remove(OrderTicketField.LIMIT);
      }
   }


   private boolean isOrderTypeText(String token, boolean useTranslations) {
      return OrderEntryUtilities.isLimitType(parseOrderType(token, useTranslations));
   }

   /** Return true if the string is a valid price. */
   private boolean isPrice(String text) {
      // Accepts digits with at most one '.', at most one '^' and a leading '-'. "101.5", "-3" and
      // "101^16" pass; "1.2.3", "10a" and "101.5^2" fail.
      if (text == null || text.trim().length() == 0) {
         return false;
      }
      // A caret may not follow a period
      // A dash can appear as the first character
      int period = -1;
      int carat = -1;

      for (int i = 0; i < text.length(); i++) {
         char ch = text.charAt(i);

         if (ch == '.' && period < 0) {
            period = i;
         } else if (ch == '^' && carat < 0) {
            carat = i;
         } else if (!Character.isDigit(ch) && !(i == 0 && ch == '-')) {
            // not a digit and not a dash at index 0
            return false;
         }

         if (carat > period && period > 0) {
            return false;
         }
      }
      return true;
   }
    
   /** 
    * Validate an order to be sent. Shows an error and returns false
    * on the first problem found.
    */
   public boolean validate() {
      // Quantity, Contract, Price, and Order Type must be non-empty
      // Limit for stop with limit order types
      // Offset for HOD/LOD order type
      String orderTypeText = getField(OrderTicketField.ORDER_TYPE);
      // ORDER_TYPE holds a code, so it is parsed without translations; an unrecognised code
      // becomes LIMIT.
      OrderType orderType = parseOrderType(orderTypeText, false);
      if (orderType == null) {
         showError(Messages.getMessage("OrderEntry", "missing_order_type"));
         return false;
      }
            
      // isHODLOD depends on the account of the order being edited in the binder. It relaxes the
      // price check and makes limit and offset mandatory below.
      boolean isHODLOD = OrderEntryUtilities.isHodLodOrQorMoc(orderType, OrderEntryAPI.getInstance().getAccountForRef(sessionManager.getEditedOrder().getPricing()));
      for (int i = 0; i < entryCount(); i++) {
         String quantity = getEntryField(i, OrderTicketField.QUANTITY);
         if (quantity == null || quantity.trim().length() == 0) {
            showError(Messages.getMessage("OrderEntry", "missing_quantity"));
            return false;
         }
         String contract = getEntryField(i, OrderTicketField.CONTRACT);
         if (contract == null || contract.trim().length() == 0) {
            showError(Messages.getMessage("OrderEntry", "missing_contract"));
            return false;
         } else {
            Contract contract2 = SecurityCache.getInstance().getSecurity(contract);
            if (contract2 == null) {
               showError(Messages.getMessage("OrderEntry", "missing_contract"));
               return false;
            }
         }

         // With per-entry prices every entry needs a price; otherwise only the selected entry is
         // checked, through getField. A missing price still passes when isHODLOD is set or when
         // isOrderTypeText rejects the order type text.
         if (perEntryPrice) {
            String price = getEntryField(i, OrderTicketField.PRICE);
            if (price == null || price.trim().length() == 0) {
               // check if the order type is text
               if (!isHODLOD) {
                  if (orderTypeText == null || orderTypeText.trim().length() == 0 ) {
                     showError(Messages.getMessage("OrderEntry", "missing_price"));
                     return false;
                  } else {
                     // See if the text can be interpretted as a price
                     if (isOrderTypeText(orderTypeText, false)) {
                        showError(Messages.getMessage("OrderEntry", "missing_price"));
                        return false;
                     }
                  }
               }
            }
         } else {
            // only perform the price check for the selected index
            if (i == getSelectedIndex()) {
               String price = getField(OrderTicketField.PRICE);
               if (price == null || price.trim().length() == 0) {
                  // check if the order type is text
                  if (!isHODLOD) {
                     if (orderTypeText == null || orderTypeText.trim().length() == 0 ) {
                        showError(Messages.getMessage("OrderEntry", "missing_price"));
                        return false;
                     } else {
                        // See if the text can be interpretted as a price
                        if (isOrderTypeText(orderTypeText, false)) {
                           showError(Messages.getMessage("OrderEntry", "missing_price"));
                           return false;
                        }
                     }
                  }
               }
            }
         }
      } // end for

      // ensure order type allowed
      if (OrderTypeSettings.getInstance().getOrderTypes().indexOf(orderType) < 0) {
         // A parsed type missing from the configured list is refused, and the message includes the
         // raw code text.
         orderType = null;
      }

      if (orderType == null) {
         showError(Messages.getMessage("OrderEntry", "order_type_not_available") + orderTypeText);
         return false;
      }

      //ensure that Limit specified if a limit required
      if (OrderEntryUtilities.isStopWithLimitType(orderType) || isHODLOD) {
         // A limit is required for stop-with-limit types and for isHODLOD orders.
         String limit = getField(OrderTicketField.LIMIT);
         if (limit == null || limit.trim().length() == 0) {
            showError(Messages.getMessage("OrderEntry", "missing_limit"));
            return false;
         }
      }

      // check if offset specified for HOD LOD orders
      if (isHODLOD) {
         String offset = getField(OrderTicketField.OFFSET);
         if (offset == null || offset.trim().length() == 0) {
            showError(Messages.getMessage("OrderEntry", "missing_offset"));
            return false;
         }
      }
      return true;
   }

   /** Returns true if the passed field is per entry. */
   private boolean isEntryField(OrderTicketField field) {
      // Only these fields are routed to the selected entry by setField; every other field is
      // ticket-wide.
      return 
         field.equals(OrderTicketField.BUY_SELL) ||
         field.equals(OrderTicketField.QUANTITY) ||
         field.equals(OrderTicketField.CONTRACT) ||
         field.equals(OrderTicketField.PRICE) ||
         field.equals(OrderTicketField.PUT_CALL) ||
         field.equals(OrderTicketField.STRIKE);
   }

   /**
    * Report the maximum number of order ticket entries.
    */
   private int maxEntries() {
      // Also caps how many '/'-separated entries parseText keeps.
      return 4;
   }

   /**
    * Return the minimum number of order ticket entries.
    */
   private int minEntries() {
      // Zero lets parseText start from a ticket with no entries.
      return 0;
   }
    
   /** Return the order ticket session manager. */
   public OrderTicketBinder getSessionManager() {
      return sessionManager;
   }

   /** Apply the implied decimal settings to the prices of the order. */
   public void adjustPrices() {
      // Does nothing unless implied decimals are enabled. Append mode hands the whole ticket to
      // PriceNormalizer.normalizePrices; otherwise each value is denormalized in place. Every
      // write goes through setEntryField or setField and may notify listeners. An exception is
      // reported, and values already rewritten stay rewritten.
      try {
         GeneralSettings gs = GeneralSettings.getInstance();
         if (!gs.isImpliedDecimalsEnabled()) return;

         boolean swap = gs.isImpliedDecimalsAppend();
         if (swap) {
            PriceNormalizer.normalizePrices(this);
         } else {
            for (int i = 0; i < entryCount(); i++) {
               // initialize instrument
               String contractText = getEntryField(i, OrderTicketField.CONTRACT);
               if (contractText == null || contractText.trim().length() == 0) {
                  // no contract, skip price
                  continue;
               }
               Contract contract = SecurityCache.getInstance().getSecurity(contractText);
               if (contract == null) continue;
               // A contract without an instrument uses ' ' as the code.
               char ch = ' ';
               if (contract.getInstrument() != null) {
                  ch = contract.getInstrument().getSpreadCode();
               }

               // Denormalize option strike
               double priceValue = Double.NaN;
               String strike = getEntryField(i, OrderTicketField.STRIKE);
               if (strike != null && strike.trim().length() > 0) {
                  // The strike is rewritten only if it parses as a price under this code.
                  priceValue = PriceCodec.parseValue(ch, strike);
               }
               if (!Double.isNaN(priceValue)) {
                  String newStrike = PriceNormalizer.denormalizePrice(ch, strike);
                  setEntryField(i, OrderTicketField.STRIKE, newStrike);
               }
               // Denormalize the per entry price
               if (perEntryPrice) {
                  // pfi is taken from the whole ticket, not from entry i.
                  char pfi = OrderEntryUtil.getEntryPfi(this);
                  String price = getEntryField(i, OrderTicketField.PRICE);
                  if (price != null && price.trim().length() > 0) {
                     String newPrice = PriceNormalizer.denormalizePrice(pfi, price);
                     setEntryField(i, OrderTicketField.PRICE, newPrice);
                  }
               }
                    
               // price, limit and offset only for the selected index
               if (i == getSelectedIndex()) {
                  char pfi = OrderEntryUtil.getEntryPfi(this);

                  // The shared price is converted once, on the selected entry, where setField
                  // stores PRICE.
                  if (!perEntryPrice) {
                     String price = getField(OrderTicketField.PRICE);
                     if (price != null && price.trim().length() > 0) {
                        String newPrice = PriceNormalizer.denormalizePrice(pfi, price);
                        setField(OrderTicketField.PRICE, newPrice);
                     }
                  }

                  // Denormalize the limit price
                  String limit = getField(OrderTicketField.LIMIT);
                  if (limit != null && limit.trim().length() > 0) {
                     String newLimit = PriceNormalizer.denormalizePrice(pfi, limit);
                     setField(OrderTicketField.LIMIT, newLimit);
                  }

                  // Denormalize the offset
                  String offset = getField(OrderTicketField.OFFSET);
                  if (offset != null && offset.trim().length() > 0) {
                     String newOffset = PriceNormalizer.denormalizePrice(pfi, offset);
                     setField(OrderTicketField.OFFSET, newOffset);
                  }
               }
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass());
      }
   }

   /** Verify prices normalize correctly, report error if mispriced. */
   public boolean checkPrices() {
      // Converts each value the way buildText and adjustPrices would and checks that it still
      // parses as a price; nothing is written back. The first bad value shows a modal error and
      // returns false.
      try {
         GeneralSettings gs = GeneralSettings.getInstance();
         boolean normalizePrices = gs.isImpliedDecimalsEnabled();
         boolean swap = gs.isImpliedDecimalsAppend();
         for (int i = 0; i < entryCount(); i++) {
            // initialize instrument
            String contractText = getEntryField(i, OrderTicketField.CONTRACT);
            Contract contract = SecurityCache.getInstance().getSecurity(contractText);
            // Entries with an unknown contract are skipped entirely, including the price, limit
            // and offset checks when that entry is the selected one.
            if (contract == null) continue;
            String strike = getEntryField(i, OrderTicketField.STRIKE);
            char ch = contract.getInstrument().getSpreadCode();
            double priceValue = Double.NaN;
            if (strike != null && strike.trim().length() > 0) {
               priceValue = PriceCodec.parseValue(ch, strike);
            }
            // A strike that does not parse before conversion is not checked.
            if (!Double.isNaN(priceValue)) {
               if (normalizePrices) {
                  if (swap) {
                     strike = PriceNormalizer.normalizePrice(ch, strike);
                  } else {
                     strike = PriceNormalizer.denormalizePrice(ch, strike);
                  }
               }
               priceValue = PriceCodec.parseValue(ch, strike);
               if (Double.isNaN(priceValue)) {
                  new MessageWindow(strike + " is an invalid price.\nPlease correct it.", MessageWindow.errorLevel).showPopupTitled(
                     CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("OrderEntry", "Error"), true);
                  return false;
               }
            }

            // check the per entry price
            if (perEntryPrice) {
               char pfi = OrderEntryUtil.getEntryPfi(this);

               String price = getEntryField(i, OrderTicketField.PRICE);
               if (price != null && price.trim().length() > 0) {
                  if (normalizePrices) {
                     if (swap) {
                        price = PriceNormalizer.normalizePrice(pfi, price);
                     } else {
                        price = PriceNormalizer.denormalizePrice(pfi, price);
                     }
                  }

                  priceValue = PriceCodec.parseValue(pfi, price);
                  if (Double.isNaN(priceValue)) {
                     new MessageWindow(price + " is an invalid price.\nPlease correct it.", MessageWindow.errorLevel)
                        .showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                              Messages.getMessage("OrderEntry", "Error"), true);
                     return false;
                  }
               }
            }

            if (i == getSelectedIndex()) {
               char pfi = OrderEntryUtil.getEntryPfi(this);

               if (!perEntryPrice) {
                  String price = getField(OrderTicketField.PRICE);
                  if (price != null && price.trim().length() > 0) {
                     if (normalizePrices) {
                        if (swap) {
                           price = PriceNormalizer.normalizePrice(pfi, price);
                        } else {
                           price = PriceNormalizer.denormalizePrice(pfi, price);
                        }
                     }
                     priceValue = PriceCodec.parseValue(pfi, price);
                     if (Double.isNaN(priceValue)) {
                        new MessageWindow(price + " is an invalid price.\nPlease correct it.", MessageWindow.errorLevel)
                           .showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                                 Messages.getMessage("OrderEntry", "Error"), true);
                        return false;
                     }
                  }
               }

               // Check the limit price
               String limit = getField(OrderTicketField.LIMIT);
               if (limit != null && limit.trim().length() > 0) {
                  if (normalizePrices) {
                     if (swap) {
                        limit = PriceNormalizer.normalizePrice(pfi, limit);
                     } else {
                        limit = PriceNormalizer.denormalizePrice(pfi, limit);
                     }
                  }
                  priceValue = PriceCodec.parseValue(pfi, limit);
                  if (Double.isNaN(priceValue)) {
                     new MessageWindow(limit + " is an invalid price.\nPlease correct it.", MessageWindow.errorLevel)
                        .showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                              Messages.getMessage("OrderEntry", "Error"), true);
                     return false;
                  }
               }

               // Check the offset
               String offset = getField(OrderTicketField.OFFSET);
               if (offset != null && offset.trim().length() > 0) {
                  if (normalizePrices) {
                     if (swap) {
                        offset = PriceNormalizer.normalizePrice(pfi, offset);
                     } else {
                        offset = PriceNormalizer.denormalizePrice(pfi, offset);
                     }
                  }
                  priceValue = PriceCodec.parseValue(pfi, offset);
                  if (Double.isNaN(priceValue)) {
                     new MessageWindow(offset + " is an invalid price.\nPlease correct it.", MessageWindow.errorLevel)
                        .showPopupTitled(CVSApplication.getInstance().getActiveWindow2(),
                              Messages.getMessage("OrderEntry", "Error"), true);
                     return false;
                  }
               }
            }
         }
      } catch(Throwable e) {
         ErrorReporter.report(e, getClass());
         // An unexpected exception is reported and the check fails.
         return false;
      }
      return true;
   }

   /** Return the exchange code. */
   private char getExchangeCode(int index) {
      // Returns ' ' when there is no contract, when it is unknown or has no instrument, or when
      // the lookup throws.
      try {
         String contractText = getEntryField(index, OrderTicketField.CONTRACT);
         if (contractText == null || contractText.trim().length() == 0) {
            return ' ';
         }
         Contract contract = SecurityCache.getInstance().getSecurity(contractText);
         if (contract == null || contract.getInstrument() == null) {
            return ' ';
         }
         return contract.getInstrument().getSpreadCode();
      } catch(Throwable ex) {
         ErrorReporter.report(ex, getClass());
         return ' ';
      }
   }

   /** Copy fields from another order ticket. */
   public void copyFrom(OrderTicket other) {
      // Suppress notifications while copying
      disableNotify();
      // Set size
      int count = other.entryCount();
      // Entries are rebuilt empty, so every copied value is a fresh write. Listener calls are off
      // during the copy, but the binder is still refreshed on each write.
      setEntryCount(count);

      for (int i = 0; i < count; i++) {
         // Copy buy sell
         String buySell = other.getEntryField(i, OrderTicketField.BUY_SELL);
         setEntryField(i, OrderTicketField.BUY_SELL, buySell);
         // Copy quantity
         String quantity = other.getEntryField(i, OrderTicketField.QUANTITY);
         setEntryField(i, OrderTicketField.QUANTITY, quantity);
         // Copy contract
         String contract = other.getEntryField(i, OrderTicketField.CONTRACT);
         setEntryField(i, OrderTicketField.CONTRACT, contract);
         // Copy put call
         String putCall = other.getEntryField(i, OrderTicketField.PUT_CALL);
         setEntryField(i, OrderTicketField.PUT_CALL, putCall);
         // Copy strike
         String strike = other.getEntryField(i, OrderTicketField.STRIKE);
         setEntryField(i, OrderTicketField.STRIKE, strike);
         // Copy open close
         String openClose = other.getEntryField(i, OrderTicketField.OPEN_CLOSE_POSITION);
         setEntryField(i, OrderTicketField.OPEN_CLOSE_POSITION, openClose);
         // Copy expiration date schedule
         String expiration = other.getEntryField(i, OrderTicketField.EXPIRATION_DATE_FOR_OPTION_STOCKS);
         setEntryField(i, OrderTicketField.EXPIRATION_DATE_FOR_OPTION_STOCKS, expiration);
      }
        
      // Copy the ticket-wide fields
      String expirationDate = other.getField(OrderTicketField.EXPIRATION_DATE);
      setField(OrderTicketField.EXPIRATION_DATE, expirationDate);
      String lifetime = other.getField(OrderTicketField.LIFETIME);
      setField(OrderTicketField.LIFETIME, lifetime);
      String mq = other.getField(OrderTicketField.MIN_QTY);
      setField(OrderTicketField.MIN_QTY, mq);
      String park = other.getField(OrderTicketField.PARK);
      setField(OrderTicketField.PARK, park);
      String care = other.getField(OrderTicketField.CARE);
      setField(OrderTicketField.CARE, care);
      String careId = other.getField(OrderTicketField.CARE_ID);
      setField(OrderTicketField.CARE_ID, careId);
      String limit = other.getField(OrderTicketField.LIMIT);
      setField(OrderTicketField.LIMIT, limit);
      String offset = other.getField(OrderTicketField.OFFSET);
      setField(OrderTicketField.OFFSET, offset);
      // Copy order type
      String orderType = other.getField(OrderTicketField.ORDER_TYPE);
      // ORDER_TYPE is copied as the stored code.
      setField(OrderTicketField.ORDER_TYPE, orderType);
      // Set selected index
      setSelectedIndex(other.getSelectedIndex());
      // Copy price
      String price = other.getField(OrderTicketField.PRICE);
      // The selected index is set before PRICE because setField routes PRICE to the selected
      // entry. With a single price, that write also clears PRICE on the other entries.
      setField(OrderTicketField.PRICE, price);
      // Copy session
      String session = other.getField(OrderTicketField.SESSION);
      setField(OrderTicketField.SESSION, session);
      // Copy contra firm ID
      String contraFirmId = other.getField(OrderTicketField.CONTRA_FIRM_ID);
      setField(OrderTicketField.CONTRA_FIRM_ID, contraFirmId);
      // Copy contra account
      String contraAccount = other.getField(OrderTicketField.CONTRA_ACCOUNT);
      setField(OrderTicketField.CONTRA_ACCOUNT, contraAccount);
      // Copy contract number
      String contractNumber = other.getField(OrderTicketField.CONTRACT_NO);
      setField(OrderTicketField.CONTRACT_NO, contractNumber);
      // Copy enlt omnibus
      String enltOmnibus = other.getField(OrderTicketField.ENLT_OMNIBUS);
      setField(OrderTicketField.ENLT_OMNIBUS, enltOmnibus);
      // Copy enlt account
      String enltAccount = other.getField(OrderTicketField.ENLT_DISCLAIMER_ACCOUNT);
      setField(OrderTicketField.ENLT_DISCLAIMER_ACCOUNT, enltAccount);
      // Copy enlt strategy
      String enltStrategy = other.getField(OrderTicketField.ENLT_DISCLAIMER_STRATEGY);
      setField(OrderTicketField.ENLT_DISCLAIMER_STRATEGY, enltStrategy);
      // Copy giveup item
      String giveupItem = other.getField(OrderTicketField.GIVEUP_ITEM);
      setField(OrderTicketField.GIVEUP_ITEM, giveupItem);
      // Copy special instructions
      String specialInstructions = other.getField(OrderTicketField.SPECIAL_INSTRUCTIONS);
      setField(OrderTicketField.SPECIAL_INSTRUCTIONS, specialInstructions);
        
      // Enable notification and fire
      this.enableNotify();
      // Notifications end up enabled even if they were disabled before the call, and listeners get
      // one event for the whole copy.
      this.fireChanged();
   }

   /** 
    * Provides a simple means of showing an error message.
    */
   private void showError(String errorMessage) {
      SwingUtils.invokeNowOrLater(new ErrorDialogTask(this, errorMessage));
   }

   /**
    * Report if the account and items should be sent with an order
    */
   private boolean isAccountEnabled() {
      // Always true, so parseText treats a leading non-buy/sell word as the account and buildText
      // writes the account first.
      return true;
   }

   /** Return true if text is buy or B. */
   private boolean isBuy(String text) {
      // Matches the translated full or short word, ignoring case; a failed lookup counts as no
      // match. The checks below follow the same pattern.
      try {
         if (Messages.getMessage("OrderEntry", "BUY").equalsIgnoreCase(text)) {
            return true;
         } else if (Messages.getMessage("OrderEntry", "short version Buy").equalsIgnoreCase(text)) {
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         return false;
      }
   }

   /** Return true if text is sell or S. */
   private boolean isSell(String text) {
      try {
         if (Messages.getMessage("OrderEntry", "SELL").equalsIgnoreCase(text)) {
            return true;
         } else if (Messages.getMessage("OrderEntry", "short version Sell").equalsIgnoreCase(text)) {
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         return false;
      }
   }

   /** Return true if text is PUT or P. */
   private boolean isPut(String text) {
      try {
         if (Messages.getMessage("OrderEntry", "PUT").equalsIgnoreCase(text)) {
            return true;
         } else if (Messages.getMessage("OrderEntry", "short version Put").equalsIgnoreCase(text)) {
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         return false;
      }
   }

   /** Return true if text is CALL or C. */
   private boolean isCall(String text) {
      try {
         if (Messages.getMessage("OrderEntry", "CALL").equalsIgnoreCase(text)) {
            return true;
         } else if (Messages.getMessage("OrderEntry", "short version Call").equalsIgnoreCase(text)) {
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         return false;
      }
   }

   /** Return true if text is OPEN or O. */
   private boolean isOpen(String text) {
      try {
         if (Messages.getMessage("OrderEntry", "OPEN").equalsIgnoreCase(text)) {
            return true;
         } else if (Messages.getMessage("OrderEntry", "short version Open").equalsIgnoreCase(text)) {
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         return false;
      }
   }

   /** Return true if text is CLOSE or C. */
   private boolean isClose(String text) {
      try {
         if (Messages.getMessage("OrderEntry", "CLOSE").equalsIgnoreCase(text)) {
            return true;
         } else if (Messages.getMessage("OrderEntry", "short version Close").equalsIgnoreCase(text)) {
            return true;
         } else {
            return false;
         }
      } catch (Throwable e) {
         return false;
      }
   }

      
   /** 
    * Return the order type for a given order type text. 
    *
    * @param currentToken the order type text to parse into an order type.
    *
    * @param useTranslations - Read the translations to determine the
    *  order types. Otherwise, the codes should be used.
    */
   private OrderType parseOrderType(String currentToken, boolean useTranslations) {

      // Figure out what type of order type we've got
      if (!useTranslations) {
         // This is a code lookup
         OrderType type = OeDefaults.BuySellCodec.parseOrderType(currentToken);
         // No path of this method returns null: an unknown code here, or an unmatched word below,
         // gives LIMIT.
         if (type == null) {
            // Default to limit
            type = OrderType.LIMIT;
         }
         return type;
      }

      // Second attempt to lookup translation
      // Do this only for English
      if (ProductConfig.getLanguage() == Language.LANGUAGE_EN) {
         // These English shortcuts are tried before the translated descriptions.
         if (currentToken.equalsIgnoreCase("market") || currentToken.equalsIgnoreCase("m")) {
            return OrderType.MKT;
         }
         // Check for stp
         if (currentToken.equalsIgnoreCase("stp")) {
            return OrderType.STOP;
         }
      }

      // Third attempt is to scan and find the match
      OrderType[] types = OrderType.values();
      // The first type whose description matches, ignoring case, wins in values() order.
      for (int i = 0; i < types.length; i++) {
         OrderType orderType = types[i];
         if (currentToken.equalsIgnoreCase(OrderTextFormatter.describeOrderType(orderType))) {
            // This is the one we want to match
            return orderType;
         }
      }
      // Return default to limit
      return OrderType.LIMIT;
   }

   /**
    * Inverse of formatOpenClose and case-sensitive: only "O" and "C" map; anything else, including
    * "o", gives null.
    */
   public static OpenClose parseOpenClose(String text) {
      if (text == null) return null;
      if (text.equals("O")) {
         return OpenClose.OPEN;
      } else if (text.equals("C")) {
         return OpenClose.CLOSE;
      }
      // invalid open/close specified return null
      return null;
   }

   public static String formatOpenClose(OpenClose openClose) {
      if (openClose == OpenClose.OPEN) {
         return "O";
      } else if (openClose == OpenClose.CLOSE) {
         return "C";
      }
      // invalid open/close specified return null
      return null;
   }

   /**
    * Null when the ticket has no owner.
    */
   public AccountDescription getSnapshot() {
      if (owner != null) {
         return owner.getEntryModel();
      }
      return null;
   }
}
