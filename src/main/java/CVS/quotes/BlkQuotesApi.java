/*
 * Keeps a reference-counted cache of quote objects keyed by wrapped contract and attaches trade
 * and bid/ask feeds to them, either as live subscriptions or as one-off snapshots. Registration
 * reuses cached quotes or contracts still waiting in the deferred unregister queue. New quotes are
 * built through per-source routing and the SERVER settings store, and contracts in progress are
 * tagged so a concurrent registration of the same contract waits instead of duplicating the work.
 * Perpetual contracts are resolved to an actual contract and served through a proxy whose counts
 * move together with the ones added to the actual quote. Unregistration is queued and later lowers
 * counts, releases quotes that reach zero and returns their feeds by the same routing, with the
 * sourced and unsourced sets remembering how each feed was resolved so it can be undone the same
 * way.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.ContractUtil;
import CVS.contract.WrappedContract;
import CVS.A.unregister.UnregisterTask;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Lifecycle hooks are overrides of the base event source: doOpen enables registration, while
 * doStart disables tagging and drops all cached state.
 */
public class BlkQuotesApi extends EventSourceBase
{
	/**
	 * Contract-to-quote cache; values are OptionSource for regular contracts and OptionSourceProxy
	 * for perpetuals, each carrying per-level reference counts. Most mutations happen while
	 * holding lock.
	 */
	private OrderedMap quotes;
	/**
	 * Serves as the SettingsStore for the SERVER source (see getProvider) and buffers the update
	 * messages passed to subscribe.
	 */
	private SubscriptionManager2 subscriptionHub;
	/**
	 * Routing settings read by OrderRouter.routeOrder; setDataSourceSettings overwrites this
	 * instance in place with copyFrom rather than replacing the reference.
	 */
	private DataSourceSettings dataSource;
	
	/**
	 * Monitor guarding the quote cache and the tag checks in pendingTracker; server and
	 * settings-store calls are mostly made outside it.
	 */
	private Object lock;
	
	/**
	 * Read once at construction; it gates all console tracing in this class.
	 */
	private boolean debugEnabled = CVSApplication.isGuiMode();
		
	/**
	 * Contracts whose trade feed was resolved to SERVER through an accepted-status source;
	 * clearTradeSource removes each entry and then releases the feed through SERVER.
	 */
	private Set tradesSourced;
	/**
	 * Bid/ask counterpart of tradesSourced, consumed by clearBidAskSource.
	 */
	private Set bidAskSourced;
	/**
	 * Contracts for which per-contract trade routing found no source at registration;
	 * clearTradeSource removes them without releasing anything.
	 */
	private Set tradesUnsourced;
	/**
	 * Bid/ask counterpart of tradesUnsourced, consumed by clearBidAskSource.
	 */
	private Set bidAskUnsourced;
	
	/**
	 * Brackets batches: register/endRegister around registrations and snapshots, reload/endReload
	 * around source and perpetual reloads; it is also handed to the unregister task.
	 */
	private RegistrationGate batchGuard;
		
	/**
	 * True between doOpen and doStart or release; the register, snapshot, subscribe and reload
	 * entry points return early when false.
	 */
	private boolean started2;		
		
	// listeners for streaming levels
	private ObjectList listeners2;
		
	/**
	 * Queue of deferred unregistrations; when run it calls unregisterCommodityQuotes, and
	 * registerContracts takes contracts back out of it.
	 */
	private UnregisterTask registrar;
	
	/**
	 * Marks contracts whose registration is in progress, telling apart tags set by the calling
	 * thread from tags set by other threads.
	 */
	private ThreadTagRegistry pendingTracker;
	
	BlkQuotesApi()	
	{
		super("BLKQuotesAPI");
				
		lock = new Object();
		
		quotes = new OrderedMap(); 
		subscriptionHub = new SubscriptionManager2();
		dataSource = new DataSourceSettings();
				
		tradesSourced = Collections.synchronizedSet(new HashSet());
		bidAskSourced = Collections.synchronizedSet(new HashSet());
		tradesUnsourced = Collections.synchronizedSet(new HashSet());
		bidAskUnsourced = Collections.synchronizedSet(new HashSet());
		
		batchGuard = new RegistrationGate();
		
		// Unregistration is deferred: contracts queued here reach unregisterCommodityQuotes only
		// when the task runs.
		registrar = new UnregisterTask(batchGuard, this::unregisterCommodityQuotes);
		pendingTracker = new ThreadTagRegistry();
		
		listeners2 = new ObjectList(1);
	}
	
	@Override
	protected void release()
	{
		// Makes a second release a no-op.
		if(isReleased2()) return;

		// Cleared first so entry points that check started2 stop accepting work while resources
		// are torn down.
		started2 = false;
		
		// false means queued unregistrations are dropped rather than run; every cached quote is
		// still released.
		resetState(false);
		
		this.listeners2.release();
				
		this.pendingTracker.release();
		// The unregister task is cancelled before the gate it shares is released.
		this.registrar.cancelSafely();
		this.batchGuard.release();
		this.dataSource.release();
		this.subscriptionHub.release();
		this.quotes.release();
		super.release();		
	}
	
	/**
	 * Returns false for uncached contracts. A cached quote satisfies NO_BID_ASK at any level, but
	 * satisfies TOP_BID_ASK only when it currently runs at TOP_BID_ASK; for example a cached quote
	 * at NO_BID_ASK asked for TOP_BID_ASK yields false.
	 */
	public boolean isQuoteAtLevel(WrappedContract wrapped, BidAskMode level)
	{
		OptionSource optionSource = this.quotes.get(wrapped);
		if(optionSource == null) return false;
		if(level == BidAskMode.NO_BID_ASK) return true;
		if(optionSource.getLevel() == BidAskMode.TOP_BID_ASK) return true;
		return false;		
	}
	
	/**
	 * Registers contracts for streaming at the given level and returns their quotes keyed by
	 * contract. Returns an empty map when not started, and null when nothing was registered or an
	 * error was reported. Contracts still queued for unregistration at this level are reclaimed
	 * from the cache; all others go through registerQuotes.
	 */
	public OrderedMap registerContracts(ObjectListView contracts, BidAskMode level)
	{
		if(!started2) return new OrderedMap(0);
		
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.....]BLK:@");
			sb.append(level);
			sb.append(" registering contracts:");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());	
			StringBuilderPool.recycle(sb);
		}
		
		// endRegister below runs even when the body throws, because the catch block swallows every
		// Throwable.
		this.batchGuard.register();
		
		OrderedMap result = null;
		
		try
		{
			WrappedContract wrapped;
			OptionSource optionSource;
			
			OrderedMap knownQuotes = null;
			ObjectList unknownContracts = null;
								
			synchronized (lock)
			{
				for(int i = 0; i< contracts.size();i++ )	
				{
					wrapped = (WrappedContract)contracts.get(i);
					if(wrapped!=null)
					{
						// removeContract returns false when the contract is not waiting in the
						// unregister queue at this level; such contracts need a real registration.
						if(registrar.removeContract(wrapped,level)==false)
						{
							// Capacity contracts.size()-i is the most entries that can still be
							// added from this index on.
							if(unknownContracts == null) unknownContracts = new ObjectList(contracts.size()-i);
							unknownContracts.add(wrapped);							
							continue;
						}
						// The queued unregistration was withdrawn, so the cached quote is returned
						// with its existing counts and no reference is added.
						optionSource = this.quotes.get(wrapped);	
						if(optionSource!=null)
						{
							if(knownQuotes == null) knownQuotes = new OrderedMap(contracts.size()-i);
							knownQuotes.put(wrapped,optionSource);						
						}
						else
						{
							if(debugEnabled)
							{
								StringBuilder sb = StringBuilderPool.borrow();
								sb.append("[......]BLK:@");
								sb.append(level);
								sb.append(" no registered quote in hash while the contract was present in the unregister task: ");
								sb.append(wrapped);	
								ConsoleLogger.println(sb.toString());
								StringBuilderPool.recycle(sb);
							}
							// Queued but no longer cached: the contract is registered again from
							// scratch.
							if(unknownContracts == null) unknownContracts = new ObjectList(contracts.size()-i);
							unknownContracts.add(wrapped);
						}							
						if(debugEnabled)
						{
							StringBuilder sb = StringBuilderPool.borrow();
							sb.append("[......]BLK:@");
							sb.append(level);
							sb.append(" contract recovered: ");
							sb.append(wrapped);					
							ConsoleLogger.println(sb.toString());
							StringBuilderPool.recycle(sb);
						}							
					}
				}
			}

			// Fresh registrations run outside lock because they may wait on other threads and
			// contact the sources.
			if( unknownContracts != null )
			{
				result = registerQuotes(unknownContracts.getView(),level);
				unknownContracts.release();
			}
			if( knownQuotes != null )
			{
				// When both maps exist, reclaimed quotes are merged into the fresh result and
				// their map released; otherwise the reclaimed map itself becomes the result.
				if(result == null)
					result = knownQuotes;
				else
				{
					result.putAll(knownQuotes);
					knownQuotes.release();
				}
			}				
		}
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "register quotes");
		}
		
		this.batchGuard.endRegister();
		
		return result;
	}
	
	/**
	 * Splits contracts into perpetuals and regular ones, registers the regulars first and then the
	 * perpetuals, and merges both into one map. Null entries are skipped, and null is returned
	 * when nothing was registered.
	 */
	private OrderedMap registerQuotes(ObjectListView contracts, BidAskMode level)
	{
		OrderedMap result = null;
		
		try
		{			
			WrappedContract wrapped;

			ObjectList perpetuals = null;
			ObjectList regulars = null;
			for(int i = 0; i< contracts.size();i++ )	
			{
				wrapped = (WrappedContract)contracts.get(i);
				if(wrapped!=null)
				{
					if(isPerpetual(wrapped))
					{
						if(perpetuals == null) perpetuals = new ObjectList(contracts.size()-i);
						perpetuals.add(wrapped);							
					}
					else
					{
						if(regulars == null) regulars = new ObjectList(contracts.size()-i);
						regulars.add(wrapped);							
					}
				}
			}
			if(regulars != null)
			{
				result = registerRegularContracts(regulars.getView(),level);
				regulars.release();
			}
			if(perpetuals != null) 
			{				
				OrderedMap temp = registerPerpetuals(perpetuals.getView(), level);
				if(temp!=null)
				{
					if( result == null )
						result = temp;
					else
					{
						result.putAll(temp);
						temp.release();
					}
				}
				perpetuals.release();				
			}
		}
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "register quotes");
		}
		
		return result;
	}
	
	/**
	 * Registers each perpetual through its actual contract. The actual contracts are registered as
	 * regular quotes, then each perpetual gets a cached or new OptionSourceProxy over the actual
	 * quote, and a level reference is added to the proxy too. Perpetuals without a mapping or
	 * without a registered actual quote are left out; null is returned when there are no mappings
	 * at all.
	 */
	private OrderedMap registerPerpetuals(ObjectListView contracts, BidAskMode level)
	{
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[......]BLK:@");
			sb.append(level);
			sb.append(" registering perpetual contracts:");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		
		OrderedMap result = null;
		
		try
		{		
			// Maps each perpetual to its actual contract; null when no contract has a substitute.
			Hashtable subs = getSymbolOverrides(contracts);			
			if(subs != null)
			{
				// obtain actual contracts to be subscribed						
				WrappedContract wrapped;
				
				// Holds only the substitutes, so its size can end up below contracts.size().
				ObjectList actual = new ObjectList(contracts.size());				
				
				for(int i = 0; i< contracts.size();i++ )	
				{
					wrapped = (WrappedContract)contracts.get(i);
					if(wrapped!=null)
					{						
						WrappedContract wrapperSub = (WrappedContract)subs.get(wrapped);
						if(wrapperSub!=null)
						{							
							actual.add(wrapperSub);
							if(debugEnabled)
							{
								StringBuilder sb = StringBuilderPool.borrow();
								sb.append("[.......]BLK: ");
								sb.append(wrapped);
								sb.append(" <-> ");
								sb.append(wrapperSub);
								ConsoleLogger.println(sb.toString());	
								StringBuilderPool.recycle(sb);
							}
						}
					}
				}
				
				// register for actual contracts subscriptions
				OrderedMap actualquotes = registerRegularContracts(actual.getView(),level);
				
				// registerRegularContracts has already added one level reference per actual
				// contract; the proxy receives its own reference below, so both counts can be
				// lowered together on unregistration.
				if(actualquotes!=null)
				{
					OptionSource optionSource;
					OptionSource actualsource;
					WrappedContract wrapperSub;
					
					synchronized (lock)
					{
						for(int i = 0; i< contracts.size();i++ )	
						{
							wrapped = (WrappedContract)contracts.get(i);
							if(wrapped!=null)
							{			
								optionSource = this.quotes.get(wrapped);
								// An existing proxy is reused as is; only a missing one is built
								// around the actual quote.
								if(optionSource==null)
								{
									wrapperSub = (WrappedContract)subs.get(wrapped);
									if(wrapperSub!=null)
									{
										actualsource = actualquotes.get(wrapperSub);
										if( actualsource != null )
										{
											optionSource = new OptionSourceProxy(wrapped, actualsource);
											this.quotes.put(wrapped,optionSource);								
										}
										else // NOT Considered as a subscribed contract
										{
											continue;
										}
									}
									else // NOT Considered as a subscribed contract
									{
										continue;
									}
								}								
								// Reached for both reused and newly built proxies; skipped
								// contracts get no reference.
								optionSource.increaseLevelRef(level);
								if(result==null) result = new OrderedMap(contracts.size()-i);
								result.put(wrapped, optionSource);
							}
						}
					}
					actualquotes.release();
				}
				actual.release();
			
				// Trace marks the level just added with a plus sign; TD and BA are the proxy's
				// counts for NO_BID_ASK and TOP_BID_ASK.
				if(debugEnabled)
				{					
					OptionSource optionSource;
					
					for(int i = 0; i< contracts.size();i++ )	
					{
						wrapped = (WrappedContract)contracts.get(i);
						optionSource = result==null?null:result.get(wrapped);
						
						StringBuilder sb = StringBuilderPool.borrow();					
						sb.append("[.......]BLK: ");
						sb.append(wrapped);							
						if(optionSource!=null)
						{						
							sb.append(" (");
							if(level == BidAskMode.NO_BID_ASK) sb.append('+');
							sb.append("TD=");
							sb.append(optionSource.getLevelRef(BidAskMode.NO_BID_ASK));					
							sb.append(", ");
							if(level == BidAskMode.TOP_BID_ASK) sb.append('+');
							sb.append("BA=");
							sb.append(optionSource.getLevelRef(BidAskMode.TOP_BID_ASK));						
							sb.append(')');						
						}
						else
						{
							sb.append(" null");
						}
						ConsoleLogger.println(sb.toString());	
						StringBuilderPool.recycle(sb);								
					}				
				}	
			}
		}
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "register perpetual quotes");
		}
		
		return result;
	}
	
	/**
	 * Registers non-perpetual contracts at requestedLevel and returns their quotes. Under lock
	 * each contract is sorted as tagged by this thread, tagged by another thread, cached, or new.
	 * Cached and new contracts receive one level reference per occurrence. Cached quotes whose
	 * current level differs from their preferred level, and new contracts, are tagged before the
	 * lock is dropped so other threads wait for them.
	 */
	private OrderedMap registerRegularContracts(ObjectListView contracts, BidAskMode requestedLevel)
	{
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[......]BLK:@");
			sb.append(requestedLevel);
			sb.append(" registering regular contracts:");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
		
		OrderedMap result = null;					
		
		try
		{			
			WrappedContract wrapped;

			OrderedMap newQuotes = null;
			OrderedMap existingQuotes = null;
			ObjectList unregisteredContracts = null;
				
			ObjectList threadRegisteredContracts = null;
			ObjectList threadOtherContracts = null;			
			
			// locate already cached contracts, but not activated and those not cached
			OptionSource optionSource;			
			synchronized(lock)
			{
				for(int i = 0; i< contracts.size();i++ )	
				{
					wrapped = (WrappedContract)contracts.get(i);
					if(wrapped!=null)
					{						
						// A tag set by this same thread means a registration further up this call
						// stack is still in progress; waiting on it could not end, so these
						// contracts are served by a snapshot below.
						if(pendingTracker.isTaggedHere(wrapped))
						{
							if(threadRegisteredContracts == null) 
								threadRegisteredContracts = new ObjectList(contracts.size()-i);
							threadRegisteredContracts.add(wrapped);
						}
						else if(pendingTracker.isTagged(wrapped))
						{
							if(threadOtherContracts == null) 
								threadOtherContracts = new ObjectList(contracts.size()-i);
							threadOtherContracts.add(wrapped);
						}
						else
						{
							optionSource = this.quotes.get(wrapped);						
							if(optionSource != null)
							{			
								// The count is raised before getPreferredLevel is read; a quote
								// already running at that level is returned without any feed
								// change.
								optionSource.increaseLevelRef(requestedLevel);
								if( optionSource.getPreferredLevel()==optionSource.getLevel() )
								{
									if(newQuotes == null) newQuotes = new OrderedMap(contracts.size()-i);
									newQuotes.put(wrapped,optionSource);								
								}
								else
								{
									// Level mismatch: the quote must be moved to its preferred
									// level by resetQuoteLevels, so it is tagged like a new
									// contract.
									if(existingQuotes == null) existingQuotes = new OrderedMap(contracts.size()-i);
									existingQuotes.put(wrapped,optionSource);
								}
							}
							else
							{
								if(unregisteredContracts == null) unregisteredContracts = new ObjectList(contracts.size()-i);
								unregisteredContracts.add(wrapped);
							}						
						}
					}
				}
				
				// register tags
				if(unregisteredContracts != null)
				{
					// Tags are set inside the same lock that classified the contracts, so no other
					// thread can find these contracts both untagged and uncached in the meantime.
					for(int i=0;i<unregisteredContracts.size();i++)
					{
						wrapped = (WrappedContract)unregisteredContracts.get(i);
						pendingTracker.tag(wrapped);
					}
				}				
				if(existingQuotes != null)
				{
					KeyList keyList = existingQuotes.getKeys();
					for(int i=0;i<keyList.size();i++)
					{
						wrapped = keyList.getKey(i);
						pendingTracker.tag(wrapped);							
					}					
				}
			}
					
			// register new activation tokens, perform subscription and release tags			
			if(unregisteredContracts != null)
			{
				// Called outside lock; returns null when not started or when the list is empty.
				result = registerWithServer(unregisteredContracts.getView(),requestedLevel);
								
				// add new quotes and remove tags
				synchronized(lock)
				{	
					// New quotes enter the cache before their tags are removed, so a thread
					// waiting on the tags finds them when its poll ends.
					this.quotes.putAll(result);				

					for(int i=0;i<unregisteredContracts.size();i++)
					{
						wrapped = (WrappedContract)unregisteredContracts.get(i);
						QuoteModel q = result==null?null:(QuoteModel)result.get(wrapped);
						// One reference per list entry, so a contract listed twice ends with a
						// count of two.
						if(q!=null) q.increaseLevelRef(requestedLevel);
						pendingTracker.untag(wrapped);							
					}	
				}

				unregisteredContracts.release();
			}
			if(threadRegisteredContracts != null) // tagged by the current thread
			{
				if(debugEnabled)
				{
					StringBuilder sb = StringBuilderPool.borrow();
					sb.append("[......]BLK:@");
					sb.append(requestedLevel);
					sb.append(" registering calls in the same thread:");
					for(int i=0;i<threadRegisteredContracts.size();i++)
					{
						if(i>0) sb.append(", ");
						sb.append(threadRegisteredContracts.get(i));
					}
					ConsoleLogger.println(sb.toString());
					StringBuilderPool.recycle(sb);
				}
				
				try
				{
					// Snapshot quotes are neither cached nor counted, so nothing has to be
					// released for them later.
					OrderedMap temp = snapshotFromServer(threadRegisteredContracts.getView(), requestedLevel);
					
					if(result==null) result = new OrderedMap(threadRegisteredContracts.size());
					result.putAll(temp);					
				}
				catch (Throwable ioe)
				{
					ErrorReporter.report(ioe, this.getClass(), "BLK - register regular quotes - this thread set");
				}				
				
				// recovered contracts are not added to the subscription list, as they are snapshots
				threadRegisteredContracts.release();
			}
			if(existingQuotes != null)
			{
				KeyList keys = existingQuotes.getKeys();					
				ObjectList existing = new ObjectList(keys.size());
				for(int i=0;i<keys.size();i++) existing.add(existingQuotes.get(keys.getKey(i)));					
				// Moves the tagged cached quotes to their preferred level, attaching or returning
				// bid/ask feeds, before they are added to the result and untagged.
				resetQuoteLevels(existing.getView());
				existing.release();
								
				if(result == null) result = new OrderedMap(keys.size());	
				result.putAll(existingQuotes);
				
				// remove tags
				synchronized(lock)
				{
					for(int i=0;i<keys.size();i++)
					{
						wrapped = keys.getKey(i);
						pendingTracker.untag(wrapped);
					}
				}
				
				existingQuotes.release();				
			}
			// Runs after this thread has removed its own tags, so two threads waiting on each
			// other's contracts can both make progress.
			if(threadOtherContracts != null)// being subscribed by other request in another thread
			{
				// wait until the other thread has released its tags
				boolean pending;
				// Polls every 10 ms; the loop ends once no contract in the list is tagged, or at
				// once if the sleep is interrupted.
				do
				{
					int i;
					try
					{
						Thread.sleep(10L);
						// Reset before each scan so the loop stops only when a full pass finds no
						// tag.
						pending = false;
						i = 0;
					}
					catch (Throwable t)
					{
						break;
					}
					for(;i<threadOtherContracts.size();i++)
					{
						wrapped = (WrappedContract)threadOtherContracts.get(i);
						if(pendingTracker.isTagged(wrapped))
						{
							pending = true;
							break;
						}
					}
				}
				while(pending);
				
				OrderedMap otherQuotes = null;
				synchronized(lock)
				{
					// Contracts the other thread did not leave in the cache are left out of the
					// result.
					for(int i=0;i<threadOtherContracts.size();i++)
					{
						wrapped = (WrappedContract)threadOtherContracts.get(i);
						optionSource = this.quotes.get(wrapped);
						if(optionSource != null)
						{
							optionSource.increaseLevelRef(requestedLevel);
							if( optionSource.getPreferredLevel()==optionSource.getLevel() )
							{
								if(result == null) result = new OrderedMap(threadOtherContracts.size()-i);
								result.put(wrapped,optionSource);
							}
							else
							{
								// Mismatched quotes are tagged and level-reset here the same way
								// as this thread's cached quotes above.
								if(otherQuotes == null) otherQuotes = new OrderedMap(threadOtherContracts.size()-i);
								otherQuotes.put(wrapped,optionSource);
							}
						}
					}
					
					// register tags
					if(otherQuotes != null)
					{
						KeyList keyList = otherQuotes.getKeys();
						for(int i=0;i<keyList.size();i++)
						{
							wrapped = keyList.getKey(i);
							pendingTracker.tag(wrapped);
						}
					}
				}
				
				if(otherQuotes != null)
				{
					KeyList keys = otherQuotes.getKeys();
					ObjectList other = new ObjectList(keys.size());
					for(int i=0;i<keys.size();i++) other.add(otherQuotes.get(keys.getKey(i)));
					resetQuoteLevels(other.getView());
					other.release();
					
					if(result == null) result = new OrderedMap(keys.size());
					result.putAll(otherQuotes);
					
					// remove tags
					synchronized(lock)
					{
						for(int i=0;i<keys.size();i++)
						{
							wrapped = keys.getKey(i);
							pendingTracker.untag(wrapped);
						}
					}
					
					otherQuotes.release();
				}
				
				threadOtherContracts.release();				
			}			
			// Quotes already at their preferred level are added last; they needed no tagging or
			// feed change.
			if( newQuotes!= null )
			{
				if( result==null ) 
					result = new OrderedMap(newQuotes.getKeys().size());
			
				result.putAll(newQuotes);				
				newQuotes.release();
			}
			
			// Trace marks the level just added with a plus sign and shows both level counts, or
			// null for contracts missing from the result.
			if(debugEnabled)
			{					
				WrappedContract w;
				OptionSource optSource;
				
				for(int i = 0; i< contracts.size();i++ )	
				{
					w = (WrappedContract)contracts.get(i);
					optSource = result==null?null:result.get(w);					
				
					StringBuilder sb = StringBuilderPool.borrow();					
					sb.append("[.......]BLK: ");
					sb.append(w);							
					if(optSource!=null)
					{						
						sb.append(" (");
						if(requestedLevel == BidAskMode.NO_BID_ASK) sb.append('+');
						sb.append("TD=");
						sb.append(optSource.getLevelRef(BidAskMode.NO_BID_ASK));					
						sb.append(", ");
						if(requestedLevel == BidAskMode.TOP_BID_ASK) sb.append('+');
						sb.append("BA=");
						sb.append(optSource.getLevelRef(BidAskMode.TOP_BID_ASK));						
						sb.append(')');						
					}
					else
					{
						sb.append(" null");
					}
					ConsoleLogger.println(sb.toString());	
					StringBuilderPool.recycle(sb);								
				}				
			}
		}
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "register regular quotes");
		}
	
		return result;
	}
	
	/**
	 * Builds a new OptionSource per contract at the given level with its trade feed and, for
	 * TOP_BID_ASK only, its bid/ask feed, then notifies each listener with the whole list. Feeds
	 * may be null when routing or the provider yields nothing. The quotes are not put in the cache
	 * here; the caller does that.
	 */
	private OrderedMap registerWithServer(ObjectListView contracts, BidAskMode level)
	{
		if ( started2 && contracts != null && contracts.size()!= 0 )			
		{				
			if(this.debugEnabled)
			{
				StringBuilder sb = StringBuilderPool.borrow();
				sb.append("[......]BLK:@");
				sb.append(level);
				sb.append(" registering to server:");
				for(int i=0;i<contracts.size();i++)
				{
					if(i>0) sb.append(", ");
					sb.append(contracts.get(i));
				}
				ConsoleLogger.println(sb.toString());	
				StringBuilderPool.recycle(sb);					
			}
				
			HashMap bidAskMap = null;
			if( level == BidAskMode.TOP_BID_ASK ) 
				bidAskMap = getBidAskSourceMap(contracts);
				
			HashMap tradeMap = getTradeSourceMap(contracts);			
			
			int size = contracts.size();
			OrderedMap result = new OrderedMap(size);
			
			for(int i=0;i<size;i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				MarketDepthFeed td = tradeMap==null?null:(MarketDepthFeed)tradeMap.get(fc);
				ObservableDataSet bd = bidAskMap==null?null:(ObservableDataSet)bidAskMap.get(fc);					

				OptionSource optionSource = new OptionSource(fc);
				optionSource.setLevel(level);
				optionSource.setTradeFeed(td);
				optionSource.setBidAskFeed(bd);
				
				result.put(fc, optionSource);					
			}

			// notify listeners
			for(int i=0;i<listeners2.size();i++)
			{
				EqvListener  listener = (EqvListener)listeners2.get(i);
				listener.onUpdate(contracts, level);
			}	
			
			return result;				
		}
		else 
		{
			return null;
		}			
	}

	/**
	 * Resolves bid/ask feeds keyed by contract. If every contract routes to the same source
	 * (compared by identity) one call covers the batch; otherwise contracts are grouped by source
	 * and the per-source maps merged. For example, A and B routing to SERVER and C to no source
	 * miss the fast path, form two groups, and C gets no entry because the null group returns
	 * nothing.
	 */
	private HashMap getBidAskSourceMap(ObjectListView contracts)
	{
		HashMap bidAskMap = null;

		DataSource2 source = null;
		for(int i=0;i<contracts.size();i++)
		{
			WrappedContract fc = (WrappedContract)contracts.get(i);
			DataSource2 src = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.BIDS_ASKS);
			
			// The first source is the reference; any different one ends the scan and forces
			// grouping.
			if( i == 0 )
			{
				source = src;
			}
			else if( src != source )
			{
				source = null;
				break;
			}							
		}
		
		if( source != null )
		{
			bidAskMap = mapBidAskBySource(contracts, source);
		}
		else
		{					
			// HashMap accepts the null source as a key, so unroutable contracts form a group of
			// their own.
			HashMap sources = new HashMap(DataSource2.count());
			
			for(int i=0;i<contracts.size();i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				source = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.BIDS_ASKS);
				
				ObjectList list = (ObjectList) sources.get(source);
				
				if(list == null)
				{
					list = new ObjectList(contracts.size()-i);
					sources.put(source, list);
				}
				
				list.add(fc);
			}
										
			bidAskMap = new HashMap(contracts.size());
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			
	
				source = (DataSource2) entry.getKey();
				
				ObjectList list = (ObjectList) entry.getValue();
				
				HashMap temp = mapBidAskBySource(list.getView(), source);
			
				if(temp != null)
				{
					bidAskMap.putAll(temp);
				}

				list.release();				
			}			
			
			sources.clear();
		}
		
		return bidAskMap;		
	}
	
	/**
	 * Returns bid/ask feeds for contracts routed to one source. An accepted-status source is split
	 * per contract by routeBackOffice: groups that again have accepted status are served by the
	 * outer source's provider, other groups recurse with their concrete source and are remembered
	 * in bidAskSourced when that is SERVER, and contracts with no back-office source go to
	 * bidAskUnsourced. A null source yields null; any other source asks its provider for backup
	 * settings.
	 */
	private HashMap mapBidAskBySource(ObjectListView contracts, DataSource2 source)
	{
		HashMap bidAskMap = null;
		
		if( OrderRouter.isAcceptedStatus(source) )
		{
			ObjectList unresolved = new ObjectList(0);
			
			HashMap sources = new HashMap(1);
							
			classifyBidAskSources(contracts, sources, unresolved);
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			

				DataSource2 key = (DataSource2) entry.getKey();
								
				ObjectList list = (ObjectList) entry.getValue();
				
				HashMap temp = null;
				if(OrderRouter.isAcceptedStatus(key))
				{
					DataSourcesLogger.log(list.getView(), "BLK - BA - RG - OE");
					
					// accepted status
					SettingsStore prov = getProvider(source);																	
					temp = (prov == null )? null : prov.getBackupSettings(list.getView());																
					
					DataSourcesLogger.log(bidAskMap==null?null:bidAskMap.keySet().iterator(), "BLK - BA - RG - SCS");						
					
				}
				else
				{
					// key lacks accepted status here, so the recursion takes one of the two plain
					// branches and stops.
					temp = mapBidAskBySource(list.getView(), key);
				
					// Recorded so that clearBidAskSource later releases these contracts through
					// SERVER rather than through the routed source.
					if( key == DataSource2.SERVER )
					{								
						for(int i=0;i<list.size();i++)
						{
							WrappedContract fc = (WrappedContract)list.get(i);
							this.bidAskSourced.add(fc);
						}
					}	
				}
				
				if(temp != null)
				{
					if(bidAskMap == null) 
					{
						bidAskMap = temp;
					}
					else
					{
						bidAskMap.putAll(temp);
						// The first non-null map becomes the accumulator; later maps are copied
						// into it and then emptied.
						temp.clear();
					}
				}
				
				list.release();
			}
			
			sources.clear();
			
			if(unresolved.size()>0)
			{
				DataSourcesLogger.log(unresolved.getView(), "BLK - BA - RG - NULL");
				
				WrappedContract fc;
				
				for(int i=0;i<unresolved.size();i++)
				{
					fc = (WrappedContract)unresolved.get(i);						
					// Recorded so that clearBidAskSource recognises these contracts and releases
					// nothing for them.
					this.bidAskUnsourced.add(fc);
				}					
			}
			
			unresolved.release();	
			
		}
		else if(source == null)
		{
			DataSourcesLogger.log(contracts, "BLK - BA - RG - NULL");			

			// do nothing, contracts not sourceable
		}
		else
		{						
			DataSourcesLogger.log(contracts, "BLK - BA - RG - "+source.getCode());
			
			SettingsStore prov = getProvider(source);
			
			bidAskMap = (prov == null )? null : prov.getBackupSettings(contracts);
										
			DataSourcesLogger.log(bidAskMap==null?null:bidAskMap.keySet().iterator(), "BLK - BA - RG - SCS");											
		}		
		
		return bidAskMap;		
	}
	
	/**
	 * Trade-feed counterpart of getBidAskSourceMap, routing with DataSetType.TRADES;
	 * registerWithServer calls it at every level.
	 */
	private HashMap getTradeSourceMap(ObjectListView contracts)
	{
		HashMap tradeMap = null;
		
		DataSource2 source = null;
		for(int i=0;i<contracts.size();i++)
		{
			WrappedContract fc = (WrappedContract)contracts.get(i);
			DataSource2 src = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.TRADES);
			
			if( i == 0 )
			{
				source = src;
			}
			else if( src != source )
			{
				source = null;
				break;
			}							
		}
		
		if( source != null )
		{
			tradeMap = mapTradesBySource(contracts, source);
		}
		else
		{						
			HashMap sources = new HashMap(DataSource2.count());
			
			for(int i=0;i<contracts.size();i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				source = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.TRADES);
				
				ObjectList list = (ObjectList) sources.get(source);
				
				if(list == null)
				{
					list = new ObjectList(contracts.size()-i);
					sources.put(source, list);
				}
				
				list.add(fc);
			}
										
			tradeMap = new HashMap(contracts.size());
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			
	
				source = (DataSource2) entry.getKey();
				
				ObjectList list = (ObjectList) entry.getValue();										
				
				HashMap temp = mapTradesBySource(list.getView(), source);

				if(temp != null)
				{
					tradeMap.putAll(temp);
				}

				list.release();								
			}
			
			sources.clear();				
		}
		
		return tradeMap;		
	}
	
	/**
	 * Trade-feed counterpart of mapBidAskBySource: per-contract routing uses routeTrade, feeds
	 * come from getLocalSettings, and results are remembered in tradesSourced and tradesUnsourced.
	 */
	private HashMap mapTradesBySource(ObjectListView contracts, DataSource2 source)
	{
		HashMap tradeMap = null;
		
		if( OrderRouter.isAcceptedStatus(source) )
		{
			ObjectList unresolved = new ObjectList(0);
			
			HashMap sources = new HashMap(1);
							
			classifyTradeSources(contracts, sources, unresolved);
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			

				DataSource2 key = (DataSource2) entry.getKey();
								
				ObjectList list = (ObjectList) entry.getValue();
				
				HashMap temp = null;
				
				if(OrderRouter.isAcceptedStatus(key))
				{
					DataSourcesLogger.log(list.getView(), "BLK - TD - RG - OE");
					
					// accepted status
					SettingsStore prov = getProvider(source);										
					temp  = (prov == null )? null : prov.getLocalSettings(list.getView());					
					
					DataSourcesLogger.log(tradeMap==null?null:tradeMap.keySet().iterator(), "BLK - TD - RG - SCS");					
						
				}
				else
				{
					temp = mapTradesBySource(list.getView(), key);
					
					if( key == DataSource2.SERVER )
					{								
						for(int i=0;i<list.size();i++)
						{
							WrappedContract fc = (WrappedContract)list.get(i);
							this.tradesSourced.add(fc);
						}
					}	
				}

				if(temp != null)
				{
					if(tradeMap == null) 
					{
						tradeMap = temp;
					}
					else
					{
						tradeMap.putAll(temp);
						temp.clear();
					}
				}	
				
				list.release();						
			}
			
			sources.clear();		
			
			if(unresolved.size()>0)
			{
				DataSourcesLogger.log(unresolved.getView(), "BLK - TD - RG - NULL");
				
				WrappedContract fc;
				
				for(int i=0;i<unresolved.size();i++)
				{
					fc = (WrappedContract)unresolved.get(i);						
					this.tradesUnsourced.add(fc);
				}			
			}
			
			unresolved.release();			
			
		}
		else if(source == null)
		{
			DataSourcesLogger.log(contracts, "BLK - TD - RG - NULL");
			
			// do nothing, contracts not sourceable
		}
		else
		{										
			DataSourcesLogger.log(contracts, "BLK - TD - RG - "+source.getCode());
			
			SettingsStore prov = getProvider(source);
			
			tradeMap = (prov == null )? null : prov.getLocalSettings(contracts);
								
			DataSourcesLogger.log(tradeMap==null?null:tradeMap.keySet().iterator(), "BLK - TD - RG - SCS");											
		}
		
		return tradeMap;		
	}

	/**
	 * Does not unregister at once: the contracts are queued in registrar, where a
	 * registerContracts call at the same level can reclaim them before the task runs
	 * unregisterCommodityQuotes. Ignored when not started.
	 */
	public void unregisterContracts(ObjectListView contracts, BidAskMode level)
	{
		if(!started2) return;
		
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.....]BLK:@");
			sb.append(level);
			sb.append(" unregistering contracts:");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());	
			StringBuilderPool.recycle(sb);
		}
		
		this.registrar.addContracts(contracts, level);
	}
	
	/**
	 * Passed to the unregister task as its callback and called directly by reloadPerpetuals.
	 * Perpetuals drop one reference from their proxy, which is removed and released at zero, and
	 * are then replaced by their actual contract so the actual quote loses the reference
	 * registerPerpetuals added. The resulting list goes through releaseQuotes, and surviving
	 * quotes whose level differs from their preferred level are moved to it.
	 */
	private void unregisterCommodityQuotes(ObjectListView contracts, BidAskMode level)
	{
		try
		{			
			// determine substitutions
			Hashtable subs = getSymbolOverrides(contracts);						
			
			WrappedContract wrapped;	
			WrappedContract actualwrapped;
			
			OptionSource optionSource;
							
			OptionSourceProxy proxy;
			
			// collect actual contracts, perpetuals replaced by their substitutes
			ObjectList list = new ObjectList(contracts.size());
			synchronized(lock)
			{				
				for(int i = 0; i< contracts.size();i++ )	
				{
					wrapped = (WrappedContract)contracts.get(i);
					if(wrapped!=null)
					{						
						if(isPerpetual(wrapped))
						{
							// Without a current mapping the perpetual is skipped entirely, so
							// neither its proxy nor any actual quote is decremented.
							if(subs == null) continue;
							
							actualwrapped = (WrappedContract)subs.get(wrapped);								
							if(actualwrapped == null) continue;
							
							proxy = (OptionSourceProxy)this.quotes.get(wrapped);
							if(proxy != null)
							{					
								proxy.decreaseLevelRef(level);
								
								if(debugEnabled)
								{
									StringBuilder sb = StringBuilderPool.borrow();
									sb.append("[.......]BLK: ");
									sb.append(wrapped);			
									sb.append(" (");
									if(level == BidAskMode.NO_BID_ASK) sb.append('-');
									sb.append("TD=");
									sb.append(proxy.getLevelRef(BidAskMode.NO_BID_ASK));					
									sb.append(", ");
									if(level == BidAskMode.TOP_BID_ASK) sb.append('-');
									sb.append("BA=");
									sb.append(proxy.getLevelRef(BidAskMode.TOP_BID_ASK));						
									sb.append(')');									
									ConsoleLogger.println(sb.toString());								
									StringBuilderPool.recycle(sb);
								}					

								// Last reference gone: the proxy leaves the cache, while the
								// actual contract is still decremented through the list below.
								if( proxy.getLevelCount()==0 ) 
								{
									this.quotes.remove(wrapped);
									proxy.release();										
								} 
							}
							
							wrapped = actualwrapped;
						}
						list.add(wrapped);
					}
				}
			}
			// Outside lock: releaseQuotes takes the lock itself and then contacts the sources.
			releaseQuotes(list.getView(), level);
			
			// reset levels
			ObjectList unequaleveled = null;
			synchronized (lock)
			{
				for(int i=0;i<list.size();i++)
				{
					wrapped = (WrappedContract)list.get(i);
					
					optionSource = this.quotes.get(wrapped);
					
					// Quotes that survived but no longer run at their preferred level are
					// collected once each, the indexOf check skipping repeats, and handed to
					// resetQuoteLevels.
					if( optionSource!=null && optionSource.getPreferredLevel()!=optionSource.getLevel() )
					{
						if(unequaleveled==null) unequaleveled = new ObjectList(list.size()-i);
						if(unequaleveled.indexOf(optionSource)<0)
							unequaleveled.add(optionSource);																			
					}						
				}						
			}

			list.release();
			
			if(unequaleveled!=null)
			{
				resetQuoteLevels(unequaleveled.getView());				
				unequaleveled.release();				
			}			
		}				
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "unregister commodity quotes");
		}				
	}
	
	/**
	 * Drops one level reference from each cached contract in the list. Quotes whose total count
	 * reaches zero are removed from the cache and released under lock, then their contracts are
	 * unregistered from their sources outside it. Returns early when no count reached zero.
	 */
	private void releaseQuotes(ObjectListView contracts, BidAskMode level)
	{		
		OptionSource optionSource;
		WrappedContract wrapped;
		
		ObjectList list = null;
		synchronized (lock)
		{
			for(int i = 0; i< contracts.size();i++ )	
			{								
				wrapped = (WrappedContract)contracts.get(i);
				if(wrapped!=null)
				{					
					optionSource = this.quotes.get(wrapped);				
					if(optionSource != null)
					{					
						// release interest from subscription
						optionSource.decreaseLevelRef(level);
						
						if(debugEnabled)
						{
							StringBuilder sb = StringBuilderPool.borrow();
							sb.append("[.......]BLK: ");
							sb.append(wrapped);			
							sb.append(" (");
							if(level == BidAskMode.NO_BID_ASK) sb.append('-');
							sb.append("TD=");
							sb.append(optionSource.getLevelRef(BidAskMode.NO_BID_ASK));					
							sb.append(", ");
							if(level == BidAskMode.TOP_BID_ASK) sb.append('-');
							sb.append("BA=");
							sb.append(optionSource.getLevelRef(BidAskMode.TOP_BID_ASK));						
							sb.append(')');									
							ConsoleLogger.println(sb.toString());								
							StringBuilderPool.recycle(sb);
						}

						// no further interest from any object						
						if( optionSource.getLevelCount()==0 ) 
						{
							if(list==null) list = new ObjectList(contracts.size()-i);
							list.add(wrapped);														
						}					
					}									
				}
			}
			
			// Returning here also leaves the synchronized block and frees the lock.
			if(list==null) return;
					
			// unregister subscriptions
			for(int i=0;i<list.size();i++)
			{
				wrapped = (WrappedContract)list.get(i);
				if(wrapped!=null)
				{
					optionSource = this.quotes.get(wrapped);
					if(optionSource!=null)
					{
						this.quotes.remove(wrapped);
						optionSource.release();
					}
				}
			}
		}
		
		// These quotes are already out of the cache, so the source lookups in unregisterFromServer
		// fall back to routing.
		unregisterFromServer(list.getView(), level);
		
		list.release();
	}
	
	/**
	 * Returns each contract's feeds to its source, bid/ask feeds only for TOP_BID_ASK and trade
	 * feeds at every level, then tells each listener which contracts left at this level. Empty or
	 * null lists do nothing.
	 */
	private void unregisterFromServer(ObjectListView contracts, BidAskMode level)
	{
		if ( contracts == null || contracts.size() == 0 ) 
		{
			return;
		}
			
		if(this.debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[......]BLK:@");
			sb.append(level);
			sb.append(" unregistering from server: ");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());	
			StringBuilderPool.recycle(sb);					
		}
		
		if(level == BidAskMode.TOP_BID_ASK)		
			clearBidAskSources(contracts);
		clearTradeSources(contracts);
		
		// notify listeners
		for(int i=0;i<listeners2.size();i++)
		{
			EqvListener  listener = (EqvListener)listeners2.get(i);
			listener.onRemove(contracts, level);
		}		
	}

	/**
	 * Prefers the source of the trade feed attached to the cached quote, so a feed is returned to
	 * the source it came from even if routing has changed; without a cached quote or feed it asks
	 * the router with the current settings.
	 */
	private DataSource2 getTradeSourceOf(WrappedContract wrapped)
	{			
		OptionSource os = this.quotes.get(wrapped);
		
		MarketDepthFeed cr = (os != null)? os.getTradeFeed() : null;
		
		DataSource2 source = (cr != null)? cr.getSource() : null;
		
		if(source == null)
		{		  
		  source = OrderRouter.routeOrder(this.dataSource, wrapped, DataSetType.TRADES);		  
		}
		
		return source;			
	}
	
	/**
	 * Bid/ask counterpart of getTradeSourceOf.
	 */
	private DataSource2 getBidAskSourceOf(WrappedContract wrapped)
	{			
		OptionSource os = this.quotes.get(wrapped);
		
		ObservableDataSet cr = (os != null)? os.getBidAskFeed() : null;
		
		DataSource2 source = (cr != null)? cr.getSource() : null;
		
		if(source == null)
		{		  
		  source = OrderRouter.routeOrder(this.dataSource, wrapped, DataSetType.BIDS_ASKS);		  
		}
		
		return source;			
	}
	
	/**
	 * Same single-source fast path and grouping as getBidAskSourceMap, but keyed on each
	 * contract's current feed source.
	 */
	private void clearBidAskSources(ObjectListView contracts)
	{
		DataSource2 source = null;
		for(int i=0;i<contracts.size();i++)
		{
			WrappedContract fc = (WrappedContract)contracts.get(i);
			DataSource2 src = getBidAskSourceOf(fc);
			
			if( i == 0 )
			{
				source = src;
			}
			else if( src != source )
			{
				source = null;
				break;
			}							
		}
		
		if( source != null )
		{
			clearBidAskSource(contracts, source);
		}
		else
		{		
			HashMap sources = new HashMap(DataSource2.count());
			
			for(int i=0;i<contracts.size();i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				source = getBidAskSourceOf(fc);
				
				ObjectList list = (ObjectList) sources.get(source);
				
				if(list == null)
				{
					list = new ObjectList(contracts.size()-i);
					sources.put(source, list);
				}
				
				list.add(fc);
			}
										
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			
	
				source = (DataSource2) entry.getKey();				
				
				ObjectList list = (ObjectList) entry.getValue();
				
				clearBidAskSource(list.getView(), source);
				
				list.release();
			}
			
			sources.clear();				
		}
	}
	
	/**
	 * Releases bid/ask feeds for contracts of one source. For an accepted-status source, contracts
	 * found in bidAskSourced are released through SERVER, contracts found in bidAskUnsourced need
	 * nothing, and the rest are saved back through the outer source's provider. Removing from the
	 * sets consumes the marker, so a later clear of the same contract takes the provider path. A
	 * null source does nothing; other non-empty batches go to their own provider.
	 */
	private void clearBidAskSource(ObjectListView contracts, DataSource2 source)
	{		
		if( OrderRouter.isAcceptedStatus(source) )
		{
			ObjectList hub = null;
			ObjectList disp = new ObjectList(contracts.size());
			
			WrappedContract fc;
			
			for(int i=0;i<contracts.size();i++)
			{
				fc = (WrappedContract)contracts.get(i);
				
				if(this.bidAskSourced.remove(fc))
				{
					if(hub==null) hub = new ObjectList(contracts.size()-i);
					hub.add(fc);
				}
				else				
				{			
					if (!this.bidAskUnsourced.remove(fc))
					{
						disp.add(fc);
					}
				}
			}

			if(hub!=null)
			{
				clearBidAskSource(hub.getView(), DataSource2.SERVER);
				hub.release();
			}
			
			if( disp.size() > 0)
			{	
				DataSourcesLogger.log(disp.getView(), "BLK - BA - UR - OE");
				
				// accepted status
				SettingsStore prov = getProvider(source);															
				if(prov != null)
				{
					// saveBackupSettings is the release counterpart of getBackupSettings, used
					// when the feed was obtained.
					prov.saveBackupSettings(disp.getView());					
				}					
			}
			
			disp.release();			
		}
		else if( source == null )
		{
			DataSourcesLogger.log(contracts, "BLK - BA - UR - NULL");
			
			//nothing to do
		}
		else if( contracts.size()>0 )
		{				
			DataSourcesLogger.log(contracts, "BLK - BA - UR - "+source.getCode());
			
			SettingsStore prov = getProvider(source);			
			if(prov != null)
			{
				prov.saveBackupSettings(contracts);
			}					
		}		
	}
	
	private void clearTradeSources(ObjectListView contracts)
	{
		DataSource2 source = null;
		for(int i=0;i<contracts.size();i++)
		{
			WrappedContract fc = (WrappedContract)contracts.get(i);
			DataSource2 src = getTradeSourceOf(fc);
			
			if( i == 0 )
			{
				source = src;
			}
			else if( src != source )
			{
				source = null;
				break;
			}							
		}
		
		if( source != null )
		{
			clearTradeSource(contracts, source);
		}
		else
		{					
			HashMap sources = new HashMap(DataSource2.count());
			
			for(int i=0;i<contracts.size();i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				source = getTradeSourceOf(fc);
				
				ObjectList list = (ObjectList) sources.get(source);
				
				if(list == null)
				{
					list = new ObjectList(contracts.size()-i);
					sources.put(source, list);
				}
				
				list.add(fc);
			}
										
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			
	
				source = (DataSource2) entry.getKey();				
				
				ObjectList list = (ObjectList) entry.getValue();				
				
				clearTradeSource(list.getView(), source);
				
				list.release();
			}
			
			sources.clear();				
		}
	}

	/**
	 * Trade counterpart of clearBidAskSource, using tradesSourced, tradesUnsourced and
	 * saveLocalSettings.
	 */
	private void clearTradeSource(ObjectListView contracts, DataSource2 source)
	{		
		if( OrderRouter.isAcceptedStatus(source) )
		{
			ObjectList hub = null;
			ObjectList disp = new ObjectList(contracts.size());
			
			WrappedContract fc;
			
			for(int i=0;i<contracts.size();i++)
			{
				fc = (WrappedContract)contracts.get(i);
				
				if(this.tradesSourced.remove(fc)) 
				{
					if( hub==null ) hub = new ObjectList(contracts.size()-i);
					hub.add(fc);
				}
				else				
				{			
					if (!this.tradesUnsourced.remove(fc))
					{
						disp.add(fc);
					}
				}
			}
			
			if(hub!=null)
			{
				clearTradeSource(hub.getView(), DataSource2.SERVER);
				hub.release();
			}
			
			if(disp.size()>0)
			{
				DataSourcesLogger.log(disp.getView(), "BLK - TD - UR - OE");
					
				// accepted status
				SettingsStore prov = getProvider(source);										
				if(prov != null)
				{
					prov.saveLocalSettings(disp.getView());				
				}										
			}
			disp.release();			
		}
		else if( source == null )
		{
			DataSourcesLogger.log(contracts, "BLK - TD - UR - NULL");
			
			//nothing to do
		}
		else if( contracts.size()>0 )
		{				
			DataSourcesLogger.log(contracts, "BLK - TD - UR - "+source.getCode());
			
			SettingsStore prov = getProvider(source);			
			if(prov != null)
			{
				prov.saveLocalSettings(contracts);
			}					
		}		
	}

	/**
	 * Returns quotes for one-off reading without subscribing. Cached quotes at or above the
	 * requested level, by BidAskMode declaration order, are copied so callers do not share the
	 * cached object. The rest are fetched through snapshotFromServer, perpetuals through their
	 * actual contract and wrapped in a new proxy; none of these results are cached or counted.
	 */
	public OrderedMap snapshotQuotes(ObjectListView contracts, BidAskMode level)
	{
		if(!started2) return new OrderedMap(0);
		
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[.....]BLK:@");
			sb.append(level);
			sb.append(" snapshoting contracts:");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());	
			StringBuilderPool.recycle(sb);
		}
		
		this.batchGuard.register();
		
		OrderedMap result = null;
			
		try
		{			
			WrappedContract wrapped;
			
			OptionSource optionSource;
			ObjectList emptyContracts = new ObjectList(contracts.size());
			
			Hashtable subs = getSymbolOverrides(contracts);
			
			result = new OrderedMap(contracts.size());
			synchronized(lock)
			{
				for(int i = 0; i< contracts.size();i++ )	
				{
					wrapped = (WrappedContract)contracts.get(i);
					if(wrapped!=null)
					{		
						optionSource = this.quotes.get(wrapped);
						if(optionSource != null && optionSource.getLevel().compareTo(level)>=0)
						{
							OptionSource copy = new OptionSource(wrapped);
							copy.copyFrom(optionSource);
							result.put(wrapped, copy);									
						}
						else
						{
							// Perpetuals with a substitute are fetched under the substitute's
							// contract; the same mapping pairs the results back below.
							if(subs != null && subs.get(wrapped)!=null)
								emptyContracts.add(subs.get(wrapped));
							else
								emptyContracts.add(wrapped);
						}
					}
				}
			}
								
			if(emptyContracts.size()>0)
			{
				// Each missing contract is then matched by its own key, or by its substitute for
				// perpetuals; a perpetual without a substitute gets no entry.
				OrderedMap fromServer = snapshotFromServer(emptyContracts.getView(),level);
				
				for(int i=0;i<contracts.size();i++)
				{
					wrapped = (WrappedContract)contracts.get(i);					
					if(wrapped!=null && result.get(wrapped)==null)
					{
						if(isPerpetual(wrapped))
						{
							if(subs != null)
							{
								WrappedContract actual = (WrappedContract)subs.get(wrapped);
								if(actual != null)
								{
									optionSource = fromServer.get(actual);
									if(optionSource != null)
									{										
										result.put(wrapped, new OptionSourceProxy(wrapped, optionSource));
									}							
								}
							}
						}						
						else
						{							
							result.put(wrapped, fromServer.get(wrapped));
						}
					}
				}							
			}			
			emptyContracts.release();
		}			
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "snapshot quotes");
		}
		
		this.batchGuard.endRegister();
		
		return result;
	}

	/**
	 * Builds uncached quotes using the snapshot provider calls, getDefaultSettings for bid/ask and
	 * getServerSettings for trades. Unlike registerWithServer it never returns null, records
	 * nothing in the sourced sets and notifies no listener; when not started or given an empty
	 * list it returns an empty map.
	 */
	private OrderedMap snapshotFromServer(ObjectListView contracts, BidAskMode level)
	{
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[......]BLK:@");
			sb.append(level);
			sb.append(" snapshoting from server:");
			for(int i=0;i<contracts.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(contracts.get(i));
			}
			ConsoleLogger.println(sb.toString());	
			StringBuilderPool.recycle(sb);
		}
		
		OrderedMap result = new OrderedMap(contracts.size());
			
		if ( started2 && contracts.size()!= 0 )			
		{	
			HashMap bidAskMap = null;
			if( level == BidAskMode.TOP_BID_ASK ) 
				bidAskMap = getBidAskSnapshotMap(contracts);
				
			HashMap tradeMap = getTradeSnapshotMap(contracts);
			
			int size = contracts.size();								
			for(int i=0;i<size;i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				MarketDepthFeed td = tradeMap==null?null:(MarketDepthFeed)tradeMap.get(fc);
				ObservableDataSet bd = bidAskMap==null?null:(ObservableDataSet)bidAskMap.get(fc);					

				OptionSource optionSource = new OptionSource(fc);
				optionSource.setLevel(level);
				optionSource.setTradeFeed(td);
				optionSource.setBidAskFeed(bd);				
				
				result.put(fc, optionSource);
			}
		}

		return result;			
	}
	
	/**
	 * Snapshot counterpart of getBidAskSourceMap.
	 */
	private HashMap getBidAskSnapshotMap(ObjectListView contracts)
	{
		HashMap bidAskMap = null;		
		
		DataSource2 source = null;
		for(int i=0;i<contracts.size();i++)
		{
			WrappedContract fc = (WrappedContract)contracts.get(i);
			DataSource2 src = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.BIDS_ASKS);
			
			if( i == 0 )
			{
				source = src;
			}
			else if( src != source )
			{
				source = null;
				break;
			}							
		}
		
		if( source != null )
		{
			bidAskMap = snapshotBidAskBySource(contracts, source);
		}
		else
		{					
			HashMap sources = new HashMap(DataSource2.count());
			
			for(int i=0;i<contracts.size();i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				source = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.BIDS_ASKS);
				
				ObjectList list = (ObjectList) sources.get(source);
				
				if(list == null)
				{
					list = new ObjectList(contracts.size()-i);
					sources.put(source, list);
				}
				
				list.add(fc);
			}
										
			bidAskMap = new HashMap(contracts.size());
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			
	
				source = (DataSource2) entry.getKey();
				
				ObjectList list = (ObjectList) entry.getValue();
				
				HashMap temp = snapshotBidAskBySource(list.getView(), source);
			
				if(temp != null)
				{
					bidAskMap.putAll(temp);
				}

				list.release();
			}
			
			sources.clear();				
		}
		
		return bidAskMap;		
	}
	
	/**
	 * Snapshot counterpart of mapBidAskBySource; unresolved contracts are only logged because a
	 * snapshot leaves nothing to release.
	 */
	private HashMap snapshotBidAskBySource(ObjectListView contracts, DataSource2 source)
	{
		HashMap bidAskMap = null;
		
		if( OrderRouter.isAcceptedStatus(source) )
		{
			ObjectList unresolved = new ObjectList(0);
			
			HashMap sources = new HashMap(1);
							
			classifyBidAskSources(contracts, sources, unresolved);
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			

				DataSource2 key = (DataSource2) entry.getKey();
								
				ObjectList list = (ObjectList) entry.getValue();
				
				HashMap temp = null;
				if(OrderRouter.isAcceptedStatus(key))
				{
					DataSourcesLogger.log(list.getView(), "BLK - BA - SN - OE");
					
					// accepted status
					SettingsStore prov = getProvider(source);																	
					temp = (prov == null )? null : prov.getDefaultSettings(list.getView());			
					
					DataSourcesLogger.log(bidAskMap==null?null:bidAskMap.keySet().iterator(), "BLK - BA - SN - SCS");						
				}
				else
				{
					temp = snapshotBidAskBySource(list.getView(), key);					
				}

				if(temp != null)
				{
					if(bidAskMap == null) 
					{
						bidAskMap = temp;
					}
					else
					{
						bidAskMap.putAll(temp);
						temp.clear();
					}
				}	
				
				list.release();						
			}
			
			sources.clear();			
			
			if(unresolved.size()>0)
			{
				DataSourcesLogger.log(unresolved.getView(), "BLK - BA - SN - NULL");			
			}
			
			unresolved.release();					
		}
		else
		{						
			if(source == null)
			{
				DataSourcesLogger.log(contracts, "BLK - BA - SN - NULL");
				return bidAskMap;
			}
			DataSourcesLogger.log(contracts, "BLK - BA - SN - "+source.getCode());
			
			SettingsStore prov = getProvider(source);
			
			bidAskMap = (prov == null )? null : prov.getDefaultSettings(contracts);
										
			DataSourcesLogger.log(bidAskMap==null?null:bidAskMap.keySet().iterator(), "BLK - BA - SN - SCS");											
		}		
		
		return bidAskMap;		
	}
	
	/**
	 * Snapshot counterpart of getTradeSourceMap.
	 */
	private HashMap getTradeSnapshotMap(ObjectListView contracts)
	{
		HashMap tradeMap = null;
		
		DataSource2 source = null;
		for(int i=0;i<contracts.size();i++)
		{
			WrappedContract fc = (WrappedContract)contracts.get(i);
			DataSource2 src = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.TRADES);
			
			if( i == 0 )
			{
				source = src;
			}
			else if( src != source )
			{
				source = null;
				break;
			}							
		}
		
		if( source != null )
		{
			tradeMap = snapshotTradesBySource(contracts, source);
		}
		else
		{						
			HashMap sources = new HashMap(DataSource2.count());
			
			for(int i=0;i<contracts.size();i++)
			{
				WrappedContract fc = (WrappedContract)contracts.get(i);
				
				source = OrderRouter.routeOrder(this.dataSource, fc, DataSetType.TRADES);
				
				ObjectList list = (ObjectList) sources.get(source);
				
				if(list == null)
				{
					list = new ObjectList(contracts.size()-i);
					sources.put(source, list);
				}
				
				list.add(fc);
			}
										
			tradeMap = new HashMap(contracts.size());
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			
	
				source = (DataSource2) entry.getKey();
				
				ObjectList list = (ObjectList) entry.getValue();										
				
				HashMap temp = snapshotTradesBySource(list.getView(), source);

				if(temp != null)
				{
					tradeMap.putAll(temp);
				}

				list.release();								
			}
			
			sources.clear();				
		}
		
		return tradeMap;		
	}
	
	/**
	 * Snapshot counterpart of mapTradesBySource, reading getServerSettings and recording nothing
	 * in the source sets.
	 */
	private HashMap snapshotTradesBySource(ObjectListView contracts, DataSource2 source)
	{
		HashMap tradeMap = null;
		
		if( OrderRouter.isAcceptedStatus(source) )
		{
			ObjectList unresolved = new ObjectList(0);
			
			HashMap sources = new HashMap(1);
							
			classifyTradeSources(contracts, sources, unresolved);
			
			Iterator jt = sources.entrySet().iterator();
			while(jt.hasNext())
			{						
				Map.Entry entry = (Map.Entry) jt.next();			

				DataSource2 key = (DataSource2) entry.getKey();
								
				ObjectList list = (ObjectList) entry.getValue();
				
				HashMap temp = null;
				
				if(OrderRouter.isAcceptedStatus(key))
				{
					DataSourcesLogger.log(list.getView(), "BLK - TD - SN - OE");
					
					// accepted status
					SettingsStore prov = getProvider(source);										
					temp  = (prov == null )? null : prov.getServerSettings(list.getView());					
					
					DataSourcesLogger.log(tradeMap==null?null:tradeMap.keySet().iterator(), "BLK - TD - SN - SCS");					
						
				}
				else
				{
					temp = snapshotTradesBySource(list.getView(), key);					
				}
				
				if(temp != null)
				{
					if(tradeMap == null) 
					{
						tradeMap = temp;
					}
					else
					{
						tradeMap.putAll(temp);
						temp.clear();
					}
				}				

				list.release();						
			}
			
			sources.clear();		
			
			if(unresolved.size()>0)
			{
				DataSourcesLogger.log(unresolved.getView(), "BLK - TD - SN - NULL");
			}
			
			unresolved.release();						
		}
		else
		{										
			if(source == null)
			{
				DataSourcesLogger.log(contracts, "BLK - TD - SN - NULL");
				return tradeMap;
			}
			DataSourcesLogger.log(contracts, "BLK - TD - SN - "+source.getCode());
			
			SettingsStore prov = getProvider(source);
			
			tradeMap  = (prov == null )? null : prov.getServerSettings(contracts);
								
			DataSourcesLogger.log(tradeMap==null?null:tradeMap.keySet().iterator(), "BLK - TD - SN - SCS");											
		}
		
		return tradeMap;		
	}	
			
	/**
	 * True when the inner contract is a ContractDetails with a settlement set.
	 */
	private boolean hasMappedSymbol(WrappedContract wc)
	{
		if(wc.getInner()instanceof ContractDetails)
		{
			ContractDetails cd = (ContractDetails)wc.getInner();
			if(cd.getSettlement()!=null)
				return true;
		}
		return false;
	}
	
	/**
	 * A contract counts as perpetual when the factory reports its inner contract as simple or when
	 * it has a mapped symbol; such contracts are served through a substitute.
	 */
	private boolean isPerpetual(WrappedContract wc)
	{
		if(ContractFactory.getInstance().isSimpleContract(wc.getInner()))
		{
			return true;
		}
		if(hasMappedSymbol(wc))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Maps each perpetual in the list to the contract actually subscribed. Starts from
	 * ContractUtil's mapping minus entries that map a contract to itself, then adds chain-cache
	 * resolutions for option contracts with a mapped symbol, which replace earlier entries for the
	 * same key. Returns null when no mapping was found.
	 */
	private Hashtable getSymbolOverrides(ObjectListView contracts)
	{
		WrappedContract cf;
		WrappedContract actual;
		
		// get subsititutions from mapped symbols
		Hashtable map = ContractUtil.toNonPerpetualContracts(contracts);
		
		if(map!=null)
		{
			// remove self mappings
			for(int i =0 ;i<contracts.size();i++)
			{
				cf = (WrappedContract)contracts.get(i);
				actual = (WrappedContract)map.get(cf);
				// Self mappings are dropped so callers treat the contract as having no substitute.
				if(actual!=null && cf.equals(actual))
					map.remove(cf);			
			}
		}
		
		// add cvs computed mappings
		OptionChainCache chainCache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();					
		Contract contract;
		for(int i =0 ;i<contracts.size();i++)
		{
			cf = (WrappedContract)contracts.get(i);
			if(hasMappedSymbol(cf))				
			{
				contract = cf.getInner();
				ContractDetails cd = (ContractDetails)contract;
				// Only contracts with a non-null option type are resolved through the perpetual
				// mapper.
				if( cd.getOptionType()!=null )
				{
					actual = (WrappedContract)chainCache.resolveChainOption(contract);				
					if(actual!=null && !actual.equals(contract))
					{
						if(map==null)
							map = new Hashtable(contracts.size()-i);
						map.put(cf, new WrappedContract(actual));
					}
				}
			}
		}							
		return map;
	}
	
	/**
	 * Splits contracts by the per-contract trade source from routeTrade; contracts without one go
	 * to unresolved. The caller releases the lists placed in map.
	 */
	private void classifyTradeSources(ObjectListView contracts, HashMap map, ObjectList unresolved)
	{
		DataSourcesLogger.logText("BLK - OE - TD - determine the actual data sources - START");
		
		DataSource2 source;
		
		for(int i = 0 ; i<contracts.size();i++)
		{
			WrappedContract wc = (WrappedContract)contracts.get(i);
							
			source = OrderRouter.routeTrade(wc);
			
			if(source == null)
			{			
				unresolved.add(wc);							
			}
			else
			{											
				ObjectList list = (ObjectList)map.get(source);
				if(list==null)
				{
					list = new ObjectList(contracts.size()-i);
					map.put(source, list);				
				}
				list.add(wc);		
			}
		}
		
		DataSourcesLogger.logText("BLK - OE - TD - determine the actual data sources - STOP");		
	}
	
	/**
	 * Bid/ask counterpart of classifyTradeSources, using routeBackOffice.
	 */
	private void classifyBidAskSources(ObjectListView contracts, HashMap map, ObjectList unresolved)
	{
		DataSourcesLogger.logText("BLK - OE - BA - determine the actual data sources - START");
		
		DataSource2 source;
		
		for(int i = 0 ; i<contracts.size();i++)
		{
			WrappedContract wc = (WrappedContract)contracts.get(i);

			source = OrderRouter.routeBackOffice(wc);
			
			if(source == null)
			{			
				unresolved.add(wc);							
			}
			else
			{											
				ObjectList list = (ObjectList)map.get(source);
				if(list==null)
				{
					list = new ObjectList(contracts.size()-i);
					map.put(source, list);				
				}
				list.add(wc);		
			}
		}
		
		DataSourcesLogger.logText("BLK - OE - BA - determine the actual data sources - STOP");		
	}
	
	/**
	 * Asks the hub whether the message is an update it handles.
	 */
	boolean isSubscribed(XmlNode message)
	{		 
		return this.subscriptionHub.isUpdateMessage(message);
	}	
	
	/**
	 * Ignored after release, for a null message or before start; otherwise the message is buffered
	 * in the hub until refresh loads it.
	 */
	void subscribe(XmlNode message)
	{
		if( this.isReleased2() ) return;
		if ( message == null ) return;		
		if( !started2 ) return;		
		
		this.subscriptionHub.bufferUpdate(message);
	}

	@Override
	protected void doOpen()
	{
		if (debugEnabled)
		{
			ConsoleLogger.println("[.....]BLK: init");			
		}
		
		if( this.quotes.getKeys().size()>0 )
		{
			this.dumpState();
		}
		
		this.resetState(false);
						
		this.subscriptionHub.reset();
		
		started2 = true;
		
		this.pendingTracker.enable();
	}

	@Override
	protected void doStart()
	{
		if(!started2) return;
		
		if(debugEnabled)
		{
			ConsoleLogger.println("[.....]BLK: clear");
		}
		
		this.pendingTracker.disable();
				
		started2 = false;
		
		resetState(true);			
	}
	
	/**
	 * Clears all cached state under lock. With activate set, the unregister task is executed first
	 * so queued unregistrations reach their sources; the queue is emptied either way, each cached
	 * quote is released, and the cache, the four source sets and the hub are cleared.
	 */
	private void resetState(boolean activate)
	{
		try
		{
			synchronized(lock)
			{ 			
				if(activate)
					this.registrar.execute();
				this.registrar.clearAll();
				
				// A failure while releasing quotes is reported and the cache is still cleared
				// afterwards.
				try
				{
					OptionSource v;
					WrappedContract wc;
					
					KeyList kl = this.quotes.getKeys();
					for(int i=0;i<kl.size();i++)
					{
						wc = kl.getKey(i);		
						v = this.quotes.get(wc);
						if(v!=null) v.release();
					}
				}
				catch(Throwable t)
				{
					ErrorReporter.report(t, this.getClass(), "BLK: clear - release quotes");
				}
				this.quotes.clearAll();	
				
				// clear contracts sources mappings
				this.tradesSourced.clear();
				this.bidAskSourced.clear();
				
				this.tradesUnsourced.clear();
				this.bidAskUnsourced.clear();
				
				this.subscriptionHub.clearAll();				
			}								
		}
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "clear commodities api");
		}		
	}
	
	/**
	 * Calls resetTrades on every cached quote, without taking lock.
	 */
	void clearOfflineDescriptors()
	{
		try
		{
			Iterator it = this.quotes.iterator();
			
			while(it.hasNext())
			{
				OptionSource optionSource =  ((OptionSource)it.next());
				optionSource.resetTrades();
			}
			
		}
		catch (Throwable ioe)
		{
			ErrorReporter.report(ioe, this.getClass(), "clear offline descriptors");
		}		
	}

	@Override
	protected void doStop()
	{
		if( !started2 )	return;
		
		this.subscriptionHub.pauseBuffer();		
	}
	
	@Override
	protected void applySettings(TimedFlag token)
	{
		if( !started2 )	return;
		
		if(debugEnabled)
		{
			ConsoleLogger.println("[.....]BLK: reload");
		}
				
		this.subscriptionHub.reload(token);		
	}
	
	@Override
	protected void applyProperties(Completable op)
	{
		if( !started2 )	return;
		
		if(debugEnabled)
		{
			ConsoleLogger.println("[.....]BLK: synch");
		}
		
		this.subscriptionHub.synch(op);						
	}
	
	/**
	 * Prints each cached contract with its quote's identity hash, total level count and text; for
	 * proxies it also prints the wrapped quote.
	 */
	public void dumpState()
	{				
		ConsoleLogger.println("**********************************");
		ConsoleLogger.println("*   QuotesAPI - CVS BLK          *");
		ConsoleLogger.println("**********************************");	

		KeyList kl = this.quotes.getKeys();
		
		OptionSource v;
		WrappedContract wc;
		
		for(int i=0;i<kl.size();i++)
		{
			wc = kl.getKey(i);
			v = this.quotes.get(wc);
			
			ConsoleLogger.println("contract = "+wc);
			ConsoleLogger.println("quote @ "+Integer.toHexString(v.hashCode())+" : "+v.getLevelCount()+" : "+v);
			
			
			// The cast fails for non-proxy quotes, and the empty catch skips that line for them.
			try
			{
				QuoteModel q = ((OptionSourceProxy)v).getWrapped();
				ConsoleLogger.println("non-perp quote @ "+Integer.toHexString(q.hashCode())+" : "+q.getLevelCount()+" : "+q);										
			}
			catch(Exception e) {}
			
			ConsoleLogger.flushLog();
		}

		ConsoleLogger.flushLog();		
	}
	
	/**
	 * Groups quotes by their preferred level and calls resetLevels once per BidAskMode value, so
	 * each call moves all of its quotes to one target level.
	 */
	private void resetQuoteLevels(ObjectListView reqlist)
	{
		BidAskMode[] modes = BidAskMode.values();		
		for(int i=0;i<modes.length;i++)
		{
			BidAskMode mode = modes[i];

			// Half the input size is only a starting capacity.
			ObjectList sublist = new ObjectList(reqlist.size()/2);
			
			for(int j=0;j<reqlist.size();j++)
			{
				OptionSource os = (OptionSource)reqlist.get(j);
				
				if(os.getPreferredLevel()==mode)
				{
					sublist.add(os);
				}
			}
			
			if(sublist.size()>0)
				resetLevels(sublist.getView(),mode);			
			
			sublist.release();
		}
	}
	
	/**
	 * Moves the quotes to requestedLevel. Only non-perpetual quotes whose level differs get feed
	 * changes: moving to TOP_BID_ASK attaches a newly routed bid/ask feed, moving to NO_BID_ASK
	 * returns the bid/ask feeds to their sources and detaches them. Every quote in reqlist then
	 * has its level set, unless no non-perpetual needed a change, in which case the method returns
	 * before that step.
	 */
	private void resetLevels(ObjectListView reqlist, BidAskMode requestedLevel)
	{
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[......]BLK:@");
			sb.append(requestedLevel);
			sb.append(" resettings quotes level for:");
			for(int i=0;i<reqlist.size();i++)
			{
				if(i>0) sb.append(", ");
				OptionSource os = (OptionSource)reqlist.get(i);
				
				int tdCount = os.getLevelRef(BidAskMode.NO_BID_ASK);
				int baCount = os.getLevelRef(BidAskMode.TOP_BID_ASK);
				
				sb.append(os.getUnderlying());
				sb.append("(TD=");
				sb.append(tdCount);
				sb.append(", BA=");
				sb.append(baCount);
				sb.append(')');
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}		
		
		// internal contract map
		Hashtable cm;
		
		WrappedContract wrapped;		
		OptionSource optionSource;
				
		ObjectList nonPerpetuals;
		
		cm = new Hashtable(reqlist.size());
		nonPerpetuals = new ObjectList(reqlist.size());
		
		// collect non-perpetual quotes whose level differs from the preferred one, mapped by their contract
		for(int i=0;i<reqlist.size();i++)
		{
			optionSource = (OptionSource)reqlist.get(i);
			
			if( optionSource.getLevel() == optionSource.getPreferredLevel() )
			{
				continue; // no need for use to process this quote
			}
						
			// The underlying contract keys both the routing call and cm, so feeds are matched back
			// to their quotes.
			wrapped = (WrappedContract)optionSource.getUnderlying();			
			
			if(!isPerpetual(wrapped))
			{		
				nonPerpetuals.add(wrapped);
				cm.put(wrapped, optionSource);
			}
			
		}		
		
		if(debugEnabled)
		{
			StringBuilder sb = StringBuilderPool.borrow();
			sb.append("[......]BLK:@");
			sb.append(requestedLevel);
			sb.append(" resettings quotes level for non-perpetuals:");
			for(int i=0;i<nonPerpetuals.size();i++)
			{
				if(i>0) sb.append(", ");
				sb.append(nonPerpetuals.get(i));
			}
			ConsoleLogger.println(sb.toString());
			StringBuilderPool.recycle(sb);
		}
				
		if( nonPerpetuals.size()==0 ) 
		{
			nonPerpetuals.release();			
			return;
		}

		// modify level of quotes to reach requested level
		if( requestedLevel == BidAskMode.TOP_BID_ASK )
		{
			// topbidask feed
			HashMap bidAskMap = getBidAskSourceMap(nonPerpetuals.getView());

			for(int i=0;i<nonPerpetuals.size();i++)
			{
				wrapped = (WrappedContract)nonPerpetuals.get(i);				
				
				ObservableDataSet bd = bidAskMap!=null?(ObservableDataSet)bidAskMap.get(wrapped):null;					

				optionSource = (OptionSource)cm.get(wrapped);
				if( optionSource!=null )
					optionSource.setBidAskFeed(bd);
			}					
		}
		else if( requestedLevel == BidAskMode.NO_BID_ASK )
		{
			// clear book
			
			// unregister backoffice feed
			clearBidAskSources(nonPerpetuals.getView());					

			// clearBidAskSources ran while the feeds were still attached, so getBidAskSourceOf
			// used each feed's own source; only now are the feeds detached.
			for(int i=0;i<nonPerpetuals.size();i++)
			{
				wrapped = (WrappedContract)nonPerpetuals.get(i);
				
				optionSource = (OptionSource)cm.get(wrapped);
				if( optionSource!=null )
					optionSource.setBidAskFeed(null);
			}					
		}
			
		cm.clear();
		nonPerpetuals.release();		
		
		// apply the requested level to all quotes
		for(int i=0;i<reqlist.size();i++)
		{
			optionSource = (OptionSource)reqlist.get(i);			
			optionSource.setLevel(requestedLevel);										
		}
	}	
	 
   /**
    * Returns the WrappedContract entries in their original order, or null when there are none.
    */
   public ObjectList filterContracts(ObjectListView contracts)
   {
     ObjectList result = null;
     
     Contract contract;
     
     for(int i=0;i<contracts.size();i++)
     {
       contract = (Contract)contracts.get(i);
       if(contract instanceof WrappedContract)
       {
         if(result==null) result = new ObjectList(contracts.size()-i);            
         result.add((WrappedContract)contract);
       }
     }
     
     return result;
   }
   
   /**
    * Switches routing settings while keeping subscriptions. For each cached non-perpetual quote it
    * compares routing under the old and new settings, releases feeds whose source changes, copies
    * the new settings in and resolves new feeds. Quotes whose source is unchanged but that have no
    * feed are retried with the new settings. Ignored for null or for the current instance.
    */
   public void setDataSourceSettings(DataSourceSettings settings)
   {
     if( settings == null || settings == dataSource ) return;		 
	 
	 if( debugEnabled )
	 {
	   ConsoleLogger.println("[.....]BLK: set data source settings");	   
	 }   

     DataSourcesLogger.logText("BLK - set data source settings - START");
	 
     this.batchGuard.reload();
     
	    try
		{		 	 		 
		 // clear cached settings
		 settings.clearCache();
		 
		 // determine which commodity need to switch sources
		 ObjectList tradeMap = new ObjectList();
		 ObjectList bidAskMap = new ObjectList();
		 ObjectList tradeNullMap = new ObjectList(0);
		 ObjectList bidAskNullMap = new ObjectList(0);
		 			 		
		 DataSource2 source;			
		 DataSource2 newsource;
		 WrappedContract wc;
		 OptionSource os;
		 KeyList kl = this.quotes.getKeys();
		 for(int i=0;i<kl.size();i++)
		 {
		   wc = kl.getKey(i);
		 						
		   if(isPerpetual(wc)) continue;
					 
		   os = this.quotes.get(wc);			   
			 if(os==null)
			 {
			   continue;
			 }
							
			 // Old routing reads the current dataSource, new routing the passed settings; sources
			 // are compared by identity.
			 source = OrderRouter.routeOrder(this.dataSource, wc, DataSetType.TRADES);						  										
									
			 newsource = OrderRouter.routeOrder(settings, wc, DataSetType.TRADES);
			 
		   if(source!=newsource)
		   {
			 tradeMap.add(wc);
		   }
		   else if(os.getTradeFeed()==null)
		   {
			 tradeNullMap.add(wc);
		   }					   
		   else if(newsource==DataSource2.OPTIONS)
		   {
			 // For OPTIONS the concrete source is chosen per contract, so the feed's actual source
			 // is compared with routeTrade's answer.
			 newsource = OrderRouter.routeTrade(wc);
			 if(os.getTradeFeed().getSource()!=newsource)
			 {
			   tradeMap.add(wc);
			 }
		   }
		   // ba feed
		   if(os.getLevel()==BidAskMode.TOP_BID_ASK)
		   {
			 // Bid/ask feeds are checked only for quotes currently at TOP_BID_ASK, with the same
			 // three cases as for trades.
			 source = OrderRouter.routeOrder(this.dataSource, wc, DataSetType.BIDS_ASKS);
												
			 newsource = OrderRouter.routeOrder(settings, wc, DataSetType.BIDS_ASKS);
			 if(source!=newsource)
			 {
			   bidAskMap.add(wc);
			   continue;
			 }
			 else if(os.getBidAskFeed()==null)
			 {
				 bidAskNullMap.add(wc);
				 continue;
			 }				 
			 else if(newsource==DataSource2.OPTIONS)
			 {
			   newsource = OrderRouter.routeBackOffice(wc);
			   if(os.getBidAskFeed().getSource()!=newsource)
			   {
			     bidAskMap.add(wc);
			     continue;
			   }
			 }
		   }				   						   			  
		 }
		 
		  if(bidAskMap.size()>0)
		  {
			// Old feeds are released before copyFrom, while dataSource still holds the old routing
			// that getBidAskSourceOf and getTradeSourceOf fall back on.
			clearBidAskSources(bidAskMap.getView());
		  }			 			  				  			   		 						 
		  if(tradeMap.size()>0)
		  {
			clearTradeSources(tradeMap.getView());
		  }
										  
		  // From here on, routing through dataSource uses the new settings.
		  this.dataSource.copyFrom(settings);							  
		 
		  if(bidAskMap.size()>0)		
		  {
			HashMap sourcemap = getBidAskSourceMap(bidAskMap.getView());
		 
			for(int i=0;i<bidAskMap.size();i++)
			{
			  wc = (WrappedContract)bidAskMap.get(i);
			  ObservableDataSet bd = sourcemap==null?null:(ObservableDataSet)sourcemap.get(wc);					
			  os = this.quotes.get(wc);
			  if( os!=null )
			  	os.setBidAskFeed(bd);
			}					
		  }			  
		  bidAskMap.release();
				  
		  if(tradeMap.size()>0)
		  {
			HashMap sourcemap = getTradeSourceMap(tradeMap.getView());
						  
			for(int i=0;i<tradeMap.size();i++)
			{
			  wc = (WrappedContract)tradeMap.get(i);
			  MarketDepthFeed td = sourcemap==null?null:(MarketDepthFeed)sourcemap.get(wc);
			  os = this.quotes.get(wc);
			  if( os!=null )
			  	os.setTradeFeed(td);
			}					
		  }
		  tradeMap.release();
		  
		  // Null-feed quotes had nothing to release and only receive new feeds.
		  if(bidAskNullMap.size()>0)
		  {					 
			HashMap sourcemap = getBidAskSourceMap(bidAskNullMap.getView());
		 
			for(int i=0;i<bidAskNullMap.size();i++)
			{
			  wc = (WrappedContract)bidAskNullMap.get(i);
			  ObservableDataSet bd = sourcemap==null?null:(ObservableDataSet)sourcemap.get(wc);
			  os = this.quotes.get(wc);
			  if( os!=null )
			  	os.setBidAskFeed(bd);
			}				  	
		  }
		  bidAskNullMap.release();
			  		 
		  if(tradeNullMap.size()>0)
		  {
			HashMap sourcemap = getTradeSourceMap(tradeNullMap.getView());
						  
			for(int i=0;i<tradeNullMap.size();i++)
			{
			  wc = (WrappedContract)tradeNullMap.get(i);
 			  MarketDepthFeed td = sourcemap==null?null:(MarketDepthFeed)sourcemap.get(wc);
              
			  os = this.quotes.get(wc);
			  if( os!=null )
			  	os.setTradeFeed(td);
			}				  	
		  }	
		  tradeNullMap.release();			
		  
		}				
	    catch (Throwable ioe) 
		{
		  ErrorReporter.report(ioe,this.getClass(), "set data source settings");
		}   
	 	 
		this.batchGuard.endReload();
		
		DataSourcesLogger.logText("BLK - set data source settings - STOP");
	}	

	/**
	 * Only SERVER has a settings store; any other source gets null, so lookups yield no feed and
	 * releases save nothing.
	 */
	SettingsStore getProvider(DataSource2 source)
	{
		if(source == DataSource2.SERVER)
		{
			return this.subscriptionHub;
		}
		
		return null;
	}
	
	/**
	 * A null snapshot selects every cached perpetual.
	 */
	void reloadAllPerpetuals()
	{
		reloadPerpetuals(null);
	}
	
	
	/**
	 * Re-points subscribed perpetual proxies whose substitute changed. For each changed or newly
	 * mapped proxy, the new actual contract is registered once per reference the proxy holds at
	 * each level, the proxy is rewired to the new actual quote, and the old actual contract is
	 * unregistered the same number of times. Does nothing when not started.
	 */
	void reloadPerpetuals(PerpetualsSnapshot ps)
	{
		if(!started2) return;
		
		if(debugEnabled)
		{			
			if(ps == null)
				ConsoleLogger.println("[.....]BLK: reload perpetuals");
			else
				ConsoleLogger.println("[.....]BLK: reload "+ps);
		}
		
		DataSourcesLogger.logText("BLK - reload perpetuals - START");
		
		this.batchGuard.reload();
		   
	    try 
		{
	      WrappedContract wrapped;
		  WrappedContract newMapping;
		  
		  OptionSource optionSource;
		  OptionSourceProxy proxy;
		  		  		  		  	  
	      // find currently subscribed perpetuals that have changed their mapped symbol    		  			  		    
	      
		  // find already subscribed optionSources that are perps
   		  ObjectList cp = new ObjectList();
		  
		  // mapping symbols
		  Hashtable sm = new Hashtable();								 		  		
		  WrappedContract pwc;
		  
	      synchronized (lock)
	      {	      	
	        KeyList kl = this.quotes.getKeys();
	      	for(int i=0;i<kl.size();i++)
	      	{
	        	  wrapped = kl.getKey(i);	
          
	        	  // When ps is given, only perpetuals it contains are reloaded.
	        	  if(isPerpetual(wrapped) && (ps == null || ps.containsSymbol(wrapped)))
	        	  {
				     cp.add(wrapped);
	          
					 proxy = (OptionSourceProxy)this.quotes.get(wrapped);
					 if( proxy != null )
					 {
				       optionSource = proxy.getWrapped();
				       // sm remembers the actual contract each proxy currently wraps, for
				       // comparison with the new overrides.
				       if(optionSource!=null)
					      sm.put(wrapped, (WrappedContract)optionSource.getUnderlying());											
					 }									
	        	  }
	      	}						  	
	      }
		  
		  // obtain current symbol mappings
		  Hashtable pp = getSymbolOverrides(cp.getView());
		  
		  // With no current overrides there is nothing to switch, and the steps below are skipped.
		  if(pp!=null && pp.size()>0)
		  {
			// remove identical mappings
			ObjectList newCP = new ObjectList(cp.size()); 
			WrappedContract wrapped1,wrapped2,wrapped3;
			
			for(int i=0;i<cp.size();i++)
			{
				wrapped1 = (WrappedContract)cp.get(i);
				
				wrapped2 = (WrappedContract)sm.get(wrapped1);
					
				wrapped3 = (WrappedContract)pp.get(wrapped1);
									
				// symbol have been modified or not previously subscribed
				if(wrapped2==null || wrapped3==null || !wrapped2.equals(wrapped3))
				{												
					// Kept when the proxy wrapped nothing before, has no mapping now, or maps to a
					// different contract; unchanged mappings are dropped.
					newCP.add(wrapped1);
				}				
			}
			
			cp.release();
			cp = newCP; // modified and new
			
			if( cp.size() > 0 )
			{								
				ObjectList tradeUnSub = new ObjectList(cp.size());
				ObjectList bidAskUnSub = new ObjectList(cp.size());
				
				ObjectList tradeSub = new ObjectList(cp.size());
				ObjectList bidAskSub = new ObjectList(cp.size());
				
				// obtain levels of previous mapped symbols				
				WrappedContract actual;
				synchronized (lock)
				{		
		  		  ConsoleLogger.flushLog();
				  ConsoleLogger.println("[.....]BLK: reload perpetuals");
				  
				  for(int i=0;i<cp.size();i++)
				  {
					wrapped = (WrappedContract)cp.get(i);
					actual = (WrappedContract)pp.get(wrapped);
					
					proxy = (OptionSourceProxy)this.quotes.get(wrapped);					
					
					// determine actual contract								    
					optionSource = proxy.getWrapped();
					pwc = optionSource==null?null:(WrappedContract)optionSource.getUnderlying();
					
					// obtain levels added to each quotes
					int tdcount = proxy.getLevelRef(BidAskMode.NO_BID_ASK);
					int bacount = proxy.getLevelRef(BidAskMode.TOP_BID_ASK);	
										
					if( tdcount > 0 )
					{
						StringBuilder sb = StringBuilderPool.borrow();
						sb.append("[.....]BLK:@");
						sb.append(BidAskMode.NO_BID_ASK);
						sb.append(" perpetual ");
						sb.append(wrapped);
						sb.append(" switch from ");
						sb.append(pwc);
						sb.append(" to ");
						sb.append(actual);
						sb.append(" (TD=");
						sb.append(tdcount);
						sb.append(")");
						ConsoleLogger.println(sb.toString());
						StringBuilderPool.recycle(sb);
					}
					if( bacount > 0 )
					{
						StringBuilder sb = StringBuilderPool.borrow();
						sb.append("[.....]BLK:@");
						sb.append(BidAskMode.TOP_BID_ASK);
						sb.append(" perpetual ");
						sb.append(wrapped);
						sb.append(" switch from ");
						sb.append(pwc);
						sb.append(" to ");
						sb.append(actual);
						sb.append(" (BA=");
						sb.append(bacount);
						sb.append(")");
						ConsoleLogger.println(sb.toString());
						StringBuilderPool.recycle(sb);
					}					
								
					// duplicate each request
					for(int j=0;j<tdcount;j++)
					{
						// One entry per reference: registerRegularContracts adds one count per
						// entry, so the new actual quote gets as many counts as the proxy holds.
						// For example TD=2 and BA=1 give two trade registrations and one bid/ask
						// registration of the new contract, and as many unregistrations of the old
						// one.
						tradeSub.add(actual);
						tradeUnSub.add(pwc);
					}
					// duplicate each request					
					for(int j=0;j<bacount;j++)
					{
						bidAskSub.add(actual);
						bidAskUnSub.add(pwc);
					}										
				  }													

		  		  ConsoleLogger.flushLog();
				}
				
				// subscribe new mappings
				OrderedMap bidAskSubscribed = registerQuotes(bidAskSub.getView(), BidAskMode.TOP_BID_ASK);
				// Both levels are registered before any old mapping is released.
				OrderedMap tradeSubscribed = registerQuotes(tradeSub.getView(), BidAskMode.NO_BID_ASK);
				
				tradeSub.release();
				bidAskSub.release();
				
				synchronized (lock)
				{
				  for(int i=0;i<cp.size();i++)
				  {
					  wrapped = (WrappedContract)cp.get(i);
											
					  proxy = (OptionSourceProxy)this.quotes.get(wrapped);
					  
					  newMapping = (WrappedContract)pp.get(wrapped);
					  
					  optionSource = null;
					  if( newMapping != null )
					  {
						  // The bid/ask result is preferred; the trade result is used when the
						  // contract was not registered at TOP_BID_ASK. If neither holds it, the
						  // proxy ends up wrapping null.
						  optionSource = bidAskSubscribed==null?null:bidAskSubscribed.get(newMapping);
						  if(optionSource==null)
						  {
							  optionSource = tradeSubscribed==null?null:tradeSubscribed.get(newMapping);
						  }							  
					  }
					  
					  // Proxies are rewired before the old actual quotes are unregistered, so none
					  // keeps pointing at a quote released below.
					  proxy.setWrapped(optionSource);	      						  
				  }				
				}
				
				if(bidAskSubscribed!=null) bidAskSubscribed.release();
				if(tradeSubscribed!=null) tradeSubscribed.release();
				
				// unsubscribe old mappings
				unregisterCommodityQuotes(tradeUnSub.getView(), BidAskMode.NO_BID_ASK);
				unregisterCommodityQuotes(bidAskUnSub.getView(), BidAskMode.TOP_BID_ASK);
				
				tradeUnSub.release();
				bidAskUnSub.release();
			}
		  }			  
		  cp.release();		  
		  sm.clear();	  	  	  	  			  					  		  
		}				
	    catch (Throwable ioe) 
		{
		  ErrorReporter.report(ioe,this.getClass(), "reload perpetuals");
		}   
	 	 
		this.batchGuard.endReload();
		
		DataSourcesLogger.logText("BLK - reload perpetuals - STOP");
	}	
	
	/**
	 * Has the hub process the updates buffered by subscribe.
	 */
	void refresh()
	{
	  this.subscriptionHub.loadBuffer();
	}
}
