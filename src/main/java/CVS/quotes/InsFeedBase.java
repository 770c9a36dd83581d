/*
 * Keeps reference-counted quote subscriptions for contracts against the ServerAPI session and
 * applies server updates to them. Registering (findContracts, findAllContracts) and releasing
 * (storeContract, removeContract) go through registerInternal and unregisterInternal. These sort
 * contracts into groups under stateMonitor, send requests to the server outside the lock in
 * batches of 300, and apply the replies under the lock again. Each AbstractDataSetPair in
 * subscriptions carries a trade count and a bid/ask count, and a bid/ask registration raises both.
 * Contracts with a server call in flight are tagged in pendingRegistry or tracked in
 * activeRegistry, and other threads poll those registries before touching them. init clears all
 * state, starts updateQueue and enables pendingRegistry; clear stops the queue and disables
 * pendingRegistry.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Security;
import CVS.A.unregister.ContractStore;
import CVS.A.unregister.PendingMap;
import CVS.A.unregister.TaskFlusher;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.LogManager2;
import CVS.util.StringBuilderPool;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Base quote feed for INS symbols.
 *
 * <p>Keeps reference-counted trade and bid/ask subscriptions per contract,
 * registers and unregisters them with the server in batches and queues
 * incoming updates in an {@link UpdateBuffer}.
 *
 * <p>Shared state is guarded by {@code stateMonitor}.
 */
abstract class InsFeedBase extends LifecycleObject implements ContractStore
{
  /**
   * When true, the registration, snapshot and unregistration paths print the contracts involved to
   * ConsoleLogger; it is read once, when the object is built.
   */
  private boolean debugEnabled = CVS.FeatureGate.isDevOrDebugBuild();

  private DataSource2 config;
  private String insName;

  /**
   * Maps each Contract to its AbstractDataSetPair. Entries are added only when a first-time server
   * registration returns a reply for the contract, and removed when an unregistration leaves the
   * trade count at zero, or by clear and release.
   */
  private Hashtable subscriptions;
  private Hashtable symbolIndex;


  /**
   * Named buffer built with queueListener; enqueueUpdate and reloadLevel push updates into it, and
   * init and clear start and stop it.
   */
  private UpdateBuffer updateQueue;
  private BufferListener queueListener;

  private ObjectList pendingSymbols;

  /**
   * Tags contracts whose first-time registration or level switch is in progress; a caller that
   * meets a contract tagged elsewhere polls until the tag is gone, and processUpdate defers
   * updates for tagged contracts.
   */
  private ThreadTagRegistry pendingRegistry;
  /**
   * Used only by unregisterInternal: untrack and track bracket each server unregistration or
   * downgrade, and other unregistering threads poll while isTracked is true for a contract.
   */
  private ThreadOwnershipTracker activeRegistry;
  /**
   * Holds updates that processUpdate received for a tagged contract that had no subscription yet;
   * registerInternal drains them once the pair is stored.
   */
  private PendingMap deferredUpdates;
  /**
   * Brackets every register, unregister and reload pass with a begin and an end call; each end
   * call sits after the catch block, so it runs even after a reported failure.
   */
  private RegistrationGate batchLock;
  /**
   * Private lock for subscriptions, symbolIndex and the check-then-tag steps on the registries;
   * every server request in this class is made with it released.
   */
  private Object stateMonitor;



  /**
   * While non-null, enqueueUpdate discards updates instead of queueing them.
   */
  private TaskFlusher fallbackRelay;

  /**
   * Builds every collaborator inside one try block; if a step throws, the error is reported and
   * the fields after that step stay null.
   */
  public InsFeedBase(DataSource2 config)
  {
    this.config = config;
    try
    {
      insName = config.getCode();
      subscriptions = new Hashtable();
      symbolIndex = new Hashtable();

      // The listener is given this feed and then passed to the buffer, so it has to be created
      // before updateQueue.
      queueListener = new BufferListener(this);
      updateQueue = new UpdateBuffer("INS Quotes Updates Buffer",queueListener);

      batchLock = new RegistrationGate();
      pendingRegistry = new ThreadTagRegistry();
      deferredUpdates = new PendingMap();
      activeRegistry = new ThreadOwnershipTracker();
      stateMonitor = new Object();
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - init");
    }
  }

  /**
   * Returns at once when isReleased2 reports true. Otherwise it releases the registries and the
   * queue, then every subscription pair, and then clears both maps. super.release() runs even when
   * a step threw and the error was reported.
   */
  @Override
  public void release()
  {
    if(isReleased2()) return;

    try
    {
      activeRegistry.release();
      deferredUpdates.release();
      pendingRegistry.release();
      batchLock.release();

      updateQueue.release();
      queueListener = null;
      symbolIndex.clear();
      // Each pair is released before subscriptions is cleared, because clearing the table alone
      // would drop the pairs without releasing them.
      Collection col = subscriptions.values();
      Iterator itr = col.iterator();
      while(itr.hasNext())
      {
        AbstractDataSetPair next = (AbstractDataSetPair)itr.next();
        next.release();
      }
      subscriptions.clear();
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - release");
    }

    super.release();
  }

  public boolean isReady()
  {
    return true;
  }

  /**
   * Connected means the ServerAPI session exists and reports itself enabled.
   */
  public boolean isConnected()
  {
    ConnectableQuoteSource server=getSession();
    return (server!=null && server.isEnabled());
  }

  public DataSource2 getConfig()
  {
    return config;
  }

  /**
   * Accepts every contract; the filtering loops in the public entry points ask it once per
   * contract.
   */
  private boolean isRegistrable(Contract contract)
  {
    return true;
  }

  /**
   * Registers one trade reference per contract and returns a map from each served Contract to its
   * pair's quote source; contracts the server gave no usable reply for are absent. It returns null
   * if an exception is thrown before the result map is built.
   */
  @Override
  public HashMap findContracts(ObjectListView contracts)
  {
    HashMap result = null;
    try
    {
      // The filtered copy is built lazily. At the first rejected contract, at index i, the i
      // contracts before it are copied in, and every later accepted contract is appended. For
      // example, with [A,B,X,C] where X is rejected, filtered is created with capacity 2 and ends
      // as [A,B,C].
      ObjectList filtered = null;
      for(int i = 0; i < contracts.size(); i++)
      {
        Contract next = (Contract)contracts.get(i);
        if(!isRegistrable(next))
        {
          if(filtered == null)
          {
            filtered = new ObjectList(contracts.size() - i);
            for(int j = 0; j < i; j++)
            {
              filtered.add((Contract)contracts.get(j));
            }
          }
          continue;
        }
        if(filtered !=null) filtered.add(next);
      }
      if(filtered != null)
      {
        contracts = filtered.getView();
      }

      // The pair map is converted to Contract→quote source and then cleared; only the new map
      // leaves this method.
      HashMap inst_result = registerInternal(contracts,BidAskMode.NO_BID_ASK);

      result = new HashMap(inst_result.size());
      Iterator itr = inst_result.entrySet().iterator();
      while(itr.hasNext())
      {
        Map.Entry entry = (Map.Entry)itr.next();
        result.put(
            entry.getKey(),
            ((AbstractDataSetPair)entry.getValue()).getQuoteSource());
      }
      inst_result.clear();

      // Only the list built here is released; the caller's list is left alone.
      if(filtered != null)
      {
        filtered.release();
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - register trades for: " + contracts);
    }
    return result;
  }

  /**
   * Same flow as findContracts, but perpetual contracts are skipped, registration is at
   * TOP_BID_ASK, and each Contract maps to its pair's data set view. Because a bid/ask
   * registration also adds a trade reference, removeContract later gives back both.
   */
  @Override
  public HashMap findAllContracts(ObjectListView contracts)
  {
    HashMap result = null;
    try
    {
      ObjectList filtered = null;
      for(int i = 0; i < contracts.size(); i++)
      {
        Contract next = (Contract)contracts.get(i);
        if(next.isPerpetual() || !isRegistrable(next))
        {
          if(filtered == null)
          {
            filtered = new ObjectList(contracts.size() - i);
            for(int j = 0; j < i; j++)
            {
              filtered.add((Contract)contracts.get(j));
            }
          }
          continue;
        }
        if(filtered != null) filtered.add(next);
      }
      if(filtered != null)
      {
        contracts = filtered.getView();
      }

      HashMap inst_result = registerInternal(contracts,BidAskMode.TOP_BID_ASK);
      result = new HashMap(inst_result.size());

      Iterator itr = inst_result.entrySet().iterator();
      while(itr.hasNext())
      {
        Map.Entry entry = (Map.Entry)itr.next();
        result.put(
            (Contract)entry.getKey(),
            ((AbstractDataSetPair)entry.getValue()).getDataSetView());
      }
      inst_result.clear();

      if(filtered != null)
      {
        filtered.release();
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - register bids/asks for: " + contracts);
    }

    return result;
  }


  /**
   * Serves five groups, sorted in one locked pass. The groups are: contracts already held at the
   * requested level (counts raised at once); contracts where isTaggedHere is true (a one-off
   * snapshot); contracts tagged elsewhere (wait, then reuse or upgrade); contracts held without
   * the requested level (level switch); and unseen contracts (first-time registration). The result
   * maps each served Contract to its pair, and a missing key means no usable reply.
   */
  private HashMap registerInternal(ObjectListView contracts, BidAskMode mode)
  {
    // Paired with batchLock.endRegister at the end of the method.
    batchLock.register();

    // Trace only; the borrowed builder goes back to the pool after printing.
    if(debugEnabled)
    {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]").append("INS-CVS-DS:@").
         append(mode).append(" registering: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) sb.append(", ");
        sb.append(contracts.get(i));
      }
      ConsoleLogger.println(sb.toString());
      StringBuilderPool.recycle(sb);
    }

    HashMap result = new HashMap(contracts.size());
    try
    {
      ObjectList remoteContracts = null;
      ObjectList firstTimeContracts = null;
      ObjectList pendingRegister = null;
      ObjectList threadAwareRegister = null;

      // The checks and the tag calls happen in one locked pass, so two threads cannot both see a
      // contract untagged and both register it.
      synchronized(stateMonitor)
      {
      for(int i = 0; i < contracts.size(); i++)
      {
        Contract contract = (Contract)contracts.get(i);
        if(contract == null) continue;
        // isTaggedHere is checked before isTagged, so a contract that matches isTaggedHere never
        // reaches the polling branch.
        if(pendingRegistry.isTaggedHere(contract))
        {
          if (threadAwareRegister==null) threadAwareRegister = new ObjectList(contracts.size() - i);
          threadAwareRegister.add(contract);
          continue;
        }
        if(pendingRegistry.isTagged(contract))
        {
          if (pendingRegister==null) pendingRegister = new ObjectList(contracts.size() - i);
          pendingRegister.add(contract);
          continue;
        }
        AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
        if (datapair!=null)
        {
          // && binds tighter than ||, so this reads: NO_BID_ASK with a positive trade count, or
          // TOP_BID_ASK with a positive bid/ask count.
          if (mode==BidAskMode.NO_BID_ASK && datapair.getTradeCount()>0 ||
              mode==BidAskMode.TOP_BID_ASK && datapair.getBidAskCount()>0)
          {
            result.put(contract, datapair);
            // The trade count rises in both modes, because a bid/ask holder is also a trade
            // holder; unregisterInternal likewise lowers the trade count in both modes.
            datapair.incrementTradeCount();
            if (mode == BidAskMode.TOP_BID_ASK) datapair.incrementBidAskCount();
            continue;
          }
          // We have datapair -> fetch bid/ask part
          if (remoteContracts== null) remoteContracts=new ObjectList(contracts.size()-i);
          remoteContracts.add(contract);
          // Tagging under the lock sends any other thread that asks for this contract into the
          // polling branch until the untag after the level switch.
          pendingRegistry.tag(contract);
          continue;
        }
        if (firstTimeContracts== null) firstTimeContracts=new ObjectList(contracts.size()-i);
        firstTimeContracts.add(contract);
        // Once tagged, updates arriving for this contract are deferred by processUpdate instead of
        // dropped.
        pendingRegistry.tag(contract);
      }
      }

      // These contracts get a fresh pair seeded from a snapshot and returned to the caller. The
      // pair is not stored in subscriptions or symbolIndex, and its counts are not raised.
      if (threadAwareRegister!=null)
      {
        if(debugEnabled)
        {
          StringBuilder sb = StringBuilderPool.borrow();
          sb.append("[........]").append("INS-CVS-DS:@").
             append(mode).append(" registering calls in the " +
                "same thread: ");
          for(int i = 0; i < threadAwareRegister.size(); i++)
          {
            if(i>0) sb.append(", ");
            sb.append(threadAwareRegister.get(i));
          }
          ConsoleLogger.println(sb.toString());
          StringBuilderPool.recycle(sb);
        }

        ObjectList snapshot = snapshotFromServer(threadAwareRegister.getView(),mode);
        if(snapshot != null)
        {
          for (int m=0;m<snapshot.size();m++)
          {
            XmlNode node = (XmlNode)snapshot.get(m);
            String symbol = node.getAttribute("I");
            if (symbol==null) continue;
            symbol=TextUtils.copyString(symbol);
            Contract contract = lookupSymbol(symbol);
            if (contract==null) continue;
            // createSubscription builds a new pair; the snapshot node seeds its quote and, for
            // TOP_BID_ASK, its data set too.
            AbstractDataSetPair datapair = createSubscription(contract);
            ((AbstractQuote)datapair.getQuoteSource()).initFromSnapshot(node);
            if(mode==BidAskMode.TOP_BID_ASK)
            ((AbstractQuoteDataSet)(datapair.getDataSetView())).loadQuote(node);
            result.put(contract, datapair);
          }
          snapshot.release();
        }
        threadAwareRegister.release();
      }

      // The server call runs without the lock; the replies are then applied under it, so the new
      // pair, both map entries and the counts appear together to other threads.
      if (firstTimeContracts!=null)
      {
        ObjectList snapshot = registerWithServer(firstTimeContracts.getView(),mode);
        synchronized(stateMonitor)
        {
          if(snapshot != null)
          {
            for (int m=0;m<snapshot.size();m++)
            {
              XmlNode node = (XmlNode)snapshot.get(m);
              String symbol = node.getAttribute("I");
              if (symbol==null) continue;
              symbol=TextUtils.copyString(symbol);
              Contract contract = lookupSymbol(symbol);
              // Reply nodes whose symbol lookupSymbol cannot resolve are skipped, and their
              // contracts are left out of result.
              if (contract==null) continue;
              AbstractDataSetPair datapair = createSubscription(contract);
              datapair.getQuotes().initFromSnapshot(node);
              if(mode==BidAskMode.TOP_BID_ASK)
                datapair.getDataSet().loadQuote(node);
              // Keyed by the symbol exactly as the server returned it, which is how later replies
              // and updates are matched.
              symbolIndex.put(symbol,contract);
              subscriptions.put(contract,datapair);
              result.put(contract, datapair);
              datapair.incrementTradeCount();
              if (mode == BidAskMode.TOP_BID_ASK) datapair.incrementBidAskCount();

              // queue updates that arrived while the contract was pending
              ObjectList incomings = deferredUpdates.removePending(contract);
              if (incomings!=null)
              {
                for (int j=0;j<incomings.size();j++)
                {
                  // Deferred updates are queued only after the pair was seeded from the snapshot.
                  enqueueUpdate((XmlNode)incomings.get(j));
                }
                incomings.release();
              }
            }
            snapshot.release();
          }

          // Every contract in the group is untagged, whether it was answered or not, so waiting
          // threads stop polling; an unanswered contract is left without a subscription.
          for(int i = 0; i < firstTimeContracts.size(); i++)
          {
            Contract contract = (Contract)firstTimeContracts.get(i);
            pendingRegistry.untag(contract);
          }
        }
        firstTimeContracts.release();
      }

      // Contracts already held without bid/ask are switched to TOP_BID_ASK on the server; the
      // existing pair is reused and only its data set is reloaded from the reply.
      if (remoteContracts!=null)
      {
        ObjectList snapshot = switchLevelOnServer(remoteContracts.getView(),BidAskMode.TOP_BID_ASK);
        if (snapshot!=null)
        {
          synchronized(stateMonitor)
          {
          for (int m=0;m<snapshot.size();m++)
          {
            XmlNode node = (XmlNode)snapshot.get(m);
            String symbol = node.getAttribute("I");
            if (symbol==null) continue;
            // These contracts already had a pair, so their symbols were indexed when they were
            // first registered and symbolIndex resolves them.
            Contract contract = (Contract)symbolIndex.get(symbol);
            if (contract==null) continue;
            AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
            if (datapair==null) continue;
            datapair.getDataSet().loadQuote(node);
            result.put(contract, datapair);
            datapair.incrementTradeCount();
            if (mode==BidAskMode.TOP_BID_ASK) datapair.incrementBidAskCount();
          }
          }
          snapshot.release();
        }
        if (remoteContracts!=null)
        {
          for(int i = 0; i < remoteContracts.size(); i++)
          {
            Contract contract = (Contract)remoteContracts.get(i);
            pendingRegistry.untag(contract);
          }
        }
        remoteContracts.release();
      }

      if (pendingRegister!=null) // Did we register contracts from a different threads?
      {
        // Polls every 10 ms until none of these contracts is tagged. Any exception from sleep,
        // such as an interrupt, ends the wait early and processing continues with the current
        // state.
        while(true) {
          try
          {
            Thread.sleep(10);
          } catch(Throwable t)
          {
            break;
          }

          boolean still_pending=false;
          for (int i=0;i<pendingRegister.size();i++)
          {
            Contract contract =(Contract)pendingRegister.get(i);
            if(pendingRegistry.isTagged(contract))
            {
              still_pending=true;
              break;
            }
          }

          if (!still_pending)
          {
            break;
          }
        }

        // Each contract is checked again under the lock. A contract now held at the requested
        // level is reused, one held without that level is queued for a switch, and one with no
        // pair is skipped and left out of result.
        ObjectList need_refresh = null;
        synchronized(stateMonitor)
        {
        for (int i=0;i<pendingRegister.size();i++)
        {
          Contract contract =(Contract)pendingRegister.get(i);
          AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
          if (datapair==null) continue;
          if (mode==BidAskMode.NO_BID_ASK && datapair.getTradeCount()>0 ||
              mode==BidAskMode.TOP_BID_ASK && datapair.getBidAskCount()>0)
          {
            result.put(contract,datapair);
            datapair.incrementTradeCount();
            if (mode==BidAskMode.TOP_BID_ASK)
               datapair.incrementBidAskCount();
          } else
          {
            if (need_refresh==null) need_refresh = new ObjectList(contracts.size()-i);
            need_refresh.add(contract);
          }        
        }
        // Retagged before the lock is released, so other threads wait for this level switch.
        if (need_refresh!=null)
        {
          for (int i=0;i<need_refresh.size();i++)
          {
            pendingRegistry.tag((Contract)need_refresh.get(i));
          }
        }
        }

        if (need_refresh!=null)
        {
          // The switch always targets TOP_BID_ASK, as in the earlier group of held contracts.
          ObjectList snapshot = switchLevelOnServer(need_refresh.getView(),BidAskMode.TOP_BID_ASK);
          if (snapshot!=null)
          {
            synchronized(stateMonitor)
            {
              for (int m=0;m<snapshot.size();m++)
              {
                XmlNode node = (XmlNode)snapshot.get(m);
                String symbol = node.getAttribute("I");
                if (symbol==null) continue;
                Contract contract = (Contract)symbolIndex.get(symbol);
                if (contract==null) continue;
                AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
                if (datapair==null) continue;
                datapair.getDataSet().loadQuote(node);
                result.put(contract, datapair);
                datapair.incrementTradeCount();
                if (mode==BidAskMode.TOP_BID_ASK) datapair.incrementBidAskCount();
              }
            }
            snapshot.release();
          }
          if (need_refresh!=null)
          {
            for(int i = 0; i < need_refresh.size(); i++)
            {
              Contract contract = (Contract)need_refresh.get(i);
              pendingRegistry.untag(contract);
            }
          }
          need_refresh.release();
        }
        pendingRegister.release();
      }

      // Post-registration trace: each requested contract with its counts, or null when it got no
      // pair; '+' marks the counts this mode raises.
      if (debugEnabled)
      {
      for(int i = 0; i < contracts.size(); i++ )
      {
        Contract contract = (Contract)contracts.get(i);
        AbstractDataSetPair pair=(AbstractDataSetPair)result.get(contract);
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[.........]").append("INS-CVS-DS: ").
           append(contract);
        if(pair != null)
        {
          sb.append(" (+TD=").append(pair.getTradeCount()).append(", ");
          if(mode == BidAskMode.TOP_BID_ASK) sb.append('+');
          sb.append("BA=").append(pair.getBidAskCount()).append(')');
        } else
        {
          sb.append(" null");
        }
        ConsoleLogger.println(sb.toString());
        StringBuilderPool.recycle(sb);
      }
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - register for: " + contracts);
    }

    batchLock.endRegister();

    return result;
  }


  /**
   * Returns trade quotes without taking references. Contracts with a positive trade count get
   * wrapTradeSink around their shared quote. The rest get a fresh createTradeSink seeded from a
   * one-off snapshot. subscriptions and all counts are left untouched.
   */
  @Override
  public HashMap findContractMap(ObjectListView contracts)
  {
    batchLock.register();

    if(debugEnabled)
    {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]").append("INS-CVS-DS:@").
         append(BidAskMode.NO_BID_ASK).append(" snapshoting: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) sb.append(", ");
        sb.append(contracts.get(i));
      }
      ConsoleLogger.println(sb.toString());
      StringBuilderPool.recycle(sb);
    }

    HashMap result = new HashMap(contracts.size());

    try
    {
      ObjectList currentContracts = null;
      synchronized(stateMonitor)
      {
        for(int i = 0; i < contracts.size(); i++)
        {
          Contract next = (Contract)contracts.get(i);
          if(!isRegistrable(next)) continue;
          AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(next);
          if (datapair==null || datapair.getTradeCount()==0)
          {
            // The whole input size is used as capacity, an upper bound for this list.
            if (currentContracts==null) currentContracts=new ObjectList(contracts.size());
            currentContracts.add(next);
            continue;
          }
          result.put(next,wrapTradeSink(datapair.getQuotes()));
        }
      }

      if (currentContracts!=null)
      {
        ObjectList snapshot=snapshotFromServer(currentContracts.getView(),BidAskMode.NO_BID_ASK);
        if(snapshot != null)
        {
          for (int m=0;m<snapshot.size();m++)
          {
            XmlNode node = (XmlNode)snapshot.get(m);
            String symbol = node.getAttribute("I");
            if (symbol==null) continue;
            Contract contract = lookupSymbol(symbol);
            if (contract==null) continue;
            // The fresh sink is returned to the caller only; it is never stored in subscriptions.
            AbstractQuote datapair = createTradeSink(contract);
            datapair.initFromSnapshot(node);
            result.put(contract, datapair);
          }
          snapshot.release();
        }
        currentContracts.release();
      }
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - snapshot trades for: " + contracts);
    }

    batchLock.endRegister();
    return result;
  }


  /**
   * The bid/ask counterpart of findContractMap: it skips perpetual contracts, serves held bid/ask
   * data sets through wrapBidAskSink, and answers the rest from a TOP_BID_ASK snapshot into
   * createBidAskSink.
   */
  @Override
  public HashMap findPendingContracts(ObjectListView contracts)
  {
    batchLock.register();

    if(debugEnabled)
    {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]").append("INS-CVS-DS:@").
         append(BidAskMode.TOP_BID_ASK).append(" snapshoting: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) sb.append(", ");
        sb.append(contracts.get(i));
      }
      ConsoleLogger.println(sb.toString());
      StringBuilderPool.recycle(sb);
    }
    HashMap result = new HashMap(contracts.size());

    try
    {
      ObjectList currentContracts = null;
      synchronized(stateMonitor)
      {
        for(int i = 0; i < contracts.size(); i++)
        {
          Contract next = (Contract)contracts.get(i);
          if(next.isPerpetual() || !isRegistrable(next))
          {
            continue;
          }
          AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(next);
          if (datapair==null || datapair.getBidAskCount()==0)
          {
            if (currentContracts==null) currentContracts=new ObjectList(contracts.size());
            currentContracts.add(next);
            continue;
          }
          result.put(next, wrapBidAskSink(datapair.getDataSet()));
        }
      }
      if (currentContracts!=null)
      {
        ObjectList snapshot=snapshotFromServer(currentContracts.getView(),BidAskMode.TOP_BID_ASK);
        if(snapshot != null)
        {
          for (int m=0;m<snapshot.size();m++)
          {
            XmlNode node = (XmlNode)snapshot.get(m);
            String symbol = node.getAttribute("I");
            if (symbol==null) continue;
            Contract contract = lookupSymbol(symbol);
            if (contract==null) continue;
            AbstractQuoteDataSet dataset = createBidAskSink(contract);
            dataset.loadQuote(node);
            result.put(contract, dataset);
          }
          snapshot.release();
        }
        currentContracts.release();
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - snapshot bid/ask for: " + contracts);
    }

    batchLock.endRegister();
    return result;
  }

  /**
   * Gives back one trade reference per contract through unregisterInternal at NO_BID_ASK, after
   * the same lazy filtering as findContracts.
   */
  @Override
  public void storeContract(ObjectListView contracts)
  {
    try
    {
      ObjectList filtered = null;
      for(int i = 0; i < contracts.size(); i++)
      {
        Contract next = (Contract)contracts.get(i);
        if(!isRegistrable(next))
        {
          if(filtered == null)
          {
            filtered = new ObjectList(contracts.size() - i);
            for(int j = 0; j < i; j++)
            {
              filtered.add((Contract)contracts.get(j));
            }
          }
          continue;
        }
        if(filtered !=null) filtered.add(next);
      }
      if(filtered != null)
      {
        contracts = filtered.getView();
      }

      unregisterInternal(contracts,BidAskMode.NO_BID_ASK);

      if(filtered != null)
      {
        filtered.release();
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - unregister trades for: "
      + contracts);
    }
  }

  /**
   * Gives back one bid/ask reference, and its trade reference, per contract. Contracts without a
   * pair or with a bid/ask count of zero are filtered out first; for example, [A,B] where B has
   * bid/ask count 0 becomes [A].
   */
  @Override
  public void removeContract(ObjectListView contracts)
  {
    try
    {
      ObjectList filtered = null;
      for(int i = 0; i < contracts.size(); i++)
      {
        Contract next = (Contract)contracts.get(i);
        if(!isRegistrable(next))
          continue;

        AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(next);
        if (datapair==null || datapair.getBidAskCount()==0)
        {
          if(filtered == null)
          {
            filtered = new ObjectList(contracts.size() - i);
            for(int j = 0; j < i; j++)
            {
              filtered.add((Contract)contracts.get(j));
            }
          }
          continue;
        }
        if(filtered!=null) filtered.add(next);
      }
      if(filtered != null)
      {
        contracts = filtered.getView();
      }

      unregisterInternal(contracts,BidAskMode.TOP_BID_ASK);

      if(filtered != null)
      {
        filtered.release();
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - unregister bids/asks for: " + contracts);
    }
  }

  /**
   * Under stateMonitor it lowers the counts and picks an outcome for each contract. If the trade
   * count reaches zero, the subscription is removed entirely. If only the bid/ask count reaches
   * zero, it is downgraded to NO_BID_ASK. Otherwise nothing changes on the server. The server is
   * told afterwards, without the lock. Contracts tracked by another thread are waited on, then
   * handled by the same rules.
   */
  private void unregisterInternal(ObjectListView contracts, BidAskMode mode)
  {
    batchLock.unregister();

    if(debugEnabled)
    {
      StringBuilder sb = StringBuilderPool.borrow();
      sb.append("[........]").append("INS-CVS-DS:@").append(mode).
         append(" unregistering: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) sb.append(", ");
        sb.append(contracts.get(i));
      }
      ConsoleLogger.println(sb.toString());
      StringBuilderPool.recycle(sb);
    }

    try
    {
      ObjectList fullUnregistration = null;
      ObjectList partialUnregistration = null;
      ObjectList syncUnregister = null;

      ObjectList syncUnregisterRequest = null;
      synchronized(stateMonitor)
      {
        for (int i=0;i<contracts.size();i++)
        {
          Contract contract = (Contract)contracts.get(i);
          if (contract==null) continue;
          // Contracts where isOwnedByCurrentThread is true are only traced below and then dropped;
          // their counts stay unchanged.
          if(activeRegistry.isOwnedByCurrentThread(contract))
          {
            if(syncUnregisterRequest == null)
              syncUnregisterRequest = new ObjectList(contracts.size() - i);
            syncUnregisterRequest.add(contract);
            continue;
          }
          // Contracts tracked elsewhere are set aside until that thread's server call is finished.
          if(activeRegistry.isTracked(contract))
          {
            if (syncUnregister ==null) syncUnregister =new ObjectList(contracts.size() - i);
            syncUnregister.add(contract);
            continue;
          }
          AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
          if (datapair==null) continue;
          // Example: with trade=2 and bid/ask=1, removeContract leaves 1 and 0, so the contract is
          // downgraded. A later storeContract leaves trade at 0, so it is removed entirely.
          datapair.decrementTradeCount();
          if (mode==BidAskMode.TOP_BID_ASK)
          {
            datapair.decrementBidAskCount();
          }
          if (mode==BidAskMode.TOP_BID_ASK && datapair.getBidAskCount()==0)
          {
            if (datapair.getTradeCount()==0)
            {
              if (fullUnregistration==null) fullUnregistration=new ObjectList(contracts.size()-i);
              fullUnregistration.add(contract);
            } else
            {
              if (partialUnregistration==null) partialUnregistration = new ObjectList(contracts.size()-i);
              partialUnregistration.add(contract);
            }
          }
          if (mode==BidAskMode.NO_BID_ASK && datapair.getTradeCount()==0)
          {
            if (fullUnregistration==null) fullUnregistration=new ObjectList(contracts.size()-i);
            fullUnregistration.add(contract);
          }
        }
        // Fully removed pairs leave subscriptions while still under the lock, so a concurrent
        // registerInternal finds no pair and registers afresh; symbolIndex keeps the symbol, and
        // processUpdate then drops updates for it.
        if (fullUnregistration!=null)
        {
          for (int i=0;i<fullUnregistration.size();i++)
          {
            Contract instrument = (Contract)fullUnregistration.get(i);
            AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.remove(instrument);
            if (datapair!=null) datapair.release();
          }
        }
        // untrack runs here under the lock for both groups, and track runs after each server call
        // below.
        if (fullUnregistration!=null)
        {
          for (int i=0;i<fullUnregistration.size();i++)
          {
            Contract instrument = (Contract)fullUnregistration.get(i);
            activeRegistry.untrack(instrument);
          }
        }
        if (partialUnregistration!=null)
        {
          for (int i=0;i<partialUnregistration.size();i++)
          {
            Contract instrument = (Contract)partialUnregistration.get(i);
            activeRegistry.untrack(instrument);
          }
        }
      }


      if(syncUnregisterRequest != null)
      {
        if(debugEnabled)
        {
          StringBuilder sb = StringBuilderPool.borrow();
          sb.append("[........]").append("INS-CVS-DS:@").append(mode).
             append(" unregistering calls in the same thread: ");
          for(int i = 0; i < syncUnregisterRequest.size(); i++)
          {
            if(i>0) sb.append(", ");
            sb.append(syncUnregisterRequest.get(i));
          }
          ConsoleLogger.println(sb.toString());
          StringBuilderPool.recycle(sb);
        }

        syncUnregisterRequest.release();
      }

      if (fullUnregistration!=null)
      {
        // Server calls are made only after the lock is released.
        unregisterFromServer(fullUnregistration.getView(),mode);
        for (int i=0;i<fullUnregistration.size();i++)
        {
          Contract instrument = (Contract)fullUnregistration.get(i);
          activeRegistry.track(instrument);
        }
        fullUnregistration.release();
      }

      if (partialUnregistration!=null)
      {
        // switchLevelOnServer always returns a list, so its reply, unused for a downgrade, is
        // released at once.
        switchLevelOnServer(partialUnregistration.getView(),BidAskMode.NO_BID_ASK).release();
        for (int i=0;i<partialUnregistration.size();i++)
        {
          Contract instrument = (Contract)partialUnregistration.get(i);
          activeRegistry.track(instrument);
        }
        partialUnregistration.release();
      }


      if (syncUnregister !=null) // Did we unregister contracts from a different threads?
      {
        // Same 10 ms polling as in registerInternal, here on isTracked; an exception from sleep
        // ends the wait.
        for (;;) {
          try
          {
            Thread.sleep(10);
          } catch(Throwable t)
          {
            break;
          }
          boolean still_pending=false;
          for (int i = 0; i< syncUnregister.size(); i++)
          {
            Contract contract=(Contract) syncUnregister.get(i);
            if(activeRegistry.isTracked(contract))
            {
              still_pending=true;
              break;
            }
          }
          if (!still_pending) break;
        }

        // The lists from the first pass were already released, so both variables are reset and
        // reused for the contracts that were waited on.
        fullUnregistration=null;
        partialUnregistration=null;
        synchronized(stateMonitor)
        {
          // The counts for these contracts are lowered only now, after the other thread finished,
          // using the same full and partial rules as the first pass.
          for (int i = 0; i< syncUnregister.size(); i++)
          {
            Contract contract=(Contract) syncUnregister.get(i);
            if (contract==null) continue;
            AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
            if (datapair==null) continue;
            datapair.decrementTradeCount();
            if (mode==BidAskMode.TOP_BID_ASK) datapair.decrementBidAskCount();
            if (mode==BidAskMode.TOP_BID_ASK && datapair.getBidAskCount()==0)
            {
              if (datapair.getTradeCount()==0)
              {
                if (fullUnregistration==null) fullUnregistration = new ObjectList(contracts.size()-i);
                fullUnregistration.add(contract);
              } else
              {
                if (partialUnregistration==null) partialUnregistration = new ObjectList(contracts.size()-i);
                partialUnregistration.add(contract);
              }
            }
            if (mode==BidAskMode.NO_BID_ASK && datapair.getTradeCount()==0)
            {
              if (fullUnregistration==null) fullUnregistration = new ObjectList(contracts.size()-i);
              fullUnregistration.add(contract);

            }
          }
          if (fullUnregistration!=null)
          {
            for (int i=0;i<fullUnregistration.size();i++)
            {
              Contract instrument = (Contract)fullUnregistration.get(i);
              AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.remove(instrument);
              if (datapair!=null) datapair.release();
            }
          }
          if (fullUnregistration!=null)
          {
            for (int i=0;i<fullUnregistration.size();i++)
            {
              Contract instrument = (Contract)fullUnregistration.get(i);
              activeRegistry.untrack(instrument);
            }
          }
          if (partialUnregistration!=null)
          {
            for (int i=0;i<partialUnregistration.size();i++)
            {
              Contract instrument = (Contract)partialUnregistration.get(i);
              activeRegistry.untrack(instrument);
            }
          }
        }

        if (fullUnregistration!=null)
        {
          unregisterFromServer(fullUnregistration.getView(),mode);
          for (int i=0;i<fullUnregistration.size();i++)
          {
            Contract instrument = (Contract)fullUnregistration.get(i);
            activeRegistry.track(instrument);
          }
          fullUnregistration.release();
        }

        if (partialUnregistration!=null)
        {
          switchLevelOnServer(partialUnregistration.getView(),BidAskMode.NO_BID_ASK).release();
          for (int i=0;i<partialUnregistration.size();i++)
          {
            Contract instrument = (Contract)partialUnregistration.get(i);
            activeRegistry.track(instrument);
          }
          partialUnregistration.release();
        }

        syncUnregister.release();
      }

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - unregister for: " + contracts);
    }
    batchLock.endUnregister();
  }

//----------------------------------------------------------------------
// Low Level Registration API
//----------------------------------------------------------------------

  private ObjectList registerWithServer(ObjectListView contracts, BidAskMode mode)
  {
    // Sends one 'added' request per batch. Each entry is a Q node with the symbol key, the mode's
    // ordinal as level, and an overwrite attribute chosen by ContractValidator. Reply children
    // that pass isUpdateEvent are collected in order. The returned list is never null and is
    // released by the caller.
    ObjectList result_list = new ObjectList(contracts.size());

    // An empty input returns at once; otherwise the do-while would still send one empty request.
    if (contracts.size()==0) return result_list;

    if(debugEnabled)
    {
      ConsoleLogger.print("[.........]" + "INS-CVS-DS:@" + mode + " registering to server: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i > 0) ConsoleLogger.print(", ");
        ConsoleLogger.print(contracts.get(i));
      }
      ConsoleLogger.flushLog();
    }

    try
    {
      // batching support
      ContractValidator entlmts = ContractValidator.getInstance();
      // Example: 650 contracts go out as [0,300), [300,600) and [600,650). An exception in any
      // batch ends the loop, and the replies from earlier batches are still returned.
      int bsize=300;
      int offs=0;

      do
      {
        int from=offs;
        int to = Math.min(offs+bsize,contracts.size());

        XmlNode removed = new XmlNode("added");
        for (int m=from;m<to;m++)
        {
          Contract next = (Contract)contracts.get(m);
          if (next==null) continue;

          XmlNode request=new XmlNode("Q");
          request.setAttribute("I",symbolKey(next));
          request.setAttribute("level",String.valueOf(mode.ordinal()));
          // isContractAllowed is checked first; if neither check holds, the entry has no overwrite
          // attribute.
          if(entlmts.isContractAllowed(next))
            request.setAttribute("overwrite","delayed");
          else if(entlmts.isExchangeValidated(next))
            request.setAttribute("overwrite","realtime");
          removed.addChild(request);
        }

        ConnectableQuoteSource server = getSession();
        // parseQuote turns the request node into the session's form, and the reply replaces the
        // local variable; a null or invalid reply adds nothing for that batch.
        removed = server.requestQuote(server.getName(),
            server.parseQuote(removed));

        if(removed != null)
        {
        if(server.isQuoteValid(removed))
        {
          Vector updates = removed.getChildren();
          if (updates!= null)
          {
            for (int j = 0; j < updates.size(); j++)
            {
              XmlNode next = (XmlNode)updates.elementAt(j);
              if(isUpdateEvent(next))
                result_list.add(next);
            }
          }
        }
        }
        offs+=bsize;
      } while(offs<contracts.size());
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - register to server: " + contracts);
    }
    return result_list;
  }

  private ObjectList snapshotFromServer(ObjectListView contracts, BidAskMode mode)
  {
    // Same batching, attributes and reply filtering as registerWithServer, but the request root is
    // 'snapshot'; no counts or maps are touched here.
    ObjectList result_list = new ObjectList(contracts.size());
    if (contracts.size()==0) return result_list;

    if(debugEnabled)
    {
      ConsoleLogger.print("[.........]" + "INS-CVS-DS:@" + mode + " snapshoting from server: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) ConsoleLogger.print(", ");
        ConsoleLogger.print(contracts.get(i));
      }
      ConsoleLogger.flushLog();
    }

    try
    {
      // batching support
      ContractValidator entlmts = ContractValidator.getInstance();
      int bsize = 300;
      int offs=0;

      do
      {
        int from=offs;
        int to=Math.min(offs+bsize,contracts.size());
        XmlNode snapshot = new XmlNode("snapshot");
        for (int m=from;m<to;m++)
        {
          Contract next = (Contract)contracts.get(m);
          if (next==null) continue;

          XmlNode request=new XmlNode("Q");
          request.setAttribute("I",symbolKey(next));
          request.setAttribute("level",String.valueOf(mode.ordinal()));
          if(entlmts.isContractAllowed(next))
            request.setAttribute("overwrite","delayed");
          else if(entlmts.isExchangeValidated(next))
            request.setAttribute("overwrite","realtime");
          snapshot.addChild(request);
        }

        ConnectableQuoteSource server = getSession();
        snapshot = server.requestQuote(server.getName(),
            server.parseQuote(snapshot));

        if(snapshot != null)
        {
        if(server.isQuoteValid(snapshot))
        {
          Vector updates = snapshot.getChildren();
          if (updates!= null)
          {
            for (int j=0;j<updates.size();j++)
            {
              XmlNode next = (XmlNode)updates.elementAt(j);
              if(isUpdateEvent(next))
                result_list.add(next);
            }
          }
        }
        }
        offs+=bsize;
      } while(offs<contracts.size());

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - snapshot from server: " +
           contracts);
    }
    return result_list;
  }

  private void unregisterFromServer(ObjectListView contracts, BidAskMode mode)
  {
    // Sends 'removed' requests in batches of 300 carrying only the symbol key, with no level or
    // overwrite, and ignores the reply.
    if(debugEnabled)
    {
      ConsoleLogger.print("[.........]" + "INS-CVS-DS:@" + mode + " unregistering from server: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) ConsoleLogger.print(", ");
        ConsoleLogger.print(contracts.get(i));
      }
      ConsoleLogger.flushLog();
    }

    try
    {
      // batching support
      int bsize = 300;
      int offs=0;

      do {
      int from = offs;
      int to=Math.min(offs+bsize,contracts.size());

      XmlNode removed = new XmlNode("removed");
      for (int m=from;m<to;m++)
      {
        Contract next = (Contract)contracts.get(m);
        if (next==null) continue;

        XmlNode request = new XmlNode("Q");
        request.setAttribute("I",symbolKey(next));
        removed.addChild(request);
      }

      ConnectableQuoteSource server = getSession();
      server.requestQuote(server.getName(),server.parseQuote(removed));

      offs+=bsize;
      } while (offs<contracts.size());

    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - unregister from server: " +
           contracts);
    }
  }

  private ObjectList switchLevelOnServer(ObjectListView contracts, BidAskMode mode)
  {
    // Same batching and filtering as registerWithServer with root 'set_level'; callers pass
    // TOP_BID_ASK to add the bid/ask level and NO_BID_ASK to drop it.
    ObjectList result_list = new ObjectList(contracts.size());

    if (contracts.size() == 0) return result_list;

    if(debugEnabled)
    {
      ConsoleLogger.print("[.........]" + "INS-CVS-DS:@" + mode + " reset level to server: ");
      for(int i = 0; i < contracts.size(); i++)
      {
        if(i>0) ConsoleLogger.print(", ");
        ConsoleLogger.print(contracts.get(i));
      }
      ConsoleLogger.flushLog();
    }

    try
    {
      // batching support
      ContractValidator entlmts = ContractValidator.getInstance();
      int bsize=300;
      int offs=0;

      do
      {
        int from=offs;
        int to = Math.min(offs+bsize,contracts.size());

        XmlNode removed = new XmlNode("set_level");
        for (int m=from;m<to;m++)
        {
          Contract next = (Contract)contracts.get(m);
          if (next==null) continue;

          XmlNode request=new XmlNode("Q");
          request.setAttribute("I",symbolKey(next));
          request.setAttribute("level",String.valueOf(mode.ordinal()));
          if(entlmts.isContractAllowed(next))
            request.setAttribute("overwrite","delayed");
          else if(entlmts.isExchangeValidated(next))
            request.setAttribute("overwrite","realtime");
          removed.addChild(request);
        }

        ConnectableQuoteSource server = getSession();
        removed = server.requestQuote(server.getName(),
            server.parseQuote(removed));

        if(removed != null)
        {
        if(server.isQuoteValid(removed))
        {
          Vector updates = removed.getChildren();
          if (updates!= null)
          {
            for (int j = 0; j < updates.size(); j++)
            {
              XmlNode next = (XmlNode)updates.elementAt(j);
              if(isUpdateEvent(next))
                result_list.add(next);
            }
          }
        }
        }
        offs+=bsize;
      } while(offs<contracts.size());
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - switch level to server: " +
           contracts);
    }
    return result_list;
  }



//----------------------------------------------------------------------
// Reload/Synch API
//----------------------------------------------------------------------

  public void reload(TimedFlag timeout)
  {
    // Bid/ask holders are re-registered first, then trade-only ones, inside the reload bracket;
    // endReload runs even after a reported failure.
    batchLock.reload();
    try
    {
      reloadLevel(BidAskMode.TOP_BID_ASK,timeout);
      reloadLevel(BidAskMode.NO_BID_ASK,timeout);
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - reload");
    }
    batchLock.endReload();
  }

  public void synch(final Completable source)
  {
    batchLock.reload();
    try
    {
      // Same as reload, except the stop condition is built from source by TimedStatusCheck.
      TimedStatusCheck timeout = new TimedStatusCheck(source);
      reloadLevel(BidAskMode.TOP_BID_ASK,timeout);
      reloadLevel(BidAskMode.NO_BID_ASK,timeout);
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - synch");
    }
    batchLock.endReload();
  }

  /**
   * The two modes split subscriptions with no overlap: TOP_BID_ASK takes pairs with a positive
   * bid/ask count and NO_BID_ASK takes those with zero, so each contract is re-registered once at
   * its highest level. Counts are not changed by a reload.
   */
  private void reloadLevel(BidAskMode mode, TimedFlag timeout)
  {
    try
    {
      ObjectList refresh = null;
      synchronized(stateMonitor)
      {
        // A non-null timeout reporting isEnabled means stop; it is checked before and after the
        // scan and again for each reply.
        if(timeout != null && timeout.isEnabled())
        {
          return;
        }

        refresh = new ObjectList(subscriptions.size());
        Iterator itr = subscriptions.entrySet().iterator();
        while(itr.hasNext())
        {
          Map.Entry entry = (Map.Entry)itr.next();
          Contract contract = (Contract)entry.getKey();
          AbstractDataSetPair datapair = (AbstractDataSetPair)entry.getValue();

          if (mode ==BidAskMode.TOP_BID_ASK && datapair.getBidAskCount()>0)
          {
            refresh.add(contract);
          } else {
            if (mode ==BidAskMode.NO_BID_ASK &&
              datapair.getBidAskCount()==0) refresh.add(contract);
          }
        }

        if(timeout != null && timeout.isEnabled())
        {
          return;
        }
      }

      if (refresh.size()>0)
      {
      // registerWithServer is called without the lock, and the refresh list is released right
      // after.
      ObjectList replyList=registerWithServer(refresh.getView(),mode);
      refresh.release();
      synchronized(stateMonitor)
      {
        for (int m=0;m<replyList.size();m++)
        {
          XmlNode next = (XmlNode)replyList.get(m);
          String symbol = next.getAttribute("I");
          if (symbol==null) continue;

          Contract contract = (Contract)symbolIndex.get(symbol);
          if (contract==null) continue;
          AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
          if (datapair==null) continue;

          if(timeout != null && timeout.isEnabled())
          {
            return;
          }

          // queue the reply as an initial snapshot update
          next.setAttribute("INIT","T");
          // Pushed straight onto updateQueue rather than through enqueueUpdate, so fallbackRelay
          // does not apply here.
          updateQueue.push(next);
        }
        replyList.release();
      }
      }
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - reload the level: " + mode);
    }
  }

  /**
   * Decides whether a server symbol belongs to this feed; it gates both isUpdateEvent and
   * isSymbolAvailable.
   */
  abstract boolean isSupportedSymbol(String symbol);

//----------------------------------------------------------------------
// Receiver API
//----------------------------------------------------------------------

  public boolean isUpdateEvent(XmlNode update)
  {
    String msgtype = update.getCode();
    if (!msgtype.equals("Q") && !msgtype.equals("E") &&
        !msgtype.equals("I") && !msgtype.equals("R")) return false;

    String symbol = update.getAttribute("I");
    if(symbol == null)
    {
      return false;
    }
    if(isSupportedSymbol(symbol)) return true;
    return false;
  }

  public void enqueueUpdate(XmlNode update)
  {
    if(fallbackRelay != null)
    {
      return;
    }

    updateQueue.push(update);
  }

  /**
   * Applies one update by message type. Q with INIT=T reseeds both quote and data set, and a plain
   * Q updates both. I, E and R change only the quote. Updates for unknown symbols or contracts
   * without a pair are dropped, except for tagged contracts.
   */
  void processUpdate(XmlNode update)
  {
    try
    {
      String symbol = update.getAttribute("I");
      if(symbol == null) return;

      // These first lookups run without stateMonitor; each single Hashtable get is synchronized on
      // its own.
      Contract contract = (Contract)symbolIndex.get(symbol);
      if(contract == null) return;

      AbstractDataSetPair datapair = (AbstractDataSetPair)subscriptions.get(contract);
      if(datapair == null)
      {
        // Checked again under the lock. A tagged contract has registration in flight, so the
        // update goes to deferredUpdates, which registerInternal drains after storing the pair.
        // The second get catches a pair stored in the meantime.
        synchronized(stateMonitor)
        {
          if (pendingRegistry.isTagged(contract))
          {
            deferredUpdates.addPending(contract,update);
            return;
          }
          datapair=(AbstractDataSetPair) subscriptions.get(contract);
          if (datapair==null) return;
        }
      }


      String msgtype = update.getCode();
      if (msgtype.equals("Q"))
      {
        String init = update.getAttribute("INIT");
        if(init != null && init.equals("T"))
        {
          datapair.getQuotes().initFromSnapshot(update);
          datapair.getDataSet().loadQuote(update);
        } else
        {
          datapair.getQuotes().applyUpdate(update);
          datapair.getDataSet().updateQuote(update);
        }
      } else if (msgtype.equals("I"))
      {
        datapair.getQuotes().updateQuote(update);
      } else if (msgtype.equals("E"))
      {
        datapair.getQuotes().updateFromOriginal(update);
      } else if (msgtype.equals("R"))
      {
        datapair.getQuotes().applyDiff(update);
      }
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - update received");
    }
  }

  /**
   * Every server call in this class goes through the ServerAPI instance; isConnected tests it for
   * null.
   */
  private ConnectableQuoteSource getSession()
  {
    return ServerAPI.getInstance();
  }

//----------------------------------------------------------------------
// Management API
//----------------------------------------------------------------------

  public void clear()
  {
    // Stops updateQueue first, then releases every pair and empties both maps under the lock;
    // pendingRegistry.disable() sits outside the try block, so it runs even if a step failed.
    try
    {
      updateQueue.stop();
      synchronized(stateMonitor)
      {
      Iterator itr = subscriptions.entrySet().iterator();
      while(itr.hasNext())
      {
        Map.Entry entry = (Map.Entry)itr.next();
        AbstractDataSetPair datapair = (AbstractDataSetPair)entry.getValue();
        datapair.release();
      }
      subscriptions.clear();
      symbolIndex.clear();
      }
      if (pendingSymbols!=null)
      {
        pendingSymbols.release();
        pendingSymbols=null;
      }
    } catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "INS[" + config + "] - clear");
    }
    pendingRegistry.disable();
  }

  public void init()
  {
    try
    {
      // clear runs first, so a restart begins with empty maps; pendingRegistry is enabled even if
      // starting the queue threw.
      clear();
      updateQueue.start();
    } catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(), "INS[" + config + "] - init");
    }
    pendingRegistry.enable();
  }

//----------------------------------------------------------------------
// Queue API
//----------------------------------------------------------------------

  public void pauseQueue()
  {
    try
    {
      // Delegates to updateQueue.skipUpdates; failures are reported, not thrown.
      updateQueue.skipUpdates();
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "] - skip");
    }
  }

  public void dumpQueue()
  {
    try
    {
      String dir = LogManager2.getInstance().getCurrentDirectory();
      // Example: insName "Abc" gives ins_abc_updates_buffer.que in the current log directory;
      // toLowerCase uses the default locale.
      String fileName = dir + File.separator +
        "ins_" + insName.toLowerCase() +
        "_updates_buffer.que";
      File f = new File(fileName);
      updateQueue.dumpQueue(f);
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "]- dump queue to file");
    }
  }


//----------------------------------------------------------------------
// Access API
//----------------------------------------------------------------------

  public boolean isSymbolAvailable(Contract contract)
  {
    // Checks the contract's symbolKey with isSupportedSymbol; any exception is reported and yields
    // false.
    boolean result = false;
    try {
      result = isSupportedSymbol(symbolKey(contract));
    } catch(Throwable e)
    {
      ErrorReporter.report(e, getClass(), "INS[" + config + "]- is available: " + contract);
    }
    return result;
  }

  abstract boolean isSupportedType(Security security);

  abstract Contract lookupSymbol(String code);

  abstract String symbolKey(Contract instrument);

  /**
   * Builds a new pair for registerInternal; the caller seeds it from the snapshot and sets its
   * counts.
   */
  abstract AbstractDataSetPair createSubscription(Contract contract);

  /**
   * Fresh trade sink for findContractMap's snapshot-only answers; it never enters subscriptions.
   */
  abstract AbstractQuote createTradeSink(Contract contract);

  /**
   * Fresh bid/ask sink for findPendingContracts' snapshot-only answers; it never enters
   * subscriptions.
   */
  abstract AbstractQuoteDataSet createBidAskSink(Contract contract);

  /**
   * Wraps the shared quote of a live subscription when findContractMap answers from memory.
   */
  abstract AbstractQuote wrapTradeSink(AbstractQuote sink);

  /**
   * Wraps the shared data set of a live subscription when findPendingContracts answers from
   * memory.
   */
  abstract AbstractQuoteDataSet wrapBidAskSink(AbstractQuoteDataSet sink);


}
