package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangesData;
import CVS.contract.PriceCodec;
import CVS.contract.Security;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/** Class that caches EQV data.
 * Holds the latest bid/ask values per instrument.
 */
public class EqvApi extends EventSourceBase {
   /**
    * One Bar per security, reused across messages; handleMessage updates an existing Bar in place
    * with setPrices instead of adding a second one.
    */
   private ObjectList quotes = new ObjectList();

   public EqvApi() {
      super("EQVAPI");
   }

   /** Method to release all expensive resources from memory.
    */
   @Override
   public void release() {
      // Makes release idempotent; a second call returns before touching lists that were already
      // released.
      if (isReleased2()) {
         return;
      }
      listeners4.release();
      quotes.release();
      super.release();
   }

   @Override
   protected void doOpen() {
      // Opening publishes the whole cache to listeners, not only the entries that changed.
      notifyListeners(quotes.getView());
   }

   @Override
   protected void doStart() {
      try {
         quotes.clear();
      } catch (Throwable ex) {
         ErrorReporter.report(ex, getClass(), "clear eqv api");
      }
   }

   @Override
   protected void doStop() {
   }

   @Override
   protected void applySettings(TimedFlag flag) {
      // doStart clears the cache first, so the doOpen that follows hands listeners an empty
      // snapshot.
      doStart();
      doOpen();
   }

   @Override
   protected void applyProperties(Completable completable) {
      doStart();
      doOpen();
   }

   /** Returns true if code is the eqv forward topic.
    */
   boolean isForwardTopic (String code) {
      // Throws NullPointerException when code is null.
      return code.equals("eqv_fwd");
   }

   /**
    * Children with no symbol attribute, or a symbol ExchangesData does not know, are skipped. A
    * missing bid or ask is stored as NaN.
    */
   void handleMessage (XmlNode node) {
      Vector children = node.getChildren();
      if (children != null) {
         ObjectList quotesList = new ObjectList(children.size());
         for (int i = 0; i < children.size(); i++) {
            XmlNode child = (XmlNode)children.elementAt(i);
            String symbol = child.getAttribute("symbol");
            Security security = null == symbol ? null : ExchangesData.getInstance().getProductById(symbol);
            if (null != security) {
               String sBid = child.getAttribute("bid");
               double bidValue = null == sBid ? Double.NaN : PriceCodec.parsePrice(sBid);

               String sAsk = child.getAttribute("ask");
               double askValue = null == sAsk ? Double.NaN : PriceCodec.parsePrice(sAsk);

               Bar eqvQuote = null;

               // get existing bid/ask object from ObjectList or create a new one.
               for (int j = 0; j < quotes.size(); j++) {
                  Bar q = (Bar)quotes.get(j);
                  if (q.getInstrument().equals(security)) {
                     eqvQuote = q;
                     break;
                  }
               }
               if (null == eqvQuote) {
                  eqvQuote = new Bar(this, security, bidValue, askValue);
                  quotes.add(eqvQuote);
               } else {
                  eqvQuote.setPrices(bidValue, askValue);
               }
               // quotesList holds only the Bars touched by this message. A symbol repeated within
               // one message updates the same Bar and is listed twice.
               quotesList.add(eqvQuote);
            }
         }

         // notify listeners
         notifyListeners(quotesList.getView());
         // Released as soon as every listener has returned from onResult.
         quotesList.release();
      }
   }

   private ObjectList listeners4 = new ObjectList(1);

   /** Add a listener to this class. After calling this method, listener will start
    * receiving notifications when data updates appear.
    * @param l listener to add to internal list.
    */
   public void addListener(ResultListener l) {
      listeners4.add(l);
   }

   /** Remove a listener to this class. After calling this method, listener will stop
    * receiving notifications when quotes update.
    * @param l listener to remove from internal list.
    */
   public void removeListener(ResultListener l) {
      listeners4.removeIdentity(l);
   }

   /** Utility method to notify listeners via ResultListener interface.
    * @param args event arguments to pass to onResult method on listeners.
    */
   private void notifyListeners(ObjectListView args) {
      // A listener that throws is reported and skipped, so the remaining listeners are still
      // notified.
      for (int i = 0; i < listeners4.size(); i++) {
         ResultListener l = (ResultListener)listeners4.get(i);
         try {
            l.onResult(args);
         } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "EQV updated");
         }
      }
   }

   public ObjectListView getSnapshot() {
      return quotes.getView();
   }
}
