/*
 * Combines depth-of-market books from the trading sessions into one data source, keeping a
 * reference-counted RegistrationEntry per contract and quote mode. getBidTable counts contracts in
 * at a level and the subscribe and unsubscribe methods count them out, and each then calls
 * refresh, which reassigns every entry to a session able to serve it. Implied and outright
 * contracts go through the same steps in separate tables: contract to entry, contract to owning
 * session, and a set of contracts no session could supply. Connection status changes arrive
 * through a ConnectionListener and also trigger refresh.
 */
package CVS.orderentry2;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.dom.connection.TradingSession;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.DataSource2;
import CVS.dom.DomBook;
import CVS.dom.DomDataSource;
import CVS.dom.DomQuoteMode;
import CVS.order.ConnectionState;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

class DomSubscriptionManager extends LifecycleObject implements DomDataSource {

	/**
	 * Console tracing of registrations and failures is on only when the application runs in GUI
	 * mode.
	 */
	private boolean debugEnabled =
			CVSApplication.isGuiMode();
	
	private AccountPanelHost connections;
	/**
	 * The registration tables map a contract to its RegistrationEntry, and the owner tables map
	 * the same contract to the TradingSession whose book that entry currently wraps; refresh reads
	 * and updates each pair together.
	 */
	private NullSafeHashtable impliedRegistrations, impliedOwners, 
	                          outrightRegistrations, outrightOwners;
	/**
	 * Passed to every new RegistrationEntry, which reports it back from getSource.
	 */
	private DataSource2 scope =
	        DataSource2.OPTIONS;
	private ConnectionListener listener;
	/**
	 * Contracts that no session could serve in a refresh; later refreshes leave them out of the
	 * search until a CONNECTED status clears these sets.
	 */
	private HashSet failedImplied, 
	                failedOutright;
	
        /**
         * The listener is registered with the host here and removed only in release, so a manager
         * that is never released keeps receiving connection changes.
         */
        public DomSubscriptionManager(AccountPanelHost connections) {
            this.connections = connections;
            this.listener = new ConnectionListener(this);
            
            impliedRegistrations = new NullSafeHashtable();
            impliedOwners = new NullSafeHashtable();
            outrightRegistrations = new NullSafeHashtable();
            outrightOwners = new NullSafeHashtable();
            
            failedImplied = new HashSet();
            failedOutright = new HashSet();
            
            connections.addListener(listener);
        }
        
        
        /*  (non-Javadoc)
         * @see CVS.LifecycleObject#release()
         */
        @Override
        public void release() {            
            // A second release returns at once, which matters because connections is set to null
            // below.
            if (isReleased2())
                return;
            
            connections.removeListener(listener);
            
            // Each entry detaches from its backing book before the tables are emptied.
            for (RegistrationEntry entry : (Collection<RegistrationEntry>)impliedRegistrations.values()) 
                entry.release();
            impliedRegistrations.clear();
            impliedOwners.clear();

            for (RegistrationEntry entry : (Collection<RegistrationEntry>)outrightRegistrations.values()) 
                entry.release();            
            outrightRegistrations.clear();
            outrightOwners.clear();
            
            failedImplied.clear();
            failedOutright.clear();            
            
            // With connections null, getBook and getAskTable return null and refresh returns at
            // once, so calls that arrive after release reach no session.
            connections = null;

            super.release();
        }

        
        /**
         * Counts each contract in at the given level, creating its entry on first use, then
         * refreshes and returns a map from contract to RegistrationEntry holding only the
         * contracts that now have a source. The caller gets the entry, not the session's book, so
         * its listeners stay attached when refresh moves the contract to another session. For
         * example, with contracts A and B where only A finds a session, the map holds A alone and
         * B joins the failed set.
         */
        @Override
        public HashMap getBidTable(ObjectListView contracts, 
                                   int level, 
                                   DomQuoteMode quoteMode) 
        {
            if (debugEnabled) {
                StringBuilder sb = StringBuilderPool.borrow();
                
                sb.append("[........]DOM-OE-DS-" + quoteMode + 
                          ":@" + level + " registering: ");            
                for (int i = 0; i < contracts.size(); ++i) {
                    if (i > 0)
                        sb.append(", ");
                    sb.append(contracts.get(i));
                }
            
                ConsoleLogger.println(sb);
                
                StringBuilderPool.recycle(sb);
            }

            HashMap book = new HashMap();
            // IMPLIED selects the implied tables; every other mode uses the outright ones, here
            // and in subscribe and unsubscribe.
            NullSafeHashtable regs = (quoteMode == DomQuoteMode.IMPLIED ?
                    impliedRegistrations : 
                    outrightRegistrations);            
            for (Contract c : (Iterable<Contract>)contracts) {                
                RegistrationEntry reg;
                
                // Entry creation holds the manager lock, the same lock refresh holds, so concurrent
                // callers for the same contract share one entry.
                synchronized(this) {
                    reg = (RegistrationEntry)regs.get(c);
                    if (reg == null) {
                        reg = new RegistrationEntry(c, scope);
                        regs.put(c, reg);
                    }
                }
                
                synchronized (reg) {
                    reg.increment(level);
                }
            }            
                        
            // Refreshing once after the whole loop lets refresh group the new contracts by level,
            // so each session gets one request per level instead of one per contract.
            refresh();
            
            for (Contract c : (Iterable<Contract>)contracts) {
                // Read without the manager lock; a contract that is missing or still has no source
                // is left out of the result.
                RegistrationEntry reg = (RegistrationEntry)regs.get(c);
                if ((reg != null) && (reg.hasSource()))
                    book.put(c, reg);
            }
            
            return book;
        }

        
        /**
         * Returns the first non-null book from the sessions in settings-list order, asking only
         * sessions that are CONNECTED and report the depth-of-market feature. It bypasses the
         * registration tables, so nothing is counted or owned; it returns null after release or
         * when no session has the contract.
         */
        @Override
        public DomBook getBook(Contract c, int level, DomQuoteMode quoteMode) {
            AccountPanelHost afp = connections;

            if (afp == null)
                return null;
            
            if (debugEnabled) {
                ConsoleLogger.println("[........]DOM-OE-DS-" + quoteMode + ":@" + level + 
                        " snapshoting: " + c);
            }
            
            // run through all adapters that implement depth and try to find
            // one that takes care of the instrument
            DomBook book;
            
            for (AccountSettings as : (Iterable<AccountSettings>)afp.getSettingsList()) {
                TradingSession session = afp.getSession(as);         
                
                if ((session == null) ||
                    (session.getState() != ConnectionState.CONNECTED))
                    continue;
                
                AdapterFeatures features = session.getFeatures();
                
                if ((features == null) ||
                    (!features.getBoolean(AdapterFeatures.depthOfMarketFlag))) 
                    continue;
                
                book = session.getDomDataSource().getBook(c, level, quoteMode);
                if (book != null)
                    return book;
            }
            
            return null;
        }
        
        
        /**
         * Collects ask tables directly from each CONNECTED, depth-capable session in settings-list
         * order, without touching the registration tables. Every session is sent the full contract
         * list, and when a later session returns a contract already found, its book replaces the
         * earlier one. The loop stops once every contract has been matched, so if the first
         * session returns both A and B, the second is never asked. Returns null after release and
         * an empty map when nothing matches.
         */
        @Override
        public HashMap getAskTable(ObjectListView contracts,
                                   int level, 
                                   DomQuoteMode quoteMode)
        {
            AccountPanelHost afp = connections;
            if (afp == null)
                return null;

            if (debugEnabled) {
                StringBuilder sb = StringBuilderPool.borrow();
                
                sb.append("[........]DOM-OE-DS-" + quoteMode + 
                          ":@" + level + " snapshoting: ");            
                for (int i = 0; i < contracts.size(); ++i) {
                    if (i > 0)
                        sb.append(", ");
                    sb.append(contracts.get(i));
                }
            
                ConsoleLogger.println(sb);

                StringBuilderPool.recycle(sb);
            }
            
            // Tracks which requested contracts still lack a book so the loop can stop early;
            // removal is by identity, so it only matches the same Contract objects the session
            // hands back.
            ObjectList unmatched = new ObjectList();
            unmatched.addAll(contracts);
            
            HashMap books = new HashMap();
            
            for (AccountSettings as : (Iterable<AccountSettings>)afp.getSettingsList()) {
                TradingSession session = afp.getSession(as);
                
                if ((session == null) ||
                    (session.getState() != ConnectionState.CONNECTED))
                    continue;
                
                AdapterFeatures features = session.getFeatures();
                
                if ((features == null) ||
                    (!features.getBoolean(AdapterFeatures.depthOfMarketFlag))) 
                    continue;
                
                HashMap sources = session.getDomDataSource().getAskTable(contracts, 
                                                                     level,                
                                                                     quoteMode);

                if (sources != null) {
                    for (Object o : sources.entrySet()) {
                        Map.Entry<Contract, DomBook> mapping =                                
                                (Map.Entry<Contract, DomBook>)o;
                        Contract c = mapping.getKey();
                        
                        books.put(c, mapping.getValue());
                        unmatched.removeIdentity(c);
                    }
                }
                
                if (unmatched.size() == 0)
                    break;
            }
            
            return books;
        }
        
        
        /**
         * Lowers the entry's count at the given level by one for a single contract and refreshes;
         * a contract with no entry in this mode returns without a refresh.
         */
        @Override
        public void subscribe(Contract c, int level, DomQuoteMode quoteMode) {
            if (debugEnabled) {
                ConsoleLogger.println("[........]DOM-OE-DS-" + quoteMode + 
                        ":@" + level + " unregistering: " + c);
            }
            
            NullSafeHashtable regs = (quoteMode == DomQuoteMode.IMPLIED ?
                    impliedRegistrations : 
                    outrightRegistrations);            
            RegistrationEntry reg = (RegistrationEntry)regs.get(c);
            if (reg == null)
                return;

            synchronized(reg) {
                reg.decrement(level);
            }
            
            refresh();
        }
        
        
        /**
         * Lowers the count at the given level for each listed contract that has an entry, skipping
         * the others, then refreshes once. Entries stay in the tables when their counts reach
         * zero; refresh then clears their book and stops seeking a source for them.
         */
        @Override
        public void unsubscribe(ObjectListView contracts, 
                                int level, 
                                DomQuoteMode quoteMode) 
        {            
            if (debugEnabled) {
                StringBuilder sb = StringBuilderPool.borrow();
                
                sb.append("[........]DOM-OE-DS-" + quoteMode + 
                          ":@" + level + " unregistering: ");            
                for (int i = 0; i < contracts.size(); ++i) {
                    if (i > 0)
                        sb.append(", ");
                    sb.append(contracts.get(i));
                }
            
                ConsoleLogger.println(sb);

                StringBuilderPool.recycle(sb);
            }
            
            NullSafeHashtable regs = (quoteMode == DomQuoteMode.IMPLIED ?
                    impliedRegistrations : 
                    outrightRegistrations);
            
            for (Contract c : (Iterable<Contract>)contracts) {
                RegistrationEntry reg = (RegistrationEntry)regs.get(c);
                if (reg == null)
                    continue;

                synchronized(reg) {
                    reg.decrement(level);
                }
            }
            
            refresh();
        }
        
        
        /**
         * Reassigns sources in three passes under the manager lock. First it drops owners that are
         * disconnected or whose assigned level differs from the entry's highest requested level,
         * and groups every sourceless, still-wanted contract by that level. Then it offers each
         * group to every CONNECTED, depth-capable session in settings-list order. Finally it adds
         * whatever no session took to the failed sets. A session earlier in the settings list
         * therefore wins a contract over later ones.
         */
        private synchronized void refresh() {
            AccountPanelHost afp = connections;
            if (afp == null)
                return;
            
            // Built fresh on each refresh, these map a requested level to the contracts needing a
            // source at it; entries A and B peaking at 10 and C at -1 give {10: [A, B], -1: [C]}.
            NullSafeHashtable impliedToReg = new NullSafeHashtable(),
                              outrightToReg = new NullSafeHashtable();
            
            for (Object o : impliedRegistrations.entrySet()) {
                Map.Entry<Contract, RegistrationEntry> mapping = 
                        (Map.Entry<Contract, RegistrationEntry>)o;
                Contract c = mapping.getKey();
                RegistrationEntry reg = mapping.getValue();
                
                // A zero maximum means every count is zero or below, so the entry drops its book
                // before ownership is checked.
                if (reg.maxLevel() == 0) 
                    // nobody is registered
                    reg.setSource(null);
                
                TradingSession session = (TradingSession)impliedOwners.get(c);
                // A contract with no recorded owner is handled like one whose session has
                // disconnected, so both fall through to the search below.
                ConnectionState state = (session != null ?
                                         session.getState() :
                                         ConnectionState.DISCONNECTED); 
                if (state != ConnectionState.CONNECTED) {                    
                    impliedOwners.remove(c);
                    session = null;
                }
                
                // When the entry's highest requested level no longer equals the level the session
                // was asked for, the owning session's source is called with the old assigned level
                // in implied mode. Ownership is then dropped so the contract is sought again at
                // its new level; an entry assigned 10 whose counts now peak at 20 is regrouped
                // under 20.
                if ((session != null) && 
                    (reg.maxLevel() != reg.getAssignedLevel())) 
                {                                        
                    DomDataSource ds = session.getDomDataSource();
                    if (ds != null)
                        ds.subscribe(c, 
                                     reg.getAssignedLevel(), 
                                     DomQuoteMode.IMPLIED);
                    
                    impliedOwners.remove(c);
                    session = null;
                }

                // From here the entry has no owner: its book is cleared, which removes its
                // listener from that book, and it joins the group for its highest level unless
                // that level is 0 or the contract failed earlier.
                if (session == null) {                    
                    reg.setSource(null);
                    impliedOwners.remove(c);
                    
                    int level = reg.maxLevel();
                    
                    if ((level != 0) && (!failedImplied.contains(c))) {
                        ObjectList subs =
                                (ObjectList)impliedToReg.get(level);
                        if (subs == null) {
                            subs = new ObjectList();
                            impliedToReg.put(level, subs);
                        }
                        // indexOfEqual keeps a contract from being listed twice in one level
                        // group.
                        if (subs.indexOfEqual(c) < 0)
                            subs.add(c);
                    }                    
                }
            }

            // Same steps as the implied loop above, applied to the outright tables and failed set.
            for (Object o : outrightRegistrations.entrySet()) {
                Map.Entry<Contract, RegistrationEntry> mapping = 
                        (Map.Entry<Contract, RegistrationEntry>)o;
                Contract c = mapping.getKey();
                RegistrationEntry reg = mapping.getValue();
                
                if (reg.maxLevel() == 0) 
                    // nobody is registered
                    reg.setSource(null);
                
                TradingSession session = (TradingSession)outrightOwners.get(c);
                ConnectionState state = (session != null ?
                                         session.getState() :
                                         ConnectionState.DISCONNECTED); 
                if (state != ConnectionState.CONNECTED) {                    
                    outrightOwners.remove(c);
                    session = null;
                }
                
                // As in the implied loop, a level change calls the owning source with the old
                // assigned level in outright mode and drops ownership.
                if ((session != null) && 
                    (reg.maxLevel() != reg.getAssignedLevel())) 
                {                                        
                    DomDataSource ds = session.getDomDataSource();
                    if (ds != null)
                        ds.subscribe(c, 
                                     reg.getAssignedLevel(), 
                                     DomQuoteMode.OUTRIGHT);
                    
                    outrightOwners.remove(c);
                    session = null;
                }

                if (session == null) {                    
                    reg.setSource(null);
                    outrightOwners.remove(c);
                    
                    int level = reg.maxLevel();
                    
                    if ((level != 0) && (!failedOutright.contains(c))) {
                        ObjectList subs = 
                                (ObjectList)outrightToReg.get(level);
                        if (subs == null) {
                            subs = new ObjectList();
                            outrightToReg.put(level, subs);
                        }
                        if (subs.indexOfEqual(c) < 0)
                            subs.add(c);
                    }                    
                }
            }
                        
            // now try to find the best source
            for (AccountSettings as : (Iterable<AccountSettings>)afp.getSettingsList()) {
                // Sessions are visited in settings-list order, which sets the priority for
                // claiming contracts.
                TradingSession session = afp.getSession(as);
                
                if ((session == null) ||
                    (session.getState() != ConnectionState.CONNECTED))
                    continue;
                
                AdapterFeatures features = session.getFeatures();
                
                // This pass checks depth of market, the same as getBook and getAskTable.
                if ((features == null) ||
                    (!features.getBoolean(AdapterFeatures.depthOfMarketFlag))) 
                    continue;
                
                DomDataSource ds = session.getDomDataSource();
                
                // Each level group goes to this session as a single getBidTable request.
                for (Object o1 : impliedToReg.entrySet()) {
                    Map.Entry<Integer, ObjectList> mapping = 
                            (Map.Entry<Integer, ObjectList>)o1;
                    int level = mapping.getKey();
                    ObjectList contracts = mapping.getValue();
                    
                    // Groups already emptied by earlier sessions are skipped, so no empty request
                    // is sent.
                    if (contracts.size() == 0)
                        continue;
                    
                    HashMap books = (ds != null ? 
                                     ds.getBidTable(contracts.getView(), 
                                                    level,
                                                    DomQuoteMode.IMPLIED) :
                                     null);
                    
                    if (books != null) {
                        for (Object o2 : books.entrySet()) {
                            Map.Entry<Contract, DomBook> mapping1 = 
                                    (Map.Entry<Contract, DomBook>)o2;
                            Contract c = mapping1.getKey();
                            DomBook book = mapping1.getValue();
                            RegistrationEntry reg = 
                                    (RegistrationEntry)impliedRegistrations.get(c);

                            // Wrapping the session's book re-notifies the entry's listeners with
                            // its current fields, bids and offers; the stored level lets a later
                            // change in requested level be detected at the top of refresh.
                            reg.setSource(book);
                            reg.setAssignedLevel(level);
                            
                            impliedOwners.put(c, session);
                            // Removing the contract stops later sessions from being asked for it;
                            // anything still listed after the last session counts as failed.
                            contracts.removeIdentity(c);
                        }
                    }
                }

                ds = session.getDomDataSource();
                // Outright groups are offered to the same session in the same way, with results
                // recorded in the outright tables.
                for (Object o1 : outrightToReg.entrySet()) {
                    Map.Entry<Integer, ObjectList> mapping = 
                            (Map.Entry<Integer, ObjectList>)o1;
                    int level = mapping.getKey();
                    ObjectList contracts = mapping.getValue();
                    
                    if (contracts.size() == 0)
                        continue;
                    
                    HashMap books = (ds != null ? 
                                     ds.getBidTable(contracts.getView(), 
                                                    level,
                                                    DomQuoteMode.OUTRIGHT) :
                                     null);                                 
                    
                    if (books != null) {
                        for (Object o2 : books.entrySet()) {
                            Map.Entry<Contract, DomBook> mapping1 = 
                                    (Map.Entry<Contract, DomBook>)o2;
                            Contract c = mapping1.getKey();
                            DomBook book = mapping1.getValue();
                            RegistrationEntry reg = 
                                    (RegistrationEntry)outrightRegistrations.get(c);

                            reg.setSource(book);
                            reg.setAssignedLevel(level);
                            
                            outrightOwners.put(c, session);
                            contracts.removeIdentity(c);
                        }
                    }
                }
            }
            
            // mark up the remaining as failed 
            for (ObjectList contracts : (Collection<ObjectList>)impliedToReg.values()) {                
                // Contracts left in any group were claimed by no session; they stay out of later
                // searches until a CONNECTED status arrives.
                for (Contract c : (Iterable<Contract>)contracts) {
                    failedImplied.add(c);
                }                    
            }                

            // mark up the remaining as failed 
            for (ObjectList contracts : (Collection<ObjectList>)outrightToReg.values()) {                
                // Same marking for outright contracts no session claimed.
                for (Contract c : (Iterable<Contract>)contracts) {
                    failedOutright.add(c);
                }                    
            }                                
            
            // The trace lists the whole failed sets, including contracts that failed in earlier
            // refreshes.
            if (debugEnabled) {
                int index;
                
                if (failedImplied.size() > 0) {
                    ConsoleLogger.print("[........]DOM-OE-DS:failed to register implied: ");

                    index = 0;             
                    for (Contract c : (HashSet<Contract>)failedImplied) {
                        if (index > 0)
                            ConsoleLogger.print(", ");

                        ConsoleLogger.print(c);
                        index++;                                     
                    }
                    
                    ConsoleLogger.flushLog();
                }
                
                if (failedOutright.size() > 0) {
                    ConsoleLogger.print("[........]DOM-OE-DS:failed to register outright: ");

                    index = 0;             
                    for (Contract c : (HashSet<Contract>)failedOutright) {
                        if (index > 0)
                            ConsoleLogger.print(", ");

                        ConsoleLogger.print(c);
                        index++;                                     
                    }
                    
                    ConsoleLogger.flushLog();
                }                
            }
        }


        /**
         * Reached through ConnectionChangeTask whenever an account's connection status changes. A
         * CONNECTED status first clears both failed sets, so every wanted contract is offered to
         * the sessions again and a new connection can pick up contracts that failed before. Any
         * other status only refreshes, which drops owners whose session is no longer CONNECTED and
         * seeks new sources for their contracts.
         */
        final void onConnectionStatus(ConnectionState status) {
            if (status == ConnectionState.CONNECTED) {
                // reset the failed sets
                failedImplied.clear();
                failedOutright.clear();
                
                refresh();                
            } else
                refresh();
                
        }

        
}
