/*
 * Keeps a reference-counted cache of stock quote entries, one ExtendedEntry per StockInstrument,
 * and routes each contract's trade and bid/ask data to the provider that OrderRouter picks from
 * the current data source settings. registerContracts first reclaims contracts still queued for
 * deferred unregistration, then hands the rest to registerNewContracts, which fetches from the
 * server, reuses cached entries or changes their bid/ask level. unregisterContracts only queues
 * work in contractRegistrar, which later calls unregisterQuotes to decrement counts and release
 * entries that reach zero. quoteLock guards the quotes map and the per-thread tags in
 * serverRegistry, and slow provider calls run outside it while requestLock holds registration and
 * snapshots apart from a settings reload. Requests have effect only between doOpen, which builds
 * providers and sets started from the feature gate, and doStart or release, which clear started
 * and wipe all cached state.
 */
package CVS.quotes;

import CVS.A.stock.StockDataCache;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.StockInstrument;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Main class of the Stocks related data sources.
 *
 */
public class StockQuotesApi extends EventSourceBase {

   /**
    * Read once at construction; when true, every request path writes its contract lists and
    * reference counts to the console, and the value never changes later.
    */
   private boolean debugEnabled = CVSApplication.isGuiMode();
   /**
    * Fallback provider: it receives updates that no enabled StockQuoteManager accepts, and
    * getProvider returns it when no manager or account matches a data source.
    */
   private EqtQuoteProvider domApi;

   /**
    * One StockQuoteManager per registered data source except YAHOO, filled by createProviders and
    * emptied by releaseProviders.
    */
   private ObjectList providers; //local stocks providers
   /**
    * Answers for DataSource2.YAHOO, but only while isUsable is true; otherwise YAHOO requests fall
    * through to the other lookups in getProvider.
    */
   private StockDataCache defaultSource;

   /**
    * Shared map from contract to its live entry; the register and unregister paths read and change
    * it under quoteLock and call providers only after leaving the lock.
    */
   private KeyedEntryMap quotes; //primary cache for bid/ask/last
   /**
    * Symbol cache handed to both domApi and defaultSource in the constructor; getSymbol reads it
    * first, and resetQuotes clears it.
    */
   private NullSafeHashtable nameCache; //symbols of contracts

      //data sources of the stock data sets
   private DataSourceSettings dataSourceSettings;

      //listeners on registered and unregistered quotes
   private ObjectList listeners;

      //request gate
   private RegistrationGate requestLock;
   /**
    * Monitor for the quotes map and for tagging changes in serverRegistry; provider and server
    * calls are kept outside it, apart from the pending unregistrations that resetQuotes runs while
    * holding it.
    */
   private Object quoteLock;
   private Set/*<StockInstrument>*/ pendingContracts;
   private Set/*<StockInstrument>*/ requestedContracts;

   /**
    * Marks contracts whose server registration or level change is in progress, with the tagging
    * thread recorded, so other threads wait and the same thread takes a snapshot instead.
    */
   private ThreadTagRegistry serverRegistry;
   /**
    * Deferred unregistration queue; it calls back unregisterQuotes, and registerContracts can take
    * a contract back out of it before that call happens.
    */
   private UnregisterTask contractRegistrar;

      //global flags
   private boolean started;

   /**
    * Package-private; the object is built idle, with started false, until doOpen runs. nameCache
    * is created before domApi and defaultSource because both constructors receive it.
    */
   StockQuotesApi() {
      super("StockQuotesAPI");
      this.quoteLock = new Object();

      this.nameCache = new NullSafeHashtable();
      this.quotes = new KeyedEntryMap();
      this.domApi = new EqtQuoteProvider(nameCache);
      this.defaultSource = new StockDataCache(this.nameCache);
      this.providers = new ObjectList(1);

      this.dataSourceSettings = new DataSourceSettings();

      this.pendingContracts = Collections.synchronizedSet(new HashSet());
      this.requestedContracts = Collections.synchronizedSet(new HashSet());
      this.requestLock = new RegistrationGate();
      // The task gets the same requestLock that registration, snapshots and settings reloads use,
      // plus a method reference to unregisterQuotes as the work to run for queued contracts.
      this.contractRegistrar = new UnregisterTask(this.requestLock, this::unregisterQuotes);
      this.serverRegistry = new ThreadTagRegistry();

      this.listeners = new ObjectList(1);
   }

   /**
    * Tear-down runs once, since later calls return at the released check. started is cleared
    * first, so public requests return empty results while the rest is dismantled.
    * resetQuotes(false) runs the pending unregistrations before the task, gate, settings,
    * providers, domApi, defaultSource and quotes map are released, and super.release comes last.
    */
   @Override
   protected void release() {
      if (this.isReleased2())
         return;
   
      started = false;
   
      //clear references
      resetQuotes(false);
         
         //clear features
      listeners.release();
      serverRegistry.release();
      // Called after resetQuotes has already executed the queued unregistrations, so only the task
      // itself is stopped here.
      contractRegistrar.cancelSafely();
      requestLock.release();
   
         //clear adapters
      dataSourceSettings.release();
      // Usually empty here, because resetQuotes has already released and cleared the managers
      // through releaseProviders; the loop covers managers left behind if that step failed.
      synchronized (providers) {
         for (int i = 0; i < providers.size(); i++) {
            StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
            mgr.release();
         }
         providers.release();
      }
      domApi.release();
      defaultSource.release();
         
         //clear references
      quotes.release();
   
   
      super.release();
	}

	/**
    * Gets the contracts with descriptors
    */
   public KeyList3 getContracts() {
      // The key list of the primary cache, that is, every contract that currently has an entry at
      // any level.
      return this.quotes.getKeys();
   }

   /**
    * The equity quote server's session, which equity snapshot requests are routed through.
    */
   public ConnectableQuoteSource getRouter() {
      // Returns the same object as getDomProvider.
      return domApi.getConnection();
   }

   /**
    * The equity quote provider that owns that session and its idle timer.
    */
   EqtQuoteProvider getApi() {
      return domApi;
   }

    /**
     * Checks if we already register for specified type of
     * contract.
     *
     */
   public boolean isQuoted(StockInstrument contract, BidAskMode bidask) {
      // Any entry satisfies a NO_BID_ASK query, but a TOP_BID_ASK query also needs the entry's
      // current level to be TOP_BID_ASK. For example, an entry held only at NO_BID_ASK answers
      // true for NO_BID_ASK and false for TOP_BID_ASK.
      ExtendedEntry desc = quotes.getEntry(contract);
      if (desc==null) return false;
      if (bidask == BidAskMode.NO_BID_ASK) return true;
      else if (desc.getLevel() == BidAskMode.TOP_BID_ASK) return true;
      else return false;
   }

   /**
    * Registers new contracts with stocks API.
    *
    */
   public KeyedEntryMap registerContracts(ObjectListView contracts, BidAskMode bidask) {
      // Before start an empty map is returned, but the result can still be null after start when
      // every contract is null or an error is caught early. For [A, B], where A is queued for
      // unregistration and has an entry and B is new, A goes into toCopy as it stands and B goes
      // through registerNewContracts.
      if (! started)
         return new KeyedEntryMap(0);
   
      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[.....]EQT:@").append(bidask).append(" registering contracts:");
   
         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

               
      // Taken before the try and released after the catch; because Throwable is caught, nothing
      // can skip endRegister and leave the gate held.
      requestLock.register(); //make sure that global register is released at method end
      KeyedEntryMap res = null;
      try {
         StockInstrument contract;
         KeyedEntryMap toCopy = null;
         ObjectList toRegister = null;
         // Each contract is classified under quoteLock, so the deferred task cannot remove an
         // entry between the removeContract check and the getEntry lookup.
         synchronized (quoteLock) {
            for (int i = 0; i < contracts.size(); i++) {
               contract = (StockInstrument) contracts.get(i);
               if (contract == null) continue;
               // True means the contract was queued for deferred unregistration in this mode and
               // has now been taken out. The cached entry is reused without adding a reference,
               // because the queued decrement it would have balanced is gone.
               if (contractRegistrar.removeContract(contract, bidask)) {
                  ExtendedEntry model = quotes.getEntry(contract);
                  if (model != null) {
                     if (toCopy == null) {
                        // Sized for the contracts still left to scan. For example, five contracts
                        // with the first hit at index 2 give a capacity of 3.
                        toCopy = new KeyedEntryMap(contracts.size() - i);
                     }
                     toCopy.addEntry(contract, model);
                  }
                  else {
                     if (debugEnabled) {
                        StringBuilder sbLabel = StringBuilderPool.borrow();
                        sbLabel.append("[......]EQT:@").append(bidask).append(" no registered quote in hash while the contract was present in the unregister task: ").append(contract);
                        ConsoleLogger.println(sbLabel.toString());
                        StringBuilderPool.recycle(sbLabel);
                     }
                     //no quote in the map although the contract is pending unregistration: register it again
                  if (toRegister == null) {
                     // The contract was queued for removal but has no cached entry, so it is
                     // handled like a new contract, through full registration.
                     toRegister = new ObjectList(contracts.size() - i);
                  }
                  toRegister.add(contract);
                  }
                  if (debugEnabled) {
                     StringBuilder sbLabel = StringBuilderPool.borrow();
                     sbLabel.append("[......]EQT:@").append(bidask).append(" contract recovered: ").append(contract);
                     ConsoleLogger.println(sbLabel.toString());
                     StringBuilderPool.recycle(sbLabel);
                  }
               }
               else {
                  if (toRegister == null) {
                     toRegister = new ObjectList(contracts.size() - i);
                  }
                  toRegister.add(contract);
               }
            }
         }
         
         // Newly registered or re-levelled entries form the base result, and the reclaimed entries
         // are merged into it.
         if (toRegister != null) {
            res = registerNewContracts(toRegister.getView(), bidask);
            toRegister.release();
         }
         
         if (toCopy != null) {
            // When nothing new was registered, toCopy itself becomes the result and is therefore
            // not released.
            if (res == null) res = toCopy;
            else {
               res.copyFrom(toCopy);
               toCopy.release();
            }
         }
   
      }
      catch (Throwable err) {
         ErrorReporter.report(err, this.getClass(), "EQT: register quotes");
      }

      // res stays null when every input was null or an error was caught before any assignment.
      requestLock.endRegister();
      return res;
   }

   /**
    * Registers new contracts with stocks API.
    */
   private KeyedEntryMap registerNewContracts(ObjectListView contracts, BidAskMode bidask) {

      // Sorts each contract under quoteLock into one of four groups: tagged by this thread
      // (snapshot only), tagged by another thread (wait, then reuse), cached (add a reference, and
      // change the level if it no longer matches the preferred level) or unknown (register with
      // the server). Tags are set before the lock is released, so a second thread sees the work in
      // progress instead of starting it again.
      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[......]EQT:@").append(bidask).append(" registering contracts:");

         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

      KeyedEntryMap result = null;
      try {
         StockInstrument contract;
         ExtendedEntry quote;

         KeyedEntryMap newDesc = null, changeList = null;
         KeyList3 keys;

         ObjectList newDesc2 = null, regInThreadContracts = null,
                    inRegisterCalls = null;

         synchronized(quoteLock) {
            for (int i = 0; i < contracts.size(); i++) {
               contract = (StockInstrument) contracts.get(i);
               if (contract == null) continue;

               // This thread is already registering the contract further up its own call stack, so
               // another server registration is avoided and a snapshot is taken instead.
               if ( serverRegistry.isTaggedHere( contract) ){
                  //the contract has been tagged by this thread
                  if ( regInThreadContracts == null)
                     regInThreadContracts = new ObjectList( contracts.size() - i);

                  regInThreadContracts.add( contract);
               }
               else if ( serverRegistry.isTagged( contract) ) {
                  //the contract has been tagged by another thread
                  if (inRegisterCalls == null)
                     inRegisterCalls = new ObjectList( contracts.size() - i);

                  inRegisterCalls.add( contract);
               }
               else {
                  //now we can get the quote descriptor and increase reference count
                  quote = quotes.getEntry( contract);
                  if (quote != null){
                     // The reference is added before the level check, so the comparison of
                     // preferred and current level takes this request into account.
                     quote.increaseLevelRef( bidask);

                     //if the quote has preferred level then it should be copied to the final list of descriptors
                     if ( quote.getPreferredLevel() == quote.getLevel() ) {
                        if (newDesc == null)
                           newDesc = new KeyedEntryMap( contracts.size() - i );
                        newDesc.addEntry(contract, quote);
                     }
                     else { //otherwise we need to change level for that contract
                        if (changeList == null)
                           changeList = new KeyedEntryMap( contracts.size() - i );
                        changeList.addEntry( contract, quote);
                     }
                  }
                  else { // no registered quote
                     if (newDesc2 == null) newDesc2 = new ObjectList(contracts.size() - i);
                     newDesc2.add(contract);
                  }
               }
            }

            // Tagging happens inside the same lock as the lookup, so two threads cannot both find
            // no entry for one contract and register it twice.
            if ( newDesc2 != null ){
               //flag the contracts that are about to be registered
               for (int i = 0; i < newDesc2.size(); i++){
                  contract = (StockInstrument) newDesc2.get(i);
                  serverRegistry.tag( contract);
               }
            }

            if (changeList != null) {
               keys = changeList.getKeys();
               for (int i = 0; i < keys.size(); i++) {
                  contract = keys.get(i);
                  serverRegistry.tag( contract);
               }
            }
         }//synch ends here

         if ( newDesc2 != null){
            // The server call runs without quoteLock; the tags set above make concurrent callers
            // wait for it instead of repeating it.
            result = registerWithServer( newDesc2.getView(), bidask);
            synchronized(quoteLock){
               // New entries go into the shared map first, and this request's reference is added
               // afterwards, still under the same lock.
               quotes.copyFrom( result);
               for (int i = 0; i < newDesc2.size(); i++){
                  contract = (StockInstrument) newDesc2.get(i);
                  quote = (result == null) ? null :
                          result.getEntry( contract);

                  // quote is null when registerWithServer returned null, for example after the api
                  // was stopped, and the contract is untagged anyway so that waiting threads are
                  // released.
                  if (quote != null) quote.increaseLevelRef( bidask );

                  //the contract has been handled. let's untag
                  serverRegistry.untag( contract );
               }
            }
            newDesc2.release();
         }

         if (regInThreadContracts != null){
            if (debugEnabled) {
               StringBuilder buf = StringBuilderPool.borrow();
               buf.append("[......]EQT:@").append(bidask).append(" registering calls in the same thread:");
               for (int i = 0; i < regInThreadContracts.size(); i++) {
                  if (i > 0) buf.append(", ");
                  buf.append( regInThreadContracts.get(i) );
               }
               ConsoleLogger.println(buf.toString());
               StringBuilderPool.recycle(buf);
            }


            //let's make a snapshot request so that we do not issue two registration calls in the same thread

            try{
               // Snapshot entries are new objects that are neither stored in quotes nor
               // reference-counted, so the caller gets data without this request being counted.
               KeyedEntryMap modelToSet = snapshotFromServer( regInThreadContracts.getView(), bidask);
               if (result == null) result = new KeyedEntryMap( regInThreadContracts.size() );
               result.copyFrom( modelToSet );
            }
            catch( Throwable expt){
               ErrorReporter.report( expt, this.getClass(), "EQT - register quotes - this thread set" );
            }
            // Released whether or not the snapshot failed; a failure only leaves these contracts
            // out of the result.
            regInThreadContracts.release();


         }//end pending with the same thread

         // These entries were counted and tagged under the lock, and the feed switch in
         // resetQuoteLevels now runs outside it before they are untagged.
         if (changeList != null){
            //resetting quotes
            keys = changeList.getKeys();

            ObjectList samples = new ObjectList( keys.size() );
            for (int i = 0; i < keys.size(); i++)
               samples.add( changeList.getEntry( keys.get(i) ) );

            resetQuoteLevels( samples.getView() );
            samples.release();


            //copy all handled by this change list
            if (result == null)
               result = new KeyedEntryMap( keys.size() );
            // The re-levelled entries are returned even though their level change happened after
            // classification.
            result.copyFrom( changeList);

            synchronized( quoteLock){
               for (int i = 0; i < keys.size(); i++) {
                  contract = keys.get(i);
                  //untag from the scope of this threads
                  serverRegistry.untag( contract);
               }
            }


            changeList.release();
         }

         // Polls every 10 ms until none of these contracts is tagged by another thread. For [A, B,
         // C], if B is still tagged on a poll, the loop sleeps again, and any Throwable from
         // sleep, such as an interruption, ends the wait early.
         if (inRegisterCalls != null){
            do{
               boolean hasPending = false;
               try{
                  //wait while the contracts are being registered by other threads
                  Thread.sleep( 10 );
               }
               catch(Throwable expt){
                  break;
               }
               for (int i = 0; i < inRegisterCalls.size(); i++) {
                  contract = (StockInstrument) inRegisterCalls.get(i);
                  hasPending = serverRegistry.isTagged( contract );
                  if (hasPending) break;
               }

               if (! hasPending) break;
            } while(true);

            KeyedEntryMap changedEntries = null;
            synchronized( quoteLock){
               for (int i = 0; i < inRegisterCalls.size(); i++) {
                  contract = (StockInstrument) inRegisterCalls.get(i);
                  // A contract whose registration in the other thread produced no entry is
                  // silently left out of the result.
                  quote = quotes.getEntry( contract);

                  if (quote != null){
                     quote.increaseLevelRef ( bidask );

                     // The same preferred-level check as in the first pass, repeated because the
                     // other thread's work may have changed the entry's level.
                     if ( quote.getPreferredLevel() == quote.getLevel() ){
                        if (result == null) result = new KeyedEntryMap(inRegisterCalls.size() - i);
                        result.addEntry(contract, quote);
                     }
                     else {

                        if (changedEntries == null)
                           changedEntries = new KeyedEntryMap( inRegisterCalls.size() - i);
                        changedEntries.addEntry( contract, quote);
                     }
                  }
               }



               // Tagged under the lock before the reset, just as for changeList, so that a third
               // thread waits for this level change.
               if (changedEntries != null){

                  keys = changedEntries.getKeys();
                  for (int i = 0; i < keys.size(); i++){
                     contract = keys.get(i);
                     serverRegistry.tag( contract);
                  }
               }
            }// synch end

            if (changedEntries != null){
               //resetting quotes
               keys = changedEntries.getKeys();

               ObjectList samples = new ObjectList( keys.size() );
               for (int i = 0; i < keys.size(); i++)
                  samples.add( changedEntries.getEntry( keys.get(i) ) );

               resetQuoteLevels( samples.getView() );
               samples.release();


               //copy all handled by this change list
               if (result == null)
                  result = new KeyedEntryMap( keys.size() );
               result.copyFrom( changedEntries);

               synchronized( quoteLock){
                  for (int i = 0; i < keys.size(); i++) {
                     contract = keys.get(i);
                     //untag from the scope of this threads
                     serverRegistry.untag( contract);
                  }
               }

               changedEntries.release();
            }
            inRegisterCalls.release();
         }//end pending with different threads

         // Cached entries already at their preferred level are merged last, so every group ends up
         // in one map.
         if (newDesc != null){
            if (result == null) result = new KeyedEntryMap( newDesc.getKeys().size() );
            result.copyFrom(newDesc );
            newDesc.release();
         }

         // For each input contract it prints the trade (TD) and bid/ask (BA) reference counts,
         // marking with '+' the count this request raised.
         if (debugEnabled){
            ExtendedEntry desc;
            for (int i = 0; i < contracts.size(); i++){
               contract = (StockInstrument) contracts.get(i);
               desc = (result == null ) ? null :
                      result.getEntry( contract);
               StringBuilder sbLabel = StringBuilderPool.borrow();
               sbLabel.append("[.......]EQT: ");
                  sbLabel.append(contract);
               if (desc != null)
                  sbLabel.append(" (").append(
                          (bidask == BidAskMode.NO_BID_ASK) ? "+" : "")
                          .append("TD=").append(desc.getLevelRef(BidAskMode.NO_BID_ASK)).append(
                        ", ").append(
                          (bidask == BidAskMode.TOP_BID_ASK) ? "+" : "")
                          .append("BA=").append(desc.getLevelRef(BidAskMode.TOP_BID_ASK)).append(
                        ")");
               else
                  sbLabel.append(" null");
               ConsoleLogger.println(sbLabel.toString());
               StringBuilderPool.recycle(sbLabel);
            }
         }
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "register quotes");
      }

      return result;
   }


   /**
    * Registers new contracts with the appropriate market API provider.
    */
   private KeyedEntryMap registerWithServer(ObjectListView contracts, BidAskMode type){

      // Returns null, rather than an empty map, when stopped or given no contracts; callers treat
      // null as no entries. Bid/ask feeds are fetched only for TOP_BID_ASK, and trade feeds
      // always; a contract missing from a provider map gets a null feed. Listeners hear
      // onEntryAdded before the caller puts the entries into quotes.
      if ( ! started || contracts == null || contracts.size()==0)
         return null;

      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[......]EQT:@").append(type).append(" registering to server:");

         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

   
      // The bids map stays null for NO_BID_ASK, so each entry below gets a null bid/ask feed.
      HashMap bids = (type == BidAskMode.TOP_BID_ASK) ? fetchBidAsk( contracts) : null;  //fetch bids/asks
   
         //fetch trades
      HashMap stats;
      stats = fetchTrades(contracts);

      ObservableDataSet q;
      MarketDepthFeed t;

      // One entry per requested contract, even when no provider returned data for it.
      KeyedEntryMap result = new KeyedEntryMap( contracts.size() );

         //wrap the data into ExtendedEntry container
      for (int i=0; i<contracts.size(); i++) {
         StockInstrument c = (StockInstrument) contracts.get(i);
         t = (stats==null)?null:(MarketDepthFeed) stats.get(c);
         q = (bids==null)?null:(ObservableDataSet) bids.get(c);

         ExtendedEntry dsc = new ExtendedEntry(c);

         // The level is set to the requested mode; registerNewContracts adds the reference count
         // afterwards.
         dsc.setLevel(type);
         dsc.setTradeFeed( t);

         dsc.setBidAskFeed( q);
         result.addEntry(c, dsc);
      }

      // notify listeners
      for (int l = 0; l < listeners.size(); l++)
         ((EntryListener) listeners.get(l)).onEntryAdded( contracts, type);

      return result;
   }

   /**
    * retrieves bid/ask data for specified contracts, organized per data source, and request them
    * then.
    *
    */
   private HashMap fetchBidAsk(ObjectListView contracts) {
      // The first pass checks whether every contract routes to the same source and, if so, makes
      // one provider call with the whole list. Otherwise contracts are grouped by source and each
      // group is fetched separately. For [A→X, B→X, C→Y] the pass stops at C and the groups become
      // X:[A, B] and Y:[C].
      DataSource2 src = null, src2;

      //first step: partition contracts by data source
      StockInstrument contract;
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.BIDS_ASKS
                 );
         // Sources are compared by identity, and a contract routed to null also forces the
         // grouping path.
         if (i==0) src = src2;
         else if (src2 != src) {
            src = null;
            break;
         }
      }

      //second step: request data
      if (src != null) return fetchBidAskFromProvider(contracts, src);
      //contracts are served by different Data Sources
      HashMap part = new HashMap( DataSource2.count() );
      // A null source becomes a null key in the HashMap; getProvider(null) then picks the first
      // enabled manager.
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.BIDS_ASKS
                 );
         ObjectList prt = (ObjectList) part.get(src2);
         if (prt == null) {
            prt = new ObjectList(contracts.size()-i);
            part.put(src2, prt);
         }
         prt.add( contract);
      }

      // A group whose provider returns null adds nothing, so its contracts are absent and later
      // get null feeds.
      HashMap results = new HashMap(contracts.size());
      HashMap res;
      for (Iterator/*<Map.Entry>*/ itr = part.entrySet().iterator(); itr.hasNext(); ) {
         Map.Entry entry = (Map.Entry) itr.next();
         src = (DataSource2) entry.getKey();

         ObjectList contracts2 = (ObjectList) entry.getValue();
         // Each group is fetched with only its own contracts, and its list is released right after
         // use.
         res = fetchBidAskFromProvider(contracts2.getView(), src);
         if (res != null) results.putAll(res);
         contracts2.release();
      }
      part.clear();

      return results;
   }

   private HashMap fetchBidAskFromProvider(ObjectListView contracts, DataSource2 src) {
      // getProvider returns null on error or when nothing fits, so the null check covers both
      // cases.
      MdpDataProvider q = getProvider(src);
      return (q==null)?null:q.buildHealthParams(contracts);
   }


   /*** Obtains trading data for specified contracts, organized per data source.
    */
   private HashMap fetchTrades(ObjectListView contracts) {
      // Same two-step routing as fetchBidAsk, but for the TRADES data set and through
      // buildConfigParams.
      DataSource2 src = null, src2;

      //first step: partition contracts by data source
      StockInstrument contract;
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.TRADES
                 );
         if (i==0) src = src2;
         else if (src2 != src) {
            src=null;
            break;
         }
      }

      //second step: request data
      if (src != null) return fetchTradesFromProvider(contracts, src);
      //contracts are served by different Data Sources
      HashMap part = new HashMap(DataSource2.count());
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.TRADES
                 );
         ObjectList prt = (ObjectList) part.get(src2);
         if (prt == null) {
            prt = new ObjectList(contracts.size()-i);
            part.put(src2, prt);
         }
         prt.add( contract);
      }

      HashMap results = new HashMap(contracts.size());
      HashMap res;
      for (Iterator/*<Map.Entry>*/ itr = part.entrySet().iterator(); itr.hasNext(); ) {
         Map.Entry entry = (Map.Entry) itr.next();
         src = (DataSource2) entry.getKey();
   
         ObjectList contracts2 = (ObjectList) entry.getValue();
         res = fetchTradesFromProvider(contracts2.getView(), src);
         if (res != null) results.putAll(res);
         contracts2.release();
      }
      part.clear();
      return results;
   }

   private HashMap fetchTradesFromProvider(ObjectListView contracts, DataSource2 src) {
      // The provider result is passed through unchanged: a map from contract to trade feed, or
      // null when no provider is found.
      MdpDataProvider q = getProvider(src);
      return (q==null)?null:q.buildConfigParams(contracts);
   }

   /**
    * Unregisters new contracts with stocks API.
    */
   public void unregisterContracts(ObjectListView contracts, BidAskMode bidask) {
      // Only queues the contracts; counts are decremented later when contractRegistrar calls
      // unregisterQuotes, and until then registerContracts can reclaim them.
      if (!started) return;

      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[.....]EQT:@").append(bidask).append(" unregistering contracts:");
         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

      contractRegistrar.addContract(contracts, bidask);

   }
         
   /**
    * Unregister quotes.
    */
   private void unregisterQuotes(ObjectListView contracts, BidAskMode bidask) {
      
      // Runs as the contractRegistrar callback. Under the lock each entry loses one reference for
      // the mode; entries with no references left are removed and released at once, and entries
      // whose level no longer matches the preferred level are queued for re-levelling. Server
      // unregistration and level resets happen after the lock is released.
      StockInstrument contract;
      ExtendedEntry desc;
      ObjectList toBeRemoved = null,
         toBeUpdated = null;
      synchronized(quoteLock) {
         
         for (int i=0; i<contracts.size(); i++) {
            contract = (StockInstrument) contracts.get(i);
            if (contract == null) continue;
            desc = quotes.getEntry(contract);
            // Contracts with no entry, for example ones already removed by an earlier call, are
            // skipped without error.
            if (desc==null) continue;
            
            // Decremented before the count checks, so a contract held once per mode survives the
            // first call and is removed on the second.
            desc.decreaseLevelRef(bidask);
            if (debugEnabled) {
               StringBuilder sbLabel = StringBuilderPool.borrow();
               sbLabel.append("[.......]EQT: ").append(contract);
               sbLabel.append(" (").append(
                       (bidask == BidAskMode.NO_BID_ASK) ? "-" : "")
                       .append("TD=").append(desc.getLevelRef(BidAskMode.NO_BID_ASK)).append(
                       ", ").append(
                       (bidask == BidAskMode.TOP_BID_ASK) ? "-" : "")
                       .append("BA=").append(desc.getLevelRef(BidAskMode.TOP_BID_ASK)).append(")");
               ConsoleLogger.println(sbLabel.toString());
               StringBuilderPool.recycle(sbLabel);
            }
            
               //no references left: remove the quote
            if (desc.getLevelCount() == 0) {
               // The entry is released before unregisterFromServer runs, so source lookups there
               // find no entry and route through the current settings.
               if (toBeRemoved == null)  toBeRemoved = new ObjectList(contracts.size() - i);
               toBeRemoved.add(contract);
               quotes.removeEntry(contract);
               desc.release();
            } else {
               //if there are some data within quotes data source that differ from preferred
               //then data need to be updated
               if (desc.getPreferredLevel() != desc.getLevel()) {
                  if (toBeUpdated == null) toBeUpdated = new ObjectList(contracts.size() - i);
                  // indexOf keeps an entry from being listed twice when its contract appears more
                  // than once in the input.
                  if (toBeUpdated.indexOf(desc) < 0) toBeUpdated.add(desc);
               }
            }
         }
      }

      if (toBeRemoved != null) {
         unregisterFromServer(toBeRemoved, bidask);
         toBeRemoved.release();
      }

         //if an update is needed then need to change the underlying providers
      if (toBeUpdated != null) {
         resetQuoteLevels(toBeUpdated.getView());
         toBeUpdated.release();
      }

   }

   /*** Unregisters contract from trading API for live data.
     */
   private void unregisterFromServer(ObjectList contracts, BidAskMode bidask) {
      // Bid/ask data is dropped only when the mode being unregistered is TOP_BID_ASK, and trade
      // data always; listeners then get onEntryRemoved with the same mode.
      if (contracts==null || contracts.size()==0)
         return;

      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[......]EQT:@").append(bidask).append(" unregistering from server: ");
         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

      if (bidask == BidAskMode.TOP_BID_ASK) this.unregisterBidAsk(contracts.getView());
      unregisterTrades(contracts.getView());

         // notify listeners
      for (int l = 0; l < listeners.size(); l++)
         ((EntryListener) listeners.get(l)).onEntryRemoved(contracts.getView(), bidask);
   }

   /**
    * Prefers the source of the trade feed actually attached, since the routing may have changed
    * since the feed was fetched; only without an entry or feed does it ask OrderRouter with the
    * current settings.
    */
   private DataSource2 getTradeDataSource(StockInstrument c) {
      ExtendedEntry contractDesc = quotes.getEntry(c);

      MarketDepthFeed desc = (contractDesc!=null)?contractDesc.getTradeFeed():null;
      DataSource2 source = (desc!=null)?desc.getSource():null;

      if (source==null)
         source = OrderRouter.routeOrder( dataSourceSettings, c, DataSetType.TRADES
                 );

      return source;
   }


   /**
    * Same rule for bid/ask: the attached feed's source first, then the current routing.
    */
   private DataSource2 getBidAskDataSource(StockInstrument c) {
      ExtendedEntry contractDesc = quotes.getEntry(c);

      ObservableDataSet book = (contractDesc!=null)?contractDesc.getBidAskFeed():null;
      DataSource2 source = (book!=null)?book.getSource():null;

      if (source==null)
         source = OrderRouter.routeOrder( dataSourceSettings, c, DataSetType.BIDS_ASKS
                 );

      return source;
   }

   /**
    * removes bid/ask data for specified contracts, organized per data source
    * then.
    *
    */
   private void unregisterBidAsk(ObjectListView contracts) {
      // Uses the same single-source shortcut and grouping as fetchBidAsk, but takes each
      // contract's source from getBidAskDataSource so that data is dropped where it was
      // registered.
      DataSource2 src = null, src2;
   
      //first step: partition contracts by data source
      StockInstrument c;
      for (int i=0; i<contracts.size(); i++) {
         c = (StockInstrument) contracts.get(i);
         src2 = getBidAskDataSource(c);
         if (i==0) src = src2;
         else if (src2 != src) {
            src=null;
            break;
         }
      }
   
      //second step: unregister data
      if (src != null) unregisterBidAskFromProvider(contracts, src);
      else {
         //contracts are served by different Data Sources
         HashMap part = new HashMap(DataSource2.count());
         for (int i=0; i<contracts.size(); i++) {
            c = (StockInstrument) contracts.get(i);
            src2 = getBidAskDataSource(c);
            ObjectList prt = (ObjectList) part.get(src2);
            if (prt == null) {
               prt = new ObjectList(contracts.size()-i);
               part.put(src2, prt);
            }
            prt.add(c);
         }
         
         for (Iterator/*<Map.Entry>*/ itr = part.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            src = (DataSource2) entry.getKey();
         
            ObjectList contracts2 = (ObjectList) entry.getValue();
            this.unregisterBidAskFromProvider(contracts2.getView(), src);
            contracts2.release();
         }
         part.clear();
      }
   }


   /**
    * Empty groups make no provider call, and a missing provider is skipped silently.
    */
   private void unregisterBidAskFromProvider(ObjectListView contracts, DataSource2 src) {
      if (contracts.size() > 0) {
         MdpDataProvider q = getProvider(src);
         if (q != null) q.applyConfigs(contracts);
      }
   }

   /**
    * Trade counterpart of unregisterBidAsk, grouping by getTradeDataSource and calling
    * applyStatus.
    */
   private void unregisterTrades(ObjectListView contracts) {
      DataSource2 src = null, src2;

      //first step: partition contracts by data source
      StockInstrument c;
      for (int i=0; i<contracts.size(); i++) {
         c = (StockInstrument) contracts.get(i);
         src2 = getTradeDataSource(c);
         if (i==0) src = src2;
         else if (src2 != src) {
            src=null;
            break;
         }
      }

      //second step: unregister data
      if (src != null)
         unregisterTradesFromProvider(contracts, src);
      else {
         //contracts are served by different Data Sources
         HashMap part = new HashMap(DataSource2.count() );
         for (int i=0; i<contracts.size(); i++) {
            c = (StockInstrument) contracts.get(i);
            src2 = getTradeDataSource(c);
            ObjectList prt = (ObjectList) part.get(src2);
            if (prt == null) {
               prt = new ObjectList(contracts.size()-i);
               part.put(src2, prt);
            }
            prt.add(c);
         }

         for (Iterator/*<Map.Entry>*/ itr = part.entrySet().iterator(); itr.hasNext(); ) {
            Map.Entry entry = (Map.Entry) itr.next();
            src = (DataSource2) entry.getKey();

            ObjectList contracts2 = (ObjectList) entry.getValue();
            this.unregisterTradesFromProvider(contracts2.getView(), src);
            contracts2.release();
         }
         part.clear();
      }
   }

   private void unregisterTradesFromProvider(ObjectListView contracts, DataSource2 src) {
      if (contracts.size() > 0) {
         MdpDataProvider q = getProvider(src);
         if (q != null) q.applyStatus(contracts);
      }
   }

   /**
    * Snapshots the contracts
    */
   public KeyedEntryMap snapshotContracts(ObjectListView contracts, BidAskMode bidask) {
      
      // Always returns a non-null map, empty when stopped. A cached entry whose level is at or
      // above the requested mode in BidAskMode's ordering is copied into a new ExtendedEntry, so
      // the caller never holds the shared instance; other contracts are snapshotted from the
      // server.
      if (! started)
         return new KeyedEntryMap(0);

      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[.....]EQT:@").append(bidask).append(" snapshoting contracts:");

         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

      KeyedEntryMap result = new KeyedEntryMap( contracts.size() );

      // Taken after the result is created and released after the catch, so it pairs with
      // endRegister on every path.
      requestLock.register(); //make sure that global register is released at method end
      
      try {
         StockInstrument contract;
         ExtendedEntry desc;
         ObjectList toSnapshot = null;
         synchronized (quoteLock) {
            for (int i = 0; i < contracts.size(); i++) {
               contract = (StockInstrument) contracts.get(i);
               if (contract == null) continue;
   
                  //if there is quote and it has higher or equal level then return it
               desc = quotes.getEntry(contract);
               // Only contracts whose cached level does not cover the request go to the server.
               if (desc != null && desc.getLevel().compareTo(bidask) >= 0){
                  ExtendedEntry desc2 = new ExtendedEntry(contract);
                  desc2.copyFrom( desc);
                  result.addEntry(contract, desc2);
               }
               else {
                  if (toSnapshot==null) toSnapshot = new ObjectList(contracts.size() - i);
                  toSnapshot.add(contract);
               }
            }
         }
   
         if (toSnapshot != null) {
            KeyedEntryMap snapshot = snapshotFromServer(toSnapshot.getView(), bidask);
               //now we dump all snapshotted data into the layer
            for (int i = 0; i < contracts.size(); i++) {
               contract = (StockInstrument) contracts.get(i);
               if (contract==null) continue;
               result.addEntry( contract, snapshot.getEntry(contract) );
            }
               
            toSnapshot.release();
         }
   
      }
      catch(Throwable err) {
         ErrorReporter.report(err, this.getClass(), "EQT: snapshot quotes");
      }
      
      requestLock.endRegister();
      return result;
   }


   /***
     * Snapshots all contracts from the server
     */
   private KeyedEntryMap snapshotFromServer(ObjectListView contracts, BidAskMode type) {
      // The debug line prints before the started check, but a stopped api returns an empty map.
      // Unlike registerWithServer, entries built here are not stored in quotes, and listeners are
      // not notified.
      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[......]EQT:@").append(type).append(" snapshoting contracts from server:");
         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }

      KeyedEntryMap result = new KeyedEntryMap( contracts.size() );
      
      //if not started return empty result
      if (!started)
         return result;
      //no contracts for snapshot return empty result
      if (contracts.size()==0)
         return result;
      
      // The snapshot counterparts buildStatusParams and buildStatsParams are used, through the
      // same routing as the registration path.
      HashMap bids = (type == BidAskMode.TOP_BID_ASK) ? fetchSnapshotBidAsk(contracts) : null;
      
         //fetch trades
      HashMap stats;
      stats = fetchSnapshotTrades(contracts);

      ObservableDataSet q;
      MarketDepthFeed t;

         //wrap the data into ExtendedEntry container
      for (int i=0; i<contracts.size(); i++) {
         StockInstrument c = (StockInstrument) contracts.get(i);
         t = (stats==null)?null:(MarketDepthFeed) stats.get(c);
         q = (bids==null)?null:(ObservableDataSet) bids.get(c);
         
         ExtendedEntry desc = new ExtendedEntry(c);

         desc.setLevel(type);
         desc.setTradeFeed(t);

         desc.setBidAskFeed( q);

         result.addEntry(c, desc);
      }

      return result;
   }

   /**
    * Same two-step source grouping as fetchBidAsk, ending in buildStatusParams.
    */
   private HashMap fetchSnapshotBidAsk(ObjectListView contracts) {
      DataSource2 src = null, src2;
   
      //first step: partition contracts by data source
      StockInstrument contract;
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.BIDS_ASKS
                 );
         if (i==0) src = src2;
         else if (src2 != src) {
            src = null;
            break;
         }
      }
   
      //second step: request data
      if (src != null)
         return fetchSnapshotBidAskFromProvider(contracts, src);
      //contracts are served by different Data Sources
      HashMap part = new HashMap(DataSource2.count() );
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.BIDS_ASKS
                 );
         ObjectList prt = (ObjectList) part.get(src2);
         if (prt == null) {
            prt = new ObjectList(contracts.size()-i);
            part.put(src2, prt);
         }
         prt.add( contract);
      }

      HashMap results = new HashMap(contracts.size());
      HashMap res;
      for (Iterator/*<Map.Entry>*/ itr = part.entrySet().iterator(); itr.hasNext(); ) {
         Map.Entry entry = (Map.Entry) itr.next();
         src = (DataSource2) entry.getKey();
   
         ObjectList contracts2 = (ObjectList) entry.getValue();
         res = fetchSnapshotBidAskFromProvider(contracts2.getView(), src);
         if (res != null) results.putAll( res);
         contracts2.release();
      }
      part.clear();

      return results;
   }

   private HashMap fetchSnapshotBidAskFromProvider(ObjectListView contracts, DataSource2 src) {
      MdpDataProvider q = getProvider(src);
      return (q==null)?null:q.buildStatusParams(contracts);
   }

   /**
    * Same two-step source grouping as fetchTrades, ending in buildStatsParams.
    */
   private HashMap fetchSnapshotTrades(ObjectListView contracts) {
      DataSource2 src = null, src2;

      //first step: partition contracts by data source
      StockInstrument contract;
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.TRADES
                 );
         if (i==0) src = src2;
         else if (src2 != src) {
            src=null;
            break;
         }
      }

      //second step: request data
      if (src != null)
         return fetchSnapshotTradesFromProvider( contracts, src);
      //contracts are served by different Data Sources
      HashMap part = new HashMap(DataSource2.count() );
      for (int i=0; i<contracts.size(); i++) {
         contract = (StockInstrument) contracts.get(i);
         src2 = OrderRouter.routeOrder( dataSourceSettings, contract, DataSetType.TRADES
                 );
         ObjectList prt = (ObjectList) part.get(src2);
         if (prt == null) {
            prt = new ObjectList(contracts.size()-i);
            part.put(src2, prt);
         }
         prt.add( contract);
      }

      HashMap results = new HashMap(contracts.size() );
      HashMap res;
      for (Iterator/*<Map.Entry>*/ itr = part.entrySet().iterator(); itr.hasNext(); ) {
         Map.Entry entry = (Map.Entry) itr.next();
         src = (DataSource2) entry.getKey();

         ObjectList contracts2 = (ObjectList) entry.getValue();
         res = fetchSnapshotTradesFromProvider(contracts2.getView(), src);
         if (res != null) results.putAll( res );
         contracts2.release();
      }
      part.clear();

      return results;
   }

   private HashMap fetchSnapshotTradesFromProvider(ObjectListView contracts, DataSource2 src) {
      MdpDataProvider q = getProvider(src);

      return (q==null)?null:q.buildStatsParams( contracts);
   }



   /**
    * Returns true whether or not the specified XML data is
    * handled by stocks API.
    *
    */
   boolean isHandled(XmlNode node) {
      // True when an enabled manager accepts the node; otherwise domApi's static check decides.
      for ( int i = 0; i < providers.size(); i++) {
         StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
         if (mgr == null) continue;
         if (mgr.isEnabled() && mgr.accepts( node))
            return true;
      }
      return EqtQuoteProvider.isStockMessage(node);
   }

   /**
    * Enqueues new quote update messages.
    *
    */
   void onUpdate(XmlNode node) {
      // Dropped after release, for null nodes and while stopped. Only the first enabled manager
      // that accepts the node gets it, and domApi handles anything no manager takes.
      if (this.isReleased2())
         return;
      
      if (node==null)
         return;
   
      if (this.started == false)
         return;
   
         //check whether or not it's handled by any specific adapter
      try {
         boolean sent = false;
         for (int i = 0; i < providers.size(); i++) {
            StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
            if (mgr == null) continue;
            
            if (mgr.isEnabled() && mgr.accepts(node)) {
               mgr.enqueueUpdate(node);
               sent = true;
               break;
            }
         }
   
         if (!sent)
            domApi.handleUpdate(node);
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - update received");
      }
   }

   /**
    * Each manager is released before the list is cleared; a failure is reported, and the clear
    * does not run if it happens.
    */
   private void releaseProviders() {
      try{
         synchronized (providers) {
            for (int i = 0; i < providers.size(); i++) {
               StockQuoteManager man = (StockQuoteManager) providers.get(i);
               man.release();
            }
            providers.clear();
   
         }
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - release exchange DS providers");
      }
   }

   /**
    * Creates a data wrapper (QuoteManager) for each data source - bid/ask
    */
   private void createProviders() {
      // Appends one manager per registered source, skipping YAHOO, which defaultSource serves. It
      // does not clear the list first, so doOpen calls resetQuotes before it.
      try{
         DataSourceRegistry register = DataSourceRegistry.getInstance();
         register.init();
   
         ObjectListView sources = register.getSourceList();
         synchronized (providers) {
            for (int i = 0; i < sources.size(); i++) {
               DataSource2 model = (DataSource2) sources.get(i);
   
               if (model == DataSource2.YAHOO)
                  continue;
   
               StockQuoteManager pvds = new StockQuoteManager(model);
               providers.add(pvds);
            } 
         }
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - create exchange DS providers");
      }
   }

   /**
    * Order matters: reset wipes old state and managers, createProviders builds new ones, enabled
    * ones restart and domApi resets. started comes from the feature gate, so with stocks disabled
    * every request keeps returning empty, and tagging is enabled last.
    */
   @Override
   protected void doOpen() {
      if (debugEnabled)
         ConsoleLogger.println("[.....]EQT: init");

      // Leftover entries from an earlier session are printed before they are cleared.
      if (quotes.getKeys().size()>0)
         this.printState();
   

      resetQuotes(false);
      createProviders();

         //activate all enabled providers
      for ( int i = 0; i < providers.size(); i++) {
         StockQuoteManager sm = (StockQuoteManager) providers.get(i);
         if (sm.isEnabled()) sm.restart();
      }

      domApi.reset();

      started = FeatureGate.isStocksEnabled();
      serverRegistry.enable();
   }

   /**
    * Works only when started: tagging is disabled, started is cleared, and resetQuotes(true) drops
    * queued unregistrations instead of running them.
    */
   @Override
   protected void doStart() {
      if (! started)
         return;
   
      if (debugEnabled)
         ConsoleLogger.println("[.....]EQT: clear");
   
      serverRegistry.disable();
      started = false;
   
      //reset quotes
      resetQuotes(true);
   }

   /**
    * With pauseState false the queued unregistrations run first, which still contacts providers;
    * with true they are discarded. Then every entry is released, the map and sets are emptied,
    * enabled managers are cleared and then released, and domApi's stocks and the symbol cache are
    * cleared, all under quoteLock.
    */
   private void resetQuotes(boolean pauseState) {
      try{
         synchronized(quoteLock) {
            if (pauseState)
               contractRegistrar.clearAll();

            contractRegistrar.execute();
            
               //clear cached data
            KeyList3 keys = quotes.getKeys();
            // Entries are released one by one before clearAll, since clearing the map alone would
            // not release them.
            for (int i = 0; i < keys.size(); i++){
               StockInstrument key = keys.get(i);
               ExtendedEntry q = quotes.getEntry( key);
               if (q != null) q.release();
            }
   
            quotes.clearAll();

            pendingContracts.clear();
            requestedContracts.clear();
   
               //clear data sources
            for ( int i = 0; i < providers.size(); i++) {
               StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
               if (mgr.isEnabled())
                  mgr.clear();
            }

            releaseProviders();
   
            domApi.clearStocks();
            nameCache.clear();
         }
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "clear stocks api");
      }
   }

   /**
    * Clear the data descriptors off all data.
    *
    */
   void clearOfflineDescriptors() {
      try {
         ExtendedEntry dsc;
         // Reference counts, levels and map membership stay as they are; only each entry's trade
         // data is reset.
         for (Iterator itr = quotes.valueIterator(); itr.hasNext(); ) {
            dsc = (ExtendedEntry) itr.next();
            dsc.resetTrades();
         }
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "clear offline descriptors");
      }
   }

   @Override
   protected void doStop() {
      // State is kept: enabled managers drop buffered updates and domApi flushes its own.
      if (!started) return;
   
      for (int i = 0; i < providers.size(); i++) {
         StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
         if (mgr.isEnabled()) mgr.skipBuffered();
      }

      domApi.flushUpdates();
   }

   @Override
   protected void applySettings(TimedFlag feature) {
      // Forwards the flag to enabled managers and to domApi, only while started.
      if (! started)
         return;
   
      if (debugEnabled)
         ConsoleLogger.println("[.....]EQT: reload");
      
      for (int i = 0; i < providers.size(); i++) {
         StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
         if (mgr.isEnabled())
            mgr.reload( feature);
      }
      domApi.reload( feature);
   }

   @Override
   protected void applyProperties(Completable req) {
      // Same fan-out as applySettings, for a Completable request.
      if (! started)
         return;
   
      if (debugEnabled)
         ConsoleLogger.println("[.....]EQT: synch");
   
   
      for (int i = 0; i < providers.size(); i++) {
         StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
         if (mgr.isEnabled())
            mgr.synch( req);
      }
   
      domApi.reloadFromEvent( req);
   }

   public void printState() {
      ConsoleLogger.println("*****************************");
      ConsoleLogger.println("*   QuotesAPI - CVS Stocks  *");
      ConsoleLogger.println("*****************************");
      ExtendedEntry entry;
      StockInstrument contract;
      KeyList3 olist = quotes.getKeys();
      for (int i = 0; i < olist.size(); i++) {
         contract = olist.get(i);
         entry = quotes.getEntry(contract);
   
         ConsoleLogger.println("contract = " + contract);
         // The hash code in hex identifies the entry instance, and getLevelCount shows how many
         // references keep it alive.
         ConsoleLogger.println("quote @ " + Integer.toHexString(entry.hashCode()) + " : " + entry.getLevelCount() + " : " + entry);
         ConsoleLogger.flushLog();
      }

      ConsoleLogger.flushLog();
   }

   /**
    * Resets the quote levels for all quotes given.
    *
    */
   private void resetQuoteLevels(final ObjectListView toUpdate) {
      // Groups entries by preferred level and makes one resetQuoteLevel call per mode. For A(pref
      // TOP), B(pref NO) and C(pref TOP) that gives a TOP call with [A, C] and a NO call with [B];
      // modes with no entries are skipped.
      BidAskMode[] modes = BidAskMode.values();
      
      for ( int m = 0; m < modes.length; m++){
         final BidAskMode type = modes[m];

         // Half the input size is only an initial capacity; the list grows as needed.
         ObjectList list = new ObjectList(toUpdate.size()/2);

         for ( int q = 0; q < toUpdate.size(); q++ ){
            ExtendedEntry current = (ExtendedEntry) toUpdate.get(q);
            if (current.getPreferredLevel() == type)
               list.add( current);
         }// for
         
         if( list.size() > 0)
            resetQuoteLevel( list.getView(), type);

         list.release();
      } //for
   
   }

   /**
    * Resets quote levels for the specified quotes
    */
   @SuppressWarnings("unchecked")
	private void resetQuoteLevel( final ObjectListView toUpdate, BidAskMode type){
   
      // Only entries whose level differs from the target get their bid/ask feed changed, but every
      // entry passed in has its level set to the target at the end.
      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[......]EQT:@").append(type).append(" resettings quotes level for:");
         for (int i = 0; i < toUpdate.size(); i++) {
            if (i > 0)
               buf.append(", ");

            ExtendedEntry q = (ExtendedEntry) toUpdate.get(i);
            int refTDs = q.getLevelRef(BidAskMode.NO_BID_ASK),
               refBidAsks = q.getLevelRef(BidAskMode.TOP_BID_ASK);

            buf.append(q.getUnderlying()).append("(TD=").append(refTDs).append(", BA=").
               append(refBidAsks).append(')');
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }
   
      // Maps contract to entry so that feeds returned per contract can be attached to the right
      // entry.
      Hashtable map = new Hashtable(toUpdate.size());
      ObjectList contracts = new ObjectList(toUpdate.size());
      ExtendedEntry dsc;
      //accumulate all quote descriptors to contract
      for (int i=0; i<toUpdate.size(); i++) {
         dsc = (ExtendedEntry) toUpdate.get(i);
         
         // Entries already at the target level are left out of the provider calls.
         if (dsc.getLevel() != dsc.getPreferredLevel()) {
			StockInstrument sc = (StockInstrument) dsc
					.getUnderlying();
			contracts.add(sc);
            map.put(sc, dsc);
         }
      }
   
      if (debugEnabled) {
         StringBuilder buf = StringBuilderPool.borrow();
         buf.append("[......]EQT:resettings quotes level for these quotes:");
         for (int i = 0; i < contracts.size(); i++) {
            if (i > 0) buf.append(", ");
            buf.append(contracts.get(i));
         }
         ConsoleLogger.println(buf.toString());
         StringBuilderPool.recycle(buf);
      }
   
      // The early return skips the final level loop, which is harmless because every entry already
      // matches.
      if (contracts.size()==0) {
         //all contracts contain preferred level - no need for modification
         contracts.release();
         return;
      }

      HashMap snapshot = null;

      if ( type == BidAskMode.TOP_BID_ASK){

         // Raising to TOP_BID_ASK fetches new bid/ask feeds through the current routing and
         // attaches them; contracts with no data get a null feed.
         snapshot = fetchBidAsk( contracts.getView());

         for (int i=0; i<contracts.size(); i++) {
            StockInstrument contr = (StockInstrument) contracts.get(i);
            ObservableDataSet book = (snapshot==null)?null:(ObservableDataSet) snapshot.get(contr);

            dsc = (ExtendedEntry) map.get(contr);
            if (dsc!=null)
               dsc.setBidAskFeed( book);
         }
      }
      else if (type == BidAskMode.NO_BID_ASK){
            //we have to unregister the previous flags
         unregisterBidAsk( contracts.getView() );

         for (int i=0; i<contracts.size(); i++) {
            dsc = (ExtendedEntry) map.get( contracts.get(i));
            if (dsc!=null)
               dsc.setBidAskFeed( (ObservableDataSet)null);
         }
      }

      map.clear();
      contracts.release();

         //now we need to set quote levels to all contract descriptors provided
      for (int i = 0; i < toUpdate.size(); i++) {
         dsc = (ExtendedEntry) toUpdate.get(i);
         // The level is set after the feeds change, so an entry reports TOP_BID_ASK only once its
         // bid/ask feed is in place.
         dsc.setLevel( type);
      }

   }

   /**
    * Extracts only stock instruments from the input list
    */
   public ObjectList extractContracts(ObjectListView items) {
      // Returns null, not an empty list, when no item is a StockInstrument; other contract types
      // are skipped.
      ObjectList result = null;
      Contract contract;

      for (int i=0; i<items.size(); i++) {
         contract = (Contract) items.get(i);
         if (contract instanceof StockInstrument) {
            if (result==null) result = new ObjectList(items.size()-i);
            result.add( (StockInstrument) contract);
         }
      }

      return result;
   }

   /**
    * Returns default data source, responsible for serving
    * stocks spot prices.
    *
    */
   public DataSource2 getDefaultDataSource() {
      // YAHOO wins while the default cache is usable; otherwise the first enabled manager's source
      // is used, and null means none is available or an error occurred.
      try{
         if (this.defaultSource.isUsable())
            return DataSource2.YAHOO;
         StockQuoteManager mgr;
         for ( int i = 0; i < providers.size(); i++) {
            mgr = (StockQuoteManager) providers.get(i);
            if (mgr.isEnabled()) return mgr.getProvider();
         }

         return null;
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - get default data source");
         return null;
      }
   }
   
   /**
    * Reverse order from getDefaultDataSource: an enabled manager that has the stock wins, and
    * YAHOO is only the fallback.
    */
   public DataSource2 getDataSourceFor(StockInstrument c) {
      try{
         StockQuoteManager mgr;
         for ( int i = 0; i < providers.size(); i++) {
            mgr = (StockQuoteManager) providers.get(i);
            if (mgr.isEnabled() && mgr.isStockAvailable(c))
               return mgr.getProvider();
         }

         if (this.defaultSource.isUsable())
            return DataSource2.YAHOO;   
         return null;
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - get default data source");
         return null;
      }
   }

   /**
    * Returns true if the identified contract is registered
    * with the specified data source. Otherwise returns false.
    *
    */
   public boolean isRegistered(DataSource2 model, StockInstrument c) {
      // YAHOO is answered by the default cache alone; other sources need an enabled manager for
      // that exact source that has the stock.
      try{
         if (model == DataSource2.YAHOO) {
            if (this.defaultSource.isUsable())
               return this.defaultSource.hasContract(c);
            return false;
         }
         StockQuoteManager mgr;

         for ( int i = 0; i < providers.size(); i++) {
            mgr = (StockQuoteManager) providers.get(i);
            if (mgr.isEnabled() && mgr.getProvider() == model && mgr.isStockAvailable(c))
               return true;
         }

         return false;
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - is contract " + c + " registered to data source " + model);
         return false;
      }
   }

	/**
	 * Dynamically sets the stock data sets sources.
	 *
	 */
   public void setDataSourceSettings(DataSourceSettings newSettings) {
      // Null or the same settings object is ignored, and so are settings whose four default routes
      // equal the current ones. Otherwise, under the reload gate, each cached entry whose route
      // changed is unregistered from its old source and fetched again from the new one, and
      // entries missing a feed get one. A flush task is scheduled at the end.
      if (newSettings==null || newSettings==dataSourceSettings)
         return;

      if (debugEnabled)
         ConsoleLogger.println("[.....]EQT: set data source settings");

         //nothing to switch if the data sources are the same
      if (!differsFromCurrent(newSettings)) return;

      DataSourcesLogger.logText("EQT - set data source settings - START");
      
         //hold the request processing while the settings are switched
      requestLock.reload();

      try {
         ObjectList notifyTrades    = new ObjectList();
         ObjectList notifyBidAsks   = new ObjectList();

         ObjectList fetchTradesList = new ObjectList(0);
         ObjectList fetchBidAsksList = new ObjectList(0);

         ExtendedEntry desc;
         StockInstrument contract, contract2;

         synchronized(quoteLock) {
               // preprocess all contracts
            KeyList3 keys = quotes.getKeys();
            
            DataSource2 oldSrc, newSrc;
            
            // In the first pass nothing is changed, only lists are built: notify for a changed
            // source, fetch for a missing feed.
            for (int i = 0; i < keys.size(); i++){
               contract = keys.get(i);
               
               desc = quotes.getEntry(contract);
               if (desc==null) continue;

               oldSrc = OrderRouter.routeOrder( dataSourceSettings,    contract, DataSetType.TRADES);
               newSrc = OrderRouter.routeOrder( newSettings, contract, DataSetType.TRADES);

               if (oldSrc != newSrc) {
                  notifyTrades.add(contract);
               }
               else {
                  // An entry with an unchanged source but no trade feed needs only a fetch, with
                  // no unregistration.
                  if (desc.getTradeFeed()==null) {  // no trade feed yet: fetch it
                     fetchTradesList.add( contract);
                  }
                  else if (newSrc == DataSource2.OPTIONS)
                  {
                     DataSource2 trade_src = OrderRouter.routeTrade( contract);
                     if (desc.getTradeFeed().getSource() != trade_src) {
                        notifyTrades.add(contract);
                     }
                  }
               }

               // Bid/ask routing is checked only for entries currently held at TOP_BID_ASK,
               // because other entries have no bid/ask feed to move.
               if (desc.getLevel() == BidAskMode.TOP_BID_ASK) {
                  oldSrc = OrderRouter.routeOrder( dataSourceSettings,      contract , DataSetType.BIDS_ASKS
                          );
                  newSrc = OrderRouter.routeOrder( newSettings, contract , DataSetType.BIDS_ASKS
                          );
                  if (oldSrc != newSrc) {
                     notifyBidAsks.add( contract);
                  }
                  else {
                     if (desc.getBidAskFeed()==null) {  // no bid/ask feed yet: fetch it
                        fetchBidAsksList.add( contract);
                     }
                     else if (newSrc == DataSource2.OPTIONS) {
                        DataSource2 bid_ask_src = OrderRouter.routeBackOffice( contract);
                        if (desc.getBidAskFeed().getSource() != bid_ask_src) {
                           notifyBidAsks.add(contract);
                        }
                     }
                  }
               }
            } // loop ends here - all contracts were preprocessed
         }//synch ends here
            
            //apply the data source settings
         if (notifyBidAsks.size()>0)
            unregisterBidAsk(notifyBidAsks.getView());
            
         if (notifyTrades.size()>0){
            unregisterTrades(notifyTrades.getView());
         }

         // The current settings object is updated in place, not replaced, so later identity checks
         // keep comparing against this same instance.
         dataSourceSettings.copyFrom( newSettings);

         if ( notifyBidAsks.size() > 0 ){
            //bid/asks are affected - refresh
            HashMap bidasks = fetchBidAsk( notifyBidAsks.getView());
            synchronized(quoteLock) {
               for (int i=0; i<notifyBidAsks.size(); i++) {
                  contract2 = (StockInstrument) notifyBidAsks.get(i);
                  ObservableDataSet data = (bidasks==null)?null:(ObservableDataSet) bidasks.get(contract2);
                  
                  desc = quotes.getEntry(contract2);
                  if (desc!=null) desc.setBidAskFeed( data);
               }
            }
         }
            
         notifyBidAsks.release(); //finish notify bid asks

         if (notifyTrades.size()>0) { // trades have been affected
            HashMap trades = fetchTrades( notifyTrades.getView());
            synchronized(quoteLock) {
               for (int i=0; i<notifyTrades.size(); i++) {
                  contract2 = (StockInstrument) notifyTrades.get(i);
                  MarketDepthFeed data = (trades==null)?null:(MarketDepthFeed) trades.get(contract2);
                  
                  desc = quotes.getEntry(contract2);
                  if (desc!=null) desc.setTradeFeed( data);
               }
            }
         }
            
         notifyTrades.release(); // finish notify trades
            
            
            //fetch bid/asks for contracts missing them
         if (fetchBidAsksList.size()>0) {
            // The fetch lists come from contracts whose source did not change, so nothing needs to
            // be unregistered for them.
            HashMap bidasks  = fetchBidAsk( fetchBidAsksList.getView());
            synchronized(quoteLock) {
               for (int i=0; i<fetchBidAsksList.size(); i++) {
                  contract2 = (StockInstrument) fetchBidAsksList.get(i);
                  ObservableDataSet data = (bidasks==null)?null:
                          (ObservableDataSet) bidasks.get( contract2);
                  
                  desc = quotes.getEntry( contract2);
                  if (desc!=null) desc.setBidAskFeed( data);
               }
            }
         }
            
         //finish the request for bid/ask data
         fetchBidAsksList.release();
            
            //fetch trades for contracts missing them
         if (fetchTradesList.size()>0) {
            HashMap trades = fetchTrades( fetchTradesList.getView());
            synchronized(quoteLock) {
               for (int i=0; i<fetchTradesList.size(); i++) {
                  contract2 = (StockInstrument) fetchTradesList.get(i);
                  MarketDepthFeed data = (trades==null)?null:
                          (MarketDepthFeed) trades.get( contract2);
                  
                  desc = quotes.getEntry( contract2);
                  if (desc!=null) desc.setTradeFeed( data);
               }
            }
         }

         fetchTradesList.release();
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "set data source settings");
      }
         
         //open all processing again
      requestLock.endReload();
      
      DataSourcesLogger.logText("EQT - set data source settings - STOP");

         //we should flush the existing requests
      FlushTask2 flush = new FlushTask2(this);
      // Runs after the gate reopens, on the "EQT" context from the registry, to flush requests
      // queued during the switch.
      ContextRegistry.getOrCreateInstance().getContext("EQT").schedule( flush);
   }

   /**
    * Compares only the default route, with null qualifiers, of STOCKS and OPTIONS_ON_STOCKS for
    * TRADES and BIDS_ASKS, by identity; a change anywhere else counts as no change.
    */
   private boolean differsFromCurrent(DataSourceSettings newSettings) {
            
         //check trades for exchange traded contracts
      if ( newSettings.getDataSource( ContractType.STOCKS
              , DataSetType.TRADES, null, null) != 
           dataSourceSettings.getDataSource(ContractType.STOCKS
                    , DataSetType.TRADES, null, null))
         return true;
      
         //check whether there is at least one difference in the bids/asks feed
      if ( newSettings.getDataSource( ContractType.STOCKS
            , DataSetType.BIDS_ASKS, null, null) != 
         dataSourceSettings.getDataSource( ContractType.STOCKS
                 , DataSetType.BIDS_ASKS, null, null))
         return true;
   
         //check trades for option traded contract
      if ( newSettings.getDataSource( ContractType.OPTIONS_ON_STOCKS
         , DataSetType.TRADES, null, null) != 
           dataSourceSettings.getDataSource( ContractType.OPTIONS_ON_STOCKS
                 , DataSetType.TRADES, null, null))
         return true;
      
         //check whether there is at least one difference in the bids/asks feed
      if ( newSettings.getDataSource( ContractType.OPTIONS_ON_STOCKS
               , DataSetType.BIDS_ASKS, null, null) != 
           dataSourceSettings.getDataSource( ContractType.OPTIONS_ON_STOCKS
                 , DataSetType.BIDS_ASKS, null, null))
         return true;
   
         //all the settings are the same as existing and nothing is changed
      return false;
   }

   /**
    * Retrieves the wrapper of specified data source.
    * @param model data source waited for.
    *              <b>NULL value takes the first available one</b>
    */
   private MdpDataProvider getProvider(DataSource2 model) {
      // Resolution order: YAHOO while the cache is usable, then an enabled manager for the exact
      // source, then the first enabled manager for null. Any other source except EQUITY and SERVER
      // is looked up as a market account by code, and domApi is the last resort. Errors return
      // null, so a YAHOO request with an unusable cache moves on to the account lookup.
      try{
         if (model == DataSource2.YAHOO && defaultSource.isUsable())
            return this.defaultSource;
         
         StockQuoteManager mgr;
         for ( int i = 0; i < providers.size(); i++) {
            mgr = (StockQuoteManager) providers.get(i);
            if (mgr.isEnabled() && mgr.getProvider() == model) return mgr;
         }

            //return the first available one
         if (model == null && providers.size()>0) {
            for ( int i = 0; i < providers.size(); i++) {
               mgr = (StockQuoteManager) providers.get(i);
               if (mgr.isEnabled())
                  return mgr;
            }
         }

         // The lookup uses model.getCode(); when no account matches, domApi is used instead.
         if (model != null && model != DataSource2.EQUITY && model != DataSource2.SERVER) {
            AccountProfile account = ServerAPI.getInstance().getMarketAPI().lookup( model.getCode());
            if (account != null)
               return account.getLimits();
            return this.domApi;
         }
         return this.domApi;
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "Stocks API - get DS provider");
         return null;
      }
   }

   void disconnectDom() {
      try{
         // Failures are reported and swallowed, so callers get no sign of them.
         domApi.shutdownConnection();
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "disconnect dom api from server");
      }
   }

   /**
    * Enabled managers write their queues to file, and domApi starts buffering updates.
    */
   void pauseProviders() {
      for ( int i = 0; i < providers.size(); i++) {
         StockQuoteManager mgr = (StockQuoteManager) providers.get(i);
         if (mgr.isEnabled()) mgr.dumpQueueToFile();
      }
      this.domApi.openUpdatesBuffer();
   }

   void startDom() {
      this.domApi.resumeRefreshTimer();
   }

   void stopDom() {
      this.domApi.scheduleRefresh();
   }

   /**
    * Checks if specified data source is currently active.
    *
    */
   public boolean isConnected(DataSource2 source) {
      // YAHOO depends only on the default cache. A matching source needs an enabled, connected
      // manager; failing that, domApi's connection status is the answer for any source, and an
      // exception gives false.
      try{
         if (source == DataSource2.YAHOO)
            return defaultSource.isUsable();
   
         for ( int i = 0; i < providers.size(); i++) {
            StockQuoteManager sm = (StockQuoteManager) providers.get(i);
            if (source != sm.getProvider())
               continue;
            if (sm.isEnabled() && sm.isConnected())
               return true;
         }//for
   
         return domApi.isConnected();
      }
      catch(Throwable err){}
      return false;
   }

   public ConnectableQuoteSource getDomProvider() {
      return domApi.getConnection();
   }

   /**
    * Queries all data sources with the specified filter and merges
    * the results, preferred bid/ask source first.
    *
    */
   public ObjectList searchStocks(MatchFilter sq) {
      // The preferred bid/ask source is asked first, then every other registered source. The first
      // non-null list is taken whole; later lists add only items whose source has not yet been
      // seen. For [X from S1, Y from S2] followed by [Z from S2, W from S3], the result is [X, Y,
      // W].
      ObjectList results = new ObjectList(0);
      
      try {
      
            //identify prefered source
         DataSource2 pref = null;
         if (dataSourceSettings != null) {
            pref = dataSourceSettings.getDataSource(ContractType.STOCKS
                    , DataSetType.BIDS_ASKS, null, null);
            if (pref == null)
               pref = dataSourceSettings.getOrCreateDataSource( ContractType.STOCKS
                       , DataSetType.BIDS_ASKS, null, null);
         }
      
         ObjectListView all = DataSourceRegistry.getInstance().getSourceList();
      
         ObjectList sources = new ObjectList( all.size() );
      
         // The preferred source goes first, so its results take precedence when sources overlap.
         sources.add(pref);
      
         DataSource2 ds;
         for (int i = 0; i < all.size(); i++) {
            ds = (DataSource2) all.get(i);
            if (ds != pref)
               sources.add(ds);
         }
      
      
         HashSet known = new HashSet();
      
         MdpDataProvider provider;
         NamedSource matching;
      
         ObjectList returned;
         for (int i = 0; i < sources.size(); i++) {
            ds = (DataSource2) sources.get(i);
         
            provider = getProvider(ds);
            // Sources with no provider are skipped, and errors are reported, leaving whatever was
            // merged so far.
            if (provider == null)
               continue;
         
            returned = provider.listFor(sq);
         
               //merge the results, skipping already known sources
            if (returned != null) {
               
               if (results.size() == 0) {
                  results.addAll( returned.getView());
                  for (int j = 0; j < returned.size(); j++) {
                     matching = (NamedSource) returned.get(j);
                     known.add(matching.getSource());
                  }
               }
               else {
                  results.ensureCapacity(results.size()+returned.size() );
            
                  for (int j = 0; j < returned.size(); j++) {
                     matching = (NamedSource) returned.get(j);
                  
                     if (!known.contains(matching.getSource())) {
                        known.add(matching.getSource());
                        results.add(matching);
                     }
                  }
               }//additional copy
         
               returned.release();
            }//if search returned a value
         
         }

         known.clear();
         sources.release();
      }
      catch(Throwable err){
         ErrorReporter.report(err, this.getClass(), "EQT - search stocks");
      }
      return results;
   }

   /**
    * Queries the provider of the contract's bid/ask data source.
    *
    */
   public ObjectListView getBidAsks(StockInstrument c) {
      // The provider comes from the contract's bid/ask route and is asked for the contract's
      // sessions.
      DataSource2 source = OrderRouter.routeOrder(dataSourceSettings, c, DataSetType.BIDS_ASKS
              );
      MdpDataProvider provider = getProvider(source);
      return (provider == null)?null:provider.listSessions(c);
   }
   
   /**
    * Gets the trading data of the specified contract from the provider
    * of its bid/ask data source.
    *
    */
   public FieldSetSource getTradeData(StockInstrument c) {
      // Routed by the BIDS_ASKS data set as well, not TRADES.
      DataSource2 source = OrderRouter.routeOrder(dataSourceSettings, c, DataSetType.BIDS_ASKS
              );
      MdpDataProvider provider = this.getProvider(source);
      return (provider == null)?null:provider.getSessionInfo( c);
   }

   /**
    * Gets the market data of the specified contract from the provider
    * of its bid/ask data source.
    *
    */
   public NamedSource getBidAskData(StockInstrument c) {
      DataSource2 source = OrderRouter.routeOrder(dataSourceSettings, c, DataSetType.BIDS_ASKS
              );

      MdpDataProvider provider = this.getProvider(source);
      return (provider == null)?null:provider.getSessionState(c);
   }

   /**
    * Query for specified id within the given data source and obtains valid symbol, otherwise returns null.
    *
    */
   public String lookupSymbol(DataSource2 source, String id) {
      MdpDataProvider provider =  getProvider( source);
      
      return(provider==null)?null:provider.resolveLabel(id);
   }

   /**
    * Returns the DOM listener object
    *
    */
   public ServerConfig2 getDomListener() {
      // The data source object held by domApi.
      return domApi.getDataSource();
   }

   // ===============================
   // EVENT LISTENING RELATED METHODS
   // ===============================

   // add listener to the list
   public void addListener(EntryListener listener) {
      // Listeners are called in list order for added, removed and cleared entries.
      listeners.add(listener);
   }

   // remove listener from the list
   public void removeListener(EntryListener listener) {
      // Removal matches by reference, not by equals.
      listeners.removeIdentity(listener);
   }

   final void notifyListeners() {
      // Tells each listener that its entries were cleared.
      for (int l = 0; l < listeners.size(); l++)
          ((EntryListener) listeners.get(l)).onCleared();
   }

   /**
    * Retrieves the symbol of a non-option contract
    *
    */
   public String getSymbol(StockInstrument contract) {
      // The cached symbol comes first; when none is cached, the id from the bid/ask provider's
      // session state is used, and it is not stored in the cache.
      String symbol = (String) nameCache.get(contract);
      if (symbol==null) {
         NamedSource desc = getBidAskData(contract);
         if (desc!=null)
            symbol = desc.getId();
      }
      return symbol;
   }
}
