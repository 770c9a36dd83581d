/*
 * Keeps an in-memory list of block trades and the latest trade per contract, fed by XML messages.
 * doOpen loads the provisioned exchange packages and requests trades starting from the previous
 * server day. It queues each reply child through enqueue into an update buffer drained by a
 * BufferListener bound to this object. applyUpdate handles four message codes: BT appends, BTI
 * inserts in sort order, BTD deletes and BTR replaces, each followed by a listener callback.
 * doStart stops the buffer, clears all state and sends onReleased; settings and property reloads
 * run doStart then doOpen.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ServerItem;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.util.CalendarClock;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class BlockTradeApi extends EventSourceBase {
   /**
    * Holds plain BT appends in arrival order and places BTI inserts by sortTime. BTI, BTD, BTR,
    * doOpen and doStart lock on this list while scanning or copying it.
    */
   private ObjectList blockTrades;
   /**
    * Maps each Contract to its most recent BlockTrade; lookups rely on Contract equals and
    * hashCode.
    */
   private HashMap lastByContract;

   private ObjectList listeners5;
   private BufferListener updater;
   /**
    * Cleared while doOpen sends the initial request; while it is false, every notify method
    * returns without calling any listener.
    */
   private boolean notifying;
   /**
    * Set in doOpen from FeatureGate. While it is false, enqueue drops messages and each lifecycle
    * hook returns at once.
    */
   private boolean enabled;

   /**
    * Starts disabled and notifying; the update buffer is created here but only started in doOpen.
    */
   protected BlockTradeApi() {
      super("BTAPI");
      notifying = true;
      enabled = false;
      blockTrades = new ObjectList();
      lastByContract = new HashMap();
      listeners5 = new ObjectList(1);
      updater = new BufferListener(this);
      updatesBuffer = new UpdateBuffer("BT Updates Buffer", updater);
   }

   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      // doStart runs before anything is released, so the buffer is stopped and listeners still
      // receive onReleased while listeners5 is intact.
      doStart();

      updatesBuffer.release();
      updater = null;
      listeners5.release();
      lastByContract.clear();
      blockTrades.release();

      super.release();
   }

   public ObjectListView getSnapshot() {
      return blockTrades.getView();
   }

   public BlockTrade getLastTrade(Contract contract) {
      return (BlockTrade)lastByContract.get(contract);
   }

   public void addListener(BlockTradeListener l) {
      listeners5.add(l);
   }

   public void removeListener(BlockTradeListener l) {
      listeners5.removeIdentity(l);
   }

   /**
    * Listeners are called in registration order; one that throws is reported, and the remaining
    * listeners are still called. The other notify methods follow the same pattern.
    */
   private void notifyInited(ObjectListView quotes) {
      if (!notifying) {
         return;
      }
      for (int i = 0; i < listeners5.size(); i++) {
         BlockTradeListener l = (BlockTradeListener)listeners5.get(i);
         try {
            l.onInit(quotes);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "BT: notify listeners inited");
         }
      }
   }

   private void notifyReleased(ObjectListView quotes) {
      if (!notifying) {
         return;
      }
      for (int i = 0; i < listeners5.size(); i++) {
         BlockTradeListener l = (BlockTradeListener)listeners5.get(i);
         try {
            l.onReleased(quotes);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "BT: notify listeners released");
         }
      }
   }

   private void notifyAdded(BlockTrade quote) {
      if (!notifying) {
         return;
      }
      for (int i = 0; i < listeners5.size(); i++) {
         BlockTradeListener l = (BlockTradeListener)listeners5.get(i);
         try {
            l.onAdded(quote);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "BT: notify listeners added");
         }
      }
   }

   private void notifyDeleted(BlockTrade quote) {
      if (!notifying) {
         return;
      }
      for (int i = 0; i < listeners5.size(); i++) {
         BlockTradeListener l = (BlockTradeListener)listeners5.get(i);
         try {
            l.onDeleted(quote);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "BT: notify listeners deleted");
         }
      }
   }

   private void notifyReplaced(BlockTrade oldQuote, BlockTrade newQuote) {
      if (!notifying) {
         return;
      }
      for (int i = 0; i < listeners5.size(); i++) {
         BlockTradeListener l = (BlockTradeListener)listeners5.get(i);
         try {
            l.onReplaced(oldQuote, newQuote);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "BT: notify listeners replaced");
         }
      }
   }
   
   /**
    * This is a prefix test, so "BT", "BTI", "BTD" and "BTR" all match; a null topic throws.
    */
   public boolean isBtTopic(String topic) {
      return topic.startsWith("BT");
   }
   
   public void enqueue(XmlNode node) {
      if (!enabled) {
         return;
      }
      updatesBuffer.push(node); // XML updates go through the buffer
   }

   // buffer for XML updates
   private UpdateBuffer updatesBuffer;

   /**
    * The contract is looked up by name, and the update is ignored if the contract is unknown or
    * its instrument's exchange code is not in bmdPackages. A missing price becomes NaN, a missing
    * size becomes 0, and a missing ts or ms becomes 0.
    */
   void applyUpdate (XmlNode node) {
      try {
         String sContract = node.getAttribute("contract");
         Contract contract = ContractFactory.getInstance().findContractByName(sContract);
         if (null == contract) { // contract does not exists
            return;
         }
         if (!isBmdEnabled(contract.getInstrument().getShortCode())) {
            return;
         }

         String sSeq = node.getAttribute("seq");
         String sPrice = node.getAttribute("price");
         double price = (null != sPrice) ? PriceCodec.parsePrice(sPrice) : Double.NaN;

         String sSize = node.getAttribute("size");
         int size = (null != sSize) ? Integer.parseInt(sSize) : 0;

         String sTimestamp = node.getAttribute("ts");
         String sSubms = node.getAttribute("ms");
         long tStamp = (sTimestamp == null) ? 0 : Long.parseLong(sTimestamp);
         int subms = (sSubms == null) ? 0 : Integer.parseInt(sSubms);
         // Combines the seconds-level stamp and the sub-millisecond part into GMT milliseconds;
         // BTD and BTR match on this exact value.
         long gmtStamp = ServerTime.getInstance().toGmtMillisWithSub(tStamp, subms);

         // Only "BT" is compared ignoring case; the other three codes must match exactly.
         if (node.getCode().equalsIgnoreCase("BT")) {
            // create block trade
            BlockTrade quote = new BlockTrade(this, sSeq, contract, price, size, gmtStamp);

            // add to master list
            blockTrades.add(quote);
            // A plain BT always becomes the contract's last trade, even if it is older than the
            // current one.
            lastByContract.put(contract, quote);

            notifyAdded(quote);

         } else if (node.getCode().equals("BTI")) { // BT (insert correct sort order)
            // create block trade
            BlockTrade quote = new BlockTrade(this, sSeq, contract, price, size, gmtStamp);
            // insert at correct location in list

            synchronized (blockTrades) {
               // The scan runs from the end, leaving pos at the start of the trailing run whose
               // sortTime is greater. Example: for sort times [10,20,30,40] and a new 25, pos ends
               // at 2, giving [10,20,25,30,40]. Equal sort times go after existing ones, and pos
               // -1 means append.
               int pos = -1;
               for (int i = blockTrades.size() - 1; i >= 0; i--) {
                  BlockTrade p = (BlockTrade)blockTrades.get(i);
                  if (p.getSortTime() <= quote.getSortTime()) {
                     break;
                  }
                  pos = i;
               }
               if (pos < 0) {
                  blockTrades.add(quote);
               } else {
                  blockTrades.insert(quote, pos);
               }
            }

            // update last quote by contract map
            BlockTrade q2 = (BlockTrade)lastByContract.get(contract);
            // Here the newer timestamp wins, not the newer sortTime.
            if (null == q2 || q2.getTimestamp() < quote.getTimestamp()) {
               lastByContract.put(contract, quote);
            }

            notifyAdded(quote);

         } else if (node.getCode().equals("BTD")) { // BTD
            // Searches newest-first and removes only the last match. With a seq, both seq and
            // contract must match; without one, contract, exact GMT timestamp, size and price
            // (Double.compare, so NaN equals NaN) must match.
            BlockTrade found = null;
            synchronized (blockTrades) {
               int pos = -1;
               for (int i = blockTrades.size() - 1; i >= 0; i--) {
                  BlockTrade p = (BlockTrade)blockTrades.get(i);
                  if (null != sSeq) { // match by sequence
                     if (null != p.getSequence() && p.getSequence().equals(sSeq) &&
                       p.getContract().equals(contract)) {
                        pos = i;
                        break;
                     }

                  } else { // match by trade fields
                     if (p.getContract().equals(contract) &&
                       p.getTimestamp() == gmtStamp &&
                       p.getSize() == size &&
                       0 == Double.compare(p.getPrice(), price)) {
                        pos = i;
                        break;
                     }
                  }
               }
               if (pos >= 0) {
                  found = (BlockTrade)blockTrades.get(pos);
                  blockTrades.removeRange(pos, 1);

                  // update last by contract map - need to find next best match
                  if ((BlockTrade)lastByContract.get(contract) == found) { // we need to update lastByContract
                     lastByContract.remove(contract);
                     for (int i = pos - 1; i >= 0; i--) {
                        BlockTrade p = (BlockTrade)blockTrades.get(i);
                        if (p.getContract().equals(contract)) {
                           lastByContract.put(contract, p);
                           break;
                        }
                     }
                  }
               }
            }
            if (null != found) {
               notifyDeleted(found);
            }

         } else if (node.getCode().equals("BTR")) { // BTR
            // Uses the same matching as BTD. Missing new* attributes fall back to the message's
            // own price, size, ts and ms, not to the matched trade's values.
            BlockTrade oldQuote = null;
            BlockTrade newQuote = null;
            synchronized (blockTrades) {
               int pos = -1;
               for (int i = blockTrades.size() - 1; i >= 0; i--) {
                  BlockTrade p = (BlockTrade)blockTrades.get(i);
                  if (null != sSeq) { // match by sequence
                     if (null != p.getSequence() && p.getSequence().equals(sSeq) &&
                       p.getContract().equals(contract)) {
                        pos = i;
                        break;
                     }

                  } else  { // match by trade fields
                     if (p.getContract().equals(contract) &&
                       p.getTimestamp() == gmtStamp &&
                       p.getSize() == size &&
                       0 == Double.compare(p.getPrice(), price)) {
                        pos = i;
                        break;
                     }
                  }
               }
               if (pos >= 0) {
                  oldQuote = (BlockTrade)blockTrades.get(pos);
                  // found trade to update
                  String sNewPrice = node.getAttribute("newprice");
                  double newPrice = (null != sNewPrice) ? PriceCodec.parsePrice(sNewPrice) : price;

                  String sNewSize = node.getAttribute("newsize");
                  int newSize = (null != sNewSize) ? Integer.parseInt(sNewSize) : size;

                  String sNewTimestamp = node.getAttribute("newts");
                  String sNewSubms = node.getAttribute("newms");
                  long newTstamp = (sNewTimestamp != null) ? Long.parseLong(sNewTimestamp) : tStamp;
                  int newSubms = (sNewSubms != null) ? Integer.parseInt(sNewSubms) : subms;
                  newTstamp = ServerTime.getInstance().toGmtMillisWithSub(newTstamp, newSubms);

                  newQuote = new BlockTrade(this, sSeq, contract, newPrice, newSize, newTstamp);
                  // The trade is replaced in place, so its position is not recomputed even when
                  // the timestamp or sortTime changes.
                  blockTrades.set(newQuote, pos); // replace in list
                  if ((BlockTrade)lastByContract.get(contract) == oldQuote) { // we need to update lastByContract
                     lastByContract.put(contract, newQuote);
                  }
               }
            }

            if (null != oldQuote && null != newQuote) {
               notifyReplaced(oldQuote, newQuote);
            }
         }
      } catch (Throwable ex) {
         // Any parse or lookup failure, such as a NumberFormatException, is reported with the
         // node, and no listener is notified.
         ErrorReporter.report(ex, getClass(), "xml udpate received:" + node);
      }
   }

   /**
    * Holds exchange codes with real-time packages; loadBmdPackages rebuilds it and applyUpdate
    * reads it through isBmdEnabled.
    */
   private Set bmdPackages = Collections.synchronizedSet(new HashSet(6));
   /**
    * Cleared first so that a reload reflects current provisioning. Package names in the fixed
    * table map to their exchange code, and any other package that passes isBmdQuote adds "BMD".
    * With no quotes view the set stays empty and applyUpdate drops every update.
    */
   private void loadBmdPackages() {
      bmdPackages.clear();

      HashMap pkgMap = new HashMap(6);
      pkgMap.put("quotesCBOTRealTime", "CBOT");
      pkgMap.put("quotesCMERealTime", "CME");
      pkgMap.put("quotesNYMEXRealTime", "NYMEX");
      pkgMap.put("quotesCOMEXRealTime", "COMEX");
      pkgMap.put("quotesICEUSRealTime", "ICE-US");
      pkgMap.put("quotesICECARealTime", "ICE-CA");

      ObjectListView quotesPackages =  Provisioning.getInstance().getQuotesView();
      if (null != quotesPackages) {
         for (int i = 0; i < quotesPackages.size(); i++) {
            String sCode = ((ServerItem)quotesPackages.get(i)).getName3();
            String sId = (String)pkgMap.get(sCode);
            if (null != sId) {
               bmdPackages.add(sId);
               continue;
            }
            if (isBmdQuote(sCode)) {
               bmdPackages.add("BMD");
               continue;
            }
         }
      }
   }

   /**
    * Accepts names containing the BURSA or BMD marker that lack both delayed markers. A null code
    * throws, is reported and yields false.
    */
   private boolean isBmdQuote(String quoteCode) {
      boolean result = false;
      try {
         if ((quoteCode.contains("quotesBURSA") ||
         quoteCode.contains("quotesBMD"))
         && !quoteCode.contains("Delayed")
         && !quoteCode.contains("DLY")) {
            result = true;
         }

      } catch (Throwable ex) {
         ErrorReporter.report(ex, getClass(), "BT - determine if the quote package is for BMD");
      }
      return result;
   }

   public boolean isBmdEnabled(String exchange) {
      return bmdPackages.contains(exchange);
   }


   /**
    * Turns on the console trace lines when running in GUI mode.
    */
   private boolean debug = CVSApplication.isGuiMode();
   @Override
   protected void doOpen() {
      enabled = FeatureGate.isEclipseOrFeatureL();
      if (!enabled) { // just pretend we are working
         return;
      }
      if (debug) {ConsoleLogger.println("[.....]BT: init");}
      
      loadBmdPackages();

      updatesBuffer.start();
      notifying = false;
      try {
         // request block trades starting from yesterday's date
         CalendarClock now = CalendarClock.getServerCalendar();
         now.addToField(Calendar.DAY_OF_MONTH, -1);

         int year = now.getField(Calendar.YEAR);
         int month = now.getField(Calendar.MONTH);
         // Calendar.MONTH is zero-based, so 1 is added before formatting.
         month += 1;
         int day = now.getField(Calendar.DAY_OF_MONTH);

         CalendarClock.setServerCalendar(now);

         // Builds YYYYMMDD: a MONTH value of 2 becomes 3 and is padded to "03", and day 7 becomes
         // "07".
         StringBuffer sb = new StringBuffer(8); // YYYYMMDD
         sb.append(year);
         if (month < 10) {
            sb.append('0');
         }
         sb.append(month);
         if (day < 10) {
            sb.append('0');
         }
         sb.append(day);

         String searchDate = sb.toString();

         XmlNode requestXml = new XmlNode("block_trades");
         requestXml.setAttribute("from", searchDate); // request data from this date only
         ServerAPI api = ServerAPI.getInstance();
         // The request is wrapped with parseQuote, and the reply is validated and unwrapped with
         // formatQuote. Each child goes through enqueue, so initial trades take the same buffered
         // path as live ones.
         XmlNode reply = api.sendMessage(api.parseQuote(requestXml));

         if (null != reply && api.isQuoteValid(reply)) {
            XmlNode replyXml = api.formatQuote(reply);
            Vector replies = replyXml == null ? null : replyXml.getChildren();
            if (replies != null) {
               for (int i = 0; i < replies.size(); i++) {
                  enqueue((XmlNode)replies.elementAt(i));
               }
            }
         }
      } catch (Throwable ex) {
         ErrorReporter.report(ex, getClass(), "init BT");
      }
      notifying = true;

      try { // notify out
         ObjectList firstList;
         synchronized (blockTrades) {
            firstList = blockTrades.copyRange(0, blockTrades.size());
         }

         if (firstList.size() > 0) {
            notifyInited(firstList.getView());
         }
         firstList.release();
      } catch (Throwable ex) {
         ErrorReporter.report(ex, getClass(), "init bt api");
      }
   }

   @Override
   protected void doStart() {
      if (!enabled) {
         return;
      }
      if (debug) {ConsoleLogger.println("[.....]BT: clear");}
      updatesBuffer.stop();
      try {
         ObjectList firstList;
         synchronized (blockTrades) {
            firstList = blockTrades.copyRange(0, blockTrades.size());
            blockTrades.clear();
            lastByContract.clear();
         }

         if (firstList.size() > 0) {
            notifyReleased(firstList.getView());
         }
         firstList.release();
      } catch (Throwable ex) {
         ErrorReporter.report(ex, getClass(), "clear bt api");
      }
   }

   @Override
   protected void doStop() {
      if (!enabled) {
         return;
      }
      updatesBuffer.skipUpdates();
   }

   @Override
   protected void applySettings(TimedFlag flag) {
      if (!enabled) {
         return;
      }
      if (debug) {ConsoleLogger.println("[.....]BT: reload");}
      doStart();
      doOpen();
   }

   @Override
   protected void applyProperties(Completable completable) {
      if (!enabled) {
         return;
      }
      if (debug) {ConsoleLogger.println("[.....]BT: synch");}
      doStart();
      doOpen();
   }

}
