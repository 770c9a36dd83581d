/*
 * Keeps P/L state per account: each account reference maps to a PlAccount whose contract states
 * each hold a profit engine, a net position and a quote. Positions enter through addPositions,
 * which groups order entries by resolved contract and adds each group to an existing or new
 * contract state. Only new states get quotes registered and fetched, and only they are reported to
 * the observers. removePositions and removeAccountPositions undo this, unregistering quotes before
 * notifying. updateFills copies report status or order id from fill reports onto stored filled
 * orders, and quote changes reaching onContractUpdated go to the quote listeners.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.r.order.MessageView;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.ReportAction;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotMode;
import CVS.quotes.SpecializedSnapshotApi;
import CVS.quotes.QuoteType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.order.entry3.ContractUtil;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.plengine.state.PlAccount;
import CVS.deviation.PriceRegistry;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Hashtable;
import java.util.Set;

public class PositionLedgerEngine extends LifecycleObject
{
    /**
     * Bid/ask mode passed to every quote fetch, snapshot and unregister call in this class.
     */
    private static final BidAskMode priceType = BidAskMode.TOP_BID_ASK;

    /**
     * Shared empty view that getAccountNetPositions returns whenever the account is null or
     * unknown.
     */
    private static final ObjectListView EMPTY_POSITIONS = new ObjectList(0).getView();
    
    /**
     * Maps an account reference (MessageView) to its PlAccount, filled by addPositions and emptied
     * in release.
     */
    CVS.collections.NullSafeHashtable accountEngines;
    
    /**
     * observers receive AccountCacheListener engine added/removed events; quoteListeners receive
     * ExecutionListener quote updates.
     */
    private ObjectList observers, quoteListeners;

    /**
     * Quote cache filled by registerQuotes, keyed by each quote's underlying contract and read
     * back by getQuote and when states receive their quote.
     */
    private NullSafeHashtable quotesByContract;
    
    /**
     * When true, quotes are fetched with fetchQuotes and also unregistered from the quote API; the
     * flag is also handed to each new ContractState.
     */
    private boolean batchQuotes;
    
    /**
     * Consulted only when batchQuotes is false: selects per-contract snapshots from the account
     * handler instead of snapshotQuotes.
     */
    private boolean useFallbackQuotes;
    
    /**
     * Guards the lookup-or-create of a PlAccount in addPositions and the lookup in updateFills.
     */
    private Object lock = new Object();  
    
    /**
     * Prepares newly registered contract states before their quotes are set, and is released first
     * in release.
     */
    private CVS.orderentry.plengine.state.PlUpdater quoteUpdater;

    /**
     * Creates the position manager.
     *
     */
    public PositionLedgerEngine( boolean batchQuotes, boolean useFallbackQuotes )
    {
        // Failures are reported, not thrown, so a failed step leaves the later fields unset.
        try {
            this.accountEngines 	  = new NullSafeHashtable( 11, 11.0f );
            
            this.quotesByContract 	  = new NullSafeHashtable();
            this.observers 			  = new ObjectList( 1 );
            this.quoteListeners       = new ObjectList( 1 );   
            this.batchQuotes          = batchQuotes;
            this.useFallbackQuotes    = useFallbackQuotes;
            // The updater is built with a FrameTree around this engine.
            this.quoteUpdater         = new CVS.orderentry.plengine.state.PlUpdater( new FrameTree( this ) );
        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - create" );
        }
    }

    /**
     * Order matters: quote updater and cache first, then the listener lists, then quote
     * unregistration and release of each account, and finally the account map and the base object.
     */
    @Override
    public void release()
    {
        // A second call returns at once, so the work below runs at most once.
        if( isReleased2() == true ) {
            return;
        }

        try {
            //release the quote updater and clear the cached quotes
            quoteUpdater.release();
            quotesByContract.clear();
            
            observers.release();
            quoteListeners.release();
            
            // The inner try lets a failure inside the account loop be reported while
            // accountEngines.clear and super.release still run.
            try {
                Enumeration i = accountEngines.keys();
                while( i.hasMoreElements() == true  ) {
                    MessageView contractRef = (MessageView) i.nextElement();
                    PlAccount plAccount = (PlAccount) accountEngines.get( contractRef );
                    
                    // Only live contract states are collected, since released states have nothing
                    // left to unregister.
                    ObjectList contractStates = new ObjectList( plAccount.getContractCount() );					
                    for( int c = 0; c < plAccount.getContractCount(); c++ ) {
                        CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContract( c );
                        if( contractState == null || contractState.isReleased2() == true ){ 
                            continue;
                        }
                        else {
                            contractStates.add( contractState );
                        }
                    }
                    
                    //unregister all the quotes
                    unregisterQuotes( contractStates.getView() );
                    contractStates.release();
                    
                    //release the auxilary account object
                    plAccount.release();
                }
            } catch( Throwable t ){
                // A failure here stops the remaining accounts, but the map is still cleared below.
                ErrorReporter.report( t, getClass(), "release" );
            }
            
            accountEngines.clear();
        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - release" );
        }

        super.release();
    }

    /**
     * Adds a new position to the contract engine. An instance of ContractEngine will be created for the contract
     * associated with this position if one doesn't already exist.
     *
     * @param accountRef the account reference.
     * @param position the position to add.
     */
    public void addPosition( MessageView accountRef, OrderEntry position )
    {
        // Wraps the single position in a one-element list and releases that list after
        // addPositions has consumed it.
        try {
            ObjectList positions = new ObjectList( 1 );
            positions.add( position );

            addPositions( accountRef, positions.getView() );
            positions.release();
        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - add position" );
        }
    }
    
    /**
     * Rebuilds every account's contract grouping from its current entries. For each account, the
     * order entries of all net positions are flattened into one list before clearAccountData drops
     * them. Quotes are unregistered, and the entries are fed back through addPositionsFor, so the
     * grouping in addPositions, including the pit/electronic offset setting, is applied afresh.
     */
    public void regroupByComposite()
    {
        try {
            Enumeration i = accountEngines.elements();
            while( i.hasMoreElements() ) {
                PlAccount plAccount = (PlAccount) i.nextElement();
                ObjectListView netPositions = getNetPositions( plAccount.account );
                
                //flatten the net positions to row level, get all positions from each contract
                ObjectList positions = new ObjectList();
                // The snapshots are copied into positions here because clearAccountData below
                // would otherwise leave nothing to re-add.
                for( NetPosition netPos : (Iterable<NetPosition>) netPositions ){
                    positions.addAll( netPos.getPositionSnapshot() );
                }

                //unregister the quotes of the current contracts
                unregisterQuotes( plAccount.getContracts() ); 
                
                //clear only the data from the account
                plAccount.clearAccountData(); 
                
                //now, add positions again
                addPositionsFor( plAccount.account, positions.getView() );
                positions.release();
            }
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - event: group by composite changed" );
        }
    }
    
    /**
     * Utility function. 
     * @see #addPositions
     * @param account
     * @param positions
     */
    public void addPositionsFor( AccountDescription account, ObjectListView positions )
    {
        try {
            // A null account gives a null reference, which addPositions ignores.
            MessageView accountRef = ( account != null ? account.getDescriptor() : null );
            addPositions( accountRef, positions );
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - add positions" );
        }
    }

    /**
     * Adds a collection of positions to the engine. The positions belong to a single account. Positions with
     * contracts that map to the same contract engine are grouped together.
     *
     * @param positions the positions to add.
     */
    public void addPositions( MessageView accountRef, ObjectListView positions )
    {
    	// Null reference or list: nothing is added and no account is created.
    	if( accountRef == null || positions == null ){ 
    		return;
    	}
    	
        try {
            ObjectList newEngines = null;
            
            ContractFactory factory = ContractFactory.getInstance();

            ObjectList qtyGroup;

            Contract pit,
                      contract;

            PlAccount plAccount;
            
            // Each entry's contract is normalized in place before any grouping, so the
            // resolveContract calls below work on the normalized value.
            for( OrderEntry pos : (Iterable<OrderEntry>) positions ){
			     OrderEntry oe = pos;
                 oe.setPrice( OrderEntryUtilities.normalizeContract( oe.getPrice() ) );
            }
            
            // Lookup and creation happen under one lock, so concurrent calls for the same
            // reference share a single PlAccount.
            synchronized( lock ){
				plAccount = (PlAccount) accountEngines.get( accountRef );
	            if( plAccount == null ) {
					AccountDescription account = OrderEntryAPI.getInstance().getAccountForRef( accountRef );
					plAccount = new PlAccount( account );
					accountEngines.put( accountRef, plAccount );
	            }
			}
			
            ObjectList pitPosGroup = null;

            // The caller's list is copied while its backing list is locked. All later steps work
            // on the private copy, from which entries are removed as they are grouped.
            synchronized( positions.getList() ) {
				pitPosGroup = new ObjectList( positions.size() );
				pitPosGroup.addAll( positions );

				//we need again a reference array, but now it must be first in - first out, so
				//we go backward
				pitPosGroup.reverse();
			}
			
			//start processing
			qtyGroup = new ObjectList( pitPosGroup.size() );
			ObjectList updatedStates = null;
			// Each pass takes the oldest remaining entry and pulls every entry with a matching
			// contract into qtyGroup. Example: input [A1, B1, A2] is copied reversed as [A2, B1,
			// A1]; last() is A1, and the backward scan picks A1 then A2, leaving [B1] for the next
			// pass. Each group thus keeps input order.
			while( pitPosGroup.size() > 0 ) {
			    OrderEntry entry = (OrderEntry) pitPosGroup.last();
                pit = ContractUtil.resolveContract( entry );
                contract = null;
                qtyGroup.clear();
                
                // Scanning from the end keeps lower indexes valid while entries are removed, and
                // visits entries in input order.
                for( int i = pitPosGroup.size() - 1; i >= 0; i-- ) {
                    entry = (OrderEntry) pitPosGroup.get( i );
                    final Contract instrument = ContractUtil.resolveContract( entry );
		                        
                    // With pit and electronic offset enabled, entries whose contract the factory
                    // deems equivalent to the first entry's are grouped together, unless either
                    // side is a ContractDetails. The group key is the mode-0 form of the
                    // instrument, or the instrument itself when applyMode returns null. The last
                    // matching entry decides the key.
                    if( OrderEntrySettings.getInstance().isPitAndElectronicOffset() && instrument != null
                            && !( pit instanceof ContractDetails ) && !( instrument instanceof ContractDetails )
                            && factory.isEquivalentTo( instrument, pit ) == true ) {
                        contract = factory.applyMode( instrument, (byte) 0 );
                        if( contract == null ){                                    	 
                            contract = instrument;
                        }
                        
                        qtyGroup.add( entry );
                        pitPosGroup.removeRange( i, 1 );
                    } else if( SwingUtils2.equalsNullSafe( instrument, pit ) == true ) {
                        contract = pit;
                        qtyGroup.add( entry );
                        pitPosGroup.removeRange( i, 1 );
                    }
                }
		
		        // An existing state for the key just receives the orders. Only a newly made state
		        // is collected for quote registration and the added event.
		        CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContractFor( contract );
		        if( contractState == null ) {
                    contractState = new CVS.orderentry.plengine.state.ContractState( accountRef, contract, batchQuotes );
                    plAccount.addContract( contractState );

	            	if( updatedStates == null ){
		                updatedStates = new ObjectList( 1 );
		            }
	            	
	            	updatedStates.add( contractState );
	            } 

		        contractState.getEngine().addOrders( qtyGroup.getView() );				
		    }
			
			qtyGroup.release();
			pitPosGroup.release();
            
			// All groups went into existing states, so there are no quotes to register and no
			// observers to notify.
			if( updatedStates == null ){
				//we have no new contract states, nothing to do here !
				return;
			}

			Hashtable prevPriceSymbols = null;

			//retrieve all the symbols before committing to see if we have changes in the spread structure
			for( int i = 0; i < updatedStates.size(); i++ ){
				// Before quotes are registered, the price symbol of every new spread (Strategy)
				// state is recorded so a change made during registration can be detected.
				CVS.orderentry.plengine.state.ContractState contractState = (CVS.orderentry.plengine.state.ContractState) updatedStates.get( i );
	        
				if( contractState != null && isSpreadContract( contractState.getInstrument() ) == true ){
					if( prevPriceSymbols == null ){
		                prevPriceSymbols = new Hashtable();
					}
					
					prevPriceSymbols.put( contractState, contractState.getInstrument().getPriceSymbol() );
				}
			}
			
	        // Quotes for all new states are registered and fetched in one call before the engines
	        // are announced.
	        registerQuotes( updatedStates.getView() ); 
			
			newEngines = new ObjectList( updatedStates.size() );
			
		    // Collects each new state's engine for the added event. For a spread whose price
		    // symbol now differs from the recorded one, each order entry in its net position
		    // snapshot is reset while the snapshot list is locked.
		    for( int i = 0; i < updatedStates.size(); i++ ){
				CVS.orderentry.plengine.state.ContractState contractState = (CVS.orderentry.plengine.state.ContractState) updatedStates.get( i );
				newEngines.add( contractState.getEngine() );

				if( prevPriceSymbols != null ){
					//lets see if this contract is a spread
					if( contractState != null && isSpreadContract( contractState.getInstrument() ) == true ){
						Character prevPriceSymbol = (Character) prevPriceSymbols.get( contractState );
						char newPriceSymbpl = contractState.getInstrument().getPriceSymbol();
						if( prevPriceSymbol != null && newPriceSymbpl != prevPriceSymbol.charValue() ){
							NetPosition netPos = contractState.getPositions();
							if( netPos != null ){
								ObjectListView netPositions = netPos.getPositionSnapshot();
								if( netPositions != null && netPositions.size() > 0 ){
									synchronized( netPositions.getList() ){
										for( OrderEntry oe : (Iterable<OrderEntry>) netPositions ){
										    if( oe != null ){
								                oe.reset();
										    }
										}
									}
								} //if there are positions in the snapshot
							} //is there a net position
						} //check price symbol
					}
				} //previous price symbols
			}

			if( prevPriceSymbols != null ){
				prevPriceSymbols.clear();
			}
					
		    // Observers learn of the new engines only after quotes are set and any spread entries
		    // are reset.
		    notifyContractEnginesAdded( accountRef, newEngines.getView() );
		    
		    newEngines.release();
		    updatedStates.release();

        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - add positions" );
        }
    }
    
    /**
     * Applies fill reports, each a Pair2 of a FilledOrder key and a ReportAction value, to
     * matching filled orders already stored in the account's net positions. Fills are grouped by
     * the contract from the FilledOrder's getPrice, like addPositions does. The account's nets are
     * marked dirty once at the end if any order changed. An unknown account is skipped silently.
     */
    void updateFills( MessageView accountRef, ObjectListView fills )
    {
    	try {    		
    		if( fills == null || (fills != null && fills.size() == 0) ){
				return;
			}
			
    		PlAccount plAccount = null;
            
    		// The lock covers only the lookup; the fills themselves are processed without it.
    		synchronized( lock ) {
				plAccount = (PlAccount) accountEngines.get( accountRef );
			}

            if( plAccount != null ) {
                ObjectList 
                    fillGroup,
                    fillsInPos;  

        		// Set when any stored order changes, and read once after all groups are done.
        		boolean resetNets = false;
				
				int iterCount = 0;
				int size = 0;
				fillGroup = new ObjectList();
				// Snapshot copy under the caller's list lock, reversed so that last() yields the
				// oldest fill, as in addPositions.
				synchronized( fills.getList() ) {
		    		fillsInPos = new ObjectList( fills.size() );
		    		fillsInPos.addAll( fills );

					//we need again a reference array, but now it must be first in - first out, so
					//we go backward
					fillsInPos.reverse();
					
					size = fillsInPos.size();
				}
			
				// Each pass takes the oldest remaining fill and removes it together with every
				// fill on the same contract.
				while( fillsInPos.size() > 0 ) {
		    		boolean process = false;
		    	
		    		CVS.collections.Pair2 pair = (CVS.collections.Pair2) fillsInPos.last();
		    		iterCount++;
		    		// A last entry without a key or contract is dropped and counted, and cannot
		    		// start a group.
		    		if( pair == null || pair.getKey() == null || ((FilledOrder) pair.getKey()).getPrice() == null ){
						//this should not happen
		    			fillsInPos.removeRange( fillsInPos.size() - 1, 1 );
		    			continue;
		    		} else{
						process = true;
					}
					
					// Guard against an endless loop. A normal run needs at most one pass per fill
					// counted at the start; pass count 4 with 3 starting fills is reported and the
					// loop stops, leaving the remaining fills unapplied.
					if( iterCount > size ){
						String reason = "CVSPLEngine.updateFills() too many iterations=" + iterCount 
										+ " for " + accountRef + " " + fills;
						ErrorReporter.report( new Exception(), getClass(), reason );				
						break;
					}
	
					if( process == true ){
				    	Contract contractId = ((FilledOrder) pair.getKey()).getPrice();
			
				    	fillGroup.clear();
				    	for( int i = fillsInPos.size() - 1; i >= 0; i-- ) {
							pair = (CVS.collections.Pair2) fillsInPos.get( i );
							// A pair with a null key or value is dropped here without being
							// applied.
							if( pair == null || pair.getKey() == null || pair.getValue() == null ){
								//this could happen
								//remove this filled order from the list and move on
								fillsInPos.removeRange( i, 1 );
								continue;
							}
			
						    // A fill whose contract is null never equals contractId and stays in
						    // the list; it is dropped later by the check above when it becomes the
						    // last entry.
						    if( contractId.equals( ((FilledOrder) pair.getKey()).getPrice() ) == true ) {
								fillGroup.add( pair );
								fillsInPos.removeRange( i, 1 );
						    }
				    	}
			
				    	if( fillGroup.size() > 0 ){
						    // A fill for a contract this account has no state for is ignored.
						    CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContractFor( contractId );
						    if( contractState != null ) {
								NetPosition npos = contractState.getPositions();
								if( npos != null ){
						            ObjectListView netPositions = npos.getPositionSnapshot();				
						            // The snapshot list is locked while stored orders are searched
						            // and modified.
						            synchronized( netPositions.getList() ){						
					        			for( CVS.collections.Pair2 entry : (Iterable<CVS.collections.Pair2>) fillGroup ){ 
					            			FilledOrder fillOrder = (FilledOrder) entry.getKey();
					            			ReportAction reportAction = (ReportAction) entry.getValue();
							
					            			// The stored order is found with indexOfEqual. It is
					            			// changed only when it is a FilledOrder and a
					            			// different object from the report, so a report that
					            			// is itself the stored entry is left alone.
					            			int pos = netPositions.indexOfEqual( fillOrder );
		            						if( pos >= 0 ){
		            							OrderEntry oe = (OrderEntry) netPositions.get( pos );
		            							
		            							if( oe != null && oe != fillOrder && oe instanceof FilledOrder ){
		            								FilledOrder filledOrder = (FilledOrder) oe;
		            							   	//now, find the update action
			            							if( reportAction == ReportAction.MARK_AS_REPORTED
			            									|| reportAction == ReportAction.MARK_AS_UNREPORTED ){
				            							// Reported and unreported marks copy the status; a
				            							// special instruction copies the order id. Any other
				            							// action changes nothing.
				            							filledOrder.setStatus2( fillOrder.getStatus2() );
				            							resetNets = true;
			            							} else if( reportAction == ReportAction.SPECIAL_INSTRUCTION ){
			            								filledOrder.setOrderId2( fillOrder.getOrderId2() );
			            								resetNets = true;
			            							} //special actions								
		            							} //found that order in the engine
					            			} //order is in the list
					        			} //aggregates
								    } //synchronized on snapshot list
								} //net position is here
						    } //the contract is there
				    	} //there are fills
					}
				} //over all keys
			
				// One dirty mark covers all changed orders in this call.
				if( resetNets == true ){
					plAccount.markNetDirty();
				}
				
				fillsInPos.release();
				fillGroup.release();
            } //plAccount
        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "exception updating fills for account " + accountRef );
        }
    }
    
    /**
     * A contract counts as a spread only when it is a Strategy; null gives false.
     */
    private boolean isSpreadContract( Contract contract )
    {
    	if( contract != null && contract instanceof CVS.contract.Strategy ){ 
    		return true;
    	}
    	
    	return false;
    }

    /**
     * Remove the positions for the specified account and unregisters all the
     * quotes.
     * @param accountRef
     */
    public boolean removeAccountPositions( MessageView accountRef )
    {
    	// Returns false when the account is unknown or has no contract states. Otherwise it
    	// unregisters quotes of the live states, clears the account's data and sends the removed
    	// event with their engines. The PlAccount itself stays in the map, and true is returned
    	// also when a step after the count check failed and was reported.
    	try {
    		int     cursorSize;
    		
    		    ObjectList contractList;
                ObjectList engineList;
                // The engines are collected before clearAccountData, so the removed event can
                // still name them.
                PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );		
                cursorSize = ( plAccount == null ? 0 : plAccount.getContractCount() );
			
    			if( cursorSize == 0 ){
    				return false ;
    			}
    			
				contractList = new ObjectList( cursorSize );
				engineList = new ObjectList( cursorSize );
				for( int i = 0; i < cursorSize; i++ ) {
			    	CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContract( i );
			    	if( contractState != null && ( contractState.isReleased2() == false ) ) {
				    	contractList.add( contractState );
				    	engineList.add( contractState.getEngine() );
			    	}
				}
				
				//first, unregister quotes
				unregisterQuotes( contractList.getView() );
				contractList.release();
				
				//clear only the data from the account
				plAccount.clearAccountData(); 
			   
				//now, notify listeners
                notifyContractEnginesRemoved( accountRef, engineList.getView() );	

    	} catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - remove positions" );
        }
    	
    	return true;
    }

    /**
     * Removes positions from the engine. Contract engines that have no positions are removed completely resulting in
     * a contract engine removed event notification being sent to the observers.
     *
     * @param positions the positions to remove.
     */
    public void removePositions( MessageView accountRef, ObjectListView positions )
    {
        // Removes entries contract by contract. States whose engine is left with no orders have
        // their quotes unregistered and their engines announced as removed, and are then dropped
        // from the account and released. An unknown account returns at once.
        try {
            PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );		
    		if( plAccount == null ){
    			return;
    		}	
            
    		Contract contract;
    		ObjectList
				emptyStates = null, 
				posInQty = null;
            
    		OrderEntry entry;

			ObjectList qtyGroup;
			
			// Same reversed snapshot as in addPositions. Grouping here uses exact contract
			// equality only, with no pit/electronic offset.
			synchronized( positions.getList() ) {
				posInQty = new ObjectList( positions.size() );
				posInQty.addAll( positions );

				//we need again a reference array, but now it must be first in - first out, so
				//we go backward
				posInQty.reverse();
			}

			qtyGroup = new ObjectList( posInQty.size() );

			//start processing
			while( posInQty.size() > 0 ) {
			    entry = (OrderEntry) posInQty.last();
		        contract = ContractUtil.resolveContract( entry );
                qtyGroup.clear();
                for( int i = posInQty.size() - 1; i >= 0; i-- ) {
                    entry = (OrderEntry) posInQty.get( i );
                    Contract c = ContractUtil.resolveContract( entry );
                    if( SwingUtils2.equalsNullSafe( c, contract ) == true ) {
                        qtyGroup.add( entry );
                        posInQty.removeRange( i, 1 );
                    }
                }
				
                CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContractFor( contract );
                // Entries for a contract without a state are logged and skipped; the group has
                // already been removed from the working list, so the loop still ends.
                if( contractState == null ){ 
					ConsoleLogger.println( "null: " + contract );
					continue;				
				}

                contractState.getEngine().removeOrders( qtyGroup.getView() );
                // Only an engine with no orders left makes its state count as empty. A state that
                // still holds orders keeps its quotes.
                if( contractState.getEngine().getOrders().size() == 0 ){
                    //remember this instrument as empty
                    if( emptyStates == null ){                    
                        emptyStates = new ObjectList( 1 );
                    }

                    emptyStates.add( contractState );
                }
		    }
			qtyGroup.release();
			posInQty.release();

            // No state became empty, so no quotes are unregistered and no event is sent.
            if( emptyStates == null ){
                return;
            }
            
            unregisterQuotes( emptyStates.getView() );

            ObjectList remContractEngs = new ObjectList( emptyStates.size() );
            for ( int i = 0; i < emptyStates.size(); i++ ) {
                CVS.orderentry.plengine.state.ContractState es = (CVS.orderentry.plengine.state.ContractState) emptyStates.get( i );
                remContractEngs.add( es.getEngine() );
            }
            
            // Observers are told before the states are released, so the engines they receive are
            // still intact.
            notifyContractEnginesRemoved( accountRef, remContractEngs.getView() );
            remContractEngs.release();

            for ( int i = 0; i < emptyStates.size(); i++ ) {
                CVS.orderentry.plengine.state.ContractState es = (CVS.orderentry.plengine.state.ContractState) emptyStates.get( i );
                plAccount.removeContract( es );
                es.release();
            }
            emptyStates.release();
        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - remove positions" );
        }
    }
        
    /**
     * Registers quotes for the given contract states. For futures, the physical and underlying
     * variants of the contract are requested as well.
     * @param contractStates
     */
    private void registerQuotes( ObjectListView contractStates )
    {
        // Builds the set of contracts to quote from the given states, registers it with the
        // PriceRegistry, and fetches quotes for it through one of three paths. It then lets the
        // quote updater prepare the states, caches the quotes by underlying, and gives each state
        // the cached quote for its own instrument.
        try {
        	ObjectList recipients = new ObjectList( contractStates.size() );
        	
        	ContractFactory factory = ContractFactory.getInstance(); 
            for( int i = 0; i < contractStates.size(); i++ ){
				CVS.contract.Contract id = ((CVS.orderentry.plengine.state.ContractState) contractStates.get( i )).getInstrument();
				if( id != null ){
		        	boolean produceDuplicates = false;
					
		        	Security sec = id.getInstrument();
					// Precision 0 on the security triggers two extra variants. Example: one such
					// state yields three contracts, its mode-1 and mode-2 forms plus itself; a
					// state with precision 2 yields only itself.
					if( sec != null && sec.getPrecision() == 0 ){ 
						produceDuplicates = true;
					}
		
					if( produceDuplicates == true ){
						Contract id1 = factory.applyMode( id, (byte) 1 );
						Contract id2 = factory.applyMode( id, (byte) 2 );
				
						recipients.add( id1 );
						recipients.add( id2 );					
					}
					
					recipients.add( id );
				}
			}
			
            PriceRegistry.getInstance().registerQuotes( recipients.getView() );
			
            QuotesApi quotes = ServerAPI.getInstance().getQuoteHandler();
            SpecializedSnapshotApi account = ServerAPI.getInstance().getAccountHandler();

	    	ObjectList priceMsgList = new ObjectList( recipients.size() );
			// batchQuotes wins over useFallbackQuotes; snapshotQuotes is used when neither is set.
			if( this.batchQuotes == true ) {
				priceMsgList.addAll( quotes.fetchQuotes( recipients.getView(), priceType ) );
			} else if( this.useFallbackQuotes == true ) {
	    			for( int j = 0; j < recipients.size(); j++ ){
						CVS.contract.Contract id = (CVS.contract.Contract) recipients.get( j ); 
						
						if( id != null ){
							try{
								// Each contract is snapshotted separately. A failure is reported
								// and that contract is skipped, so the other quotes still arrive.
								QuoteModel oeQuote = account.snapshot( id, SnapshotMode.OE_GENERIC, priceType, new QuoteType[ 0 ] );
								if( oeQuote != null ){
									priceMsgList.add( oeQuote );
								}
							} catch( Exception ex ){
								ErrorReporter.report( ex, getClass() );
							}
						}
					}
			} else {
				priceMsgList.addAll( quotes.snapshotQuotes( recipients.getView(), priceType ) );
			}
			
			recipients.release();
			
			//let the quote updater prepare the contract states
        	quoteUpdater.prepareContracts( contractStates );

            //cache the quotes by their contract
            for( int i = 0; i < priceMsgList.size(); i++ ){
				QuoteModel quoteModel = (QuoteModel) priceMsgList.get( i );
				quotesByContract.put( quoteModel.getUnderlying(), quoteModel );
			}

            priceMsgList.release();
            
            //update each state with its corresponding quote
            for( int i = 0; i < contractStates.size(); i++ ){
            	// A state whose instrument has no cached quote keeps its current quote.
            	CVS.orderentry.plengine.state.ContractState contractState = (CVS.orderentry.plengine.state.ContractState) contractStates.get( i );
				CVS.contract.Contract id = contractState.getInstrument();

				if( id != null ){
		            QuoteModel quoteModel = (QuoteModel)quotesByContract.get( id );
		            if( quoteModel != null ){
			        	contractState.setQuote( quoteModel );
		            }
				}
			}				
		} catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - register the quotes" );
        }
    }
    
    /**
     * Undoes registerQuotes for the given states. It expands instruments with the same precision-0
     * rule so the same contracts are unregistered. The quote API call happens only in batch mode,
     * the mode that fetched via fetchQuotes. Every state's quote is then cleared, and all expanded
     * contracts leave the PriceRegistry.
     */
    private void unregisterQuotes( ObjectListView contractStates )
    {
        try {
            //first get all the instruments
			ObjectList expandedQuotes = new ObjectList( contractStates.size() );
			
			ContractFactory factory = ContractFactory.getInstance();
			// This expansion must stay identical to the one in registerQuotes, or some registered
			// contracts would never be unregistered.
			for( int i = 0; i < contractStates.size(); i++ ){
				CVS.contract.Contract id = ((CVS.orderentry.plengine.state.ContractState) contractStates.get( i )).getInstrument();
				if( id != null ){
		        	boolean produceDuplicates = false;
					
		        	Security sec = id.getInstrument();
					if( sec != null && sec.getPrecision() == 0 ){ 
						produceDuplicates = true;
					}
		
					if( produceDuplicates == true ){
						Contract id1 = factory.applyMode( id, (byte) 1 );
						Contract id2 = factory.applyMode( id, (byte) 2 );
				
						expandedQuotes.add( id1 );
						expandedQuotes.add( id2 );					
					}					
					
					expandedQuotes.add( id );
				}
			}
				
		    if( batchQuotes == true ) {
		        QuotesApi quoteApi = ServerAPI.getInstance().getQuoteHandler();
		        quoteApi.unregisterQuotes( expandedQuotes.getView(), priceType );
		    }	
			
			//forget quotes
			for( int i = 0; i < contractStates.size(); i++ ){
				CVS.orderentry.plengine.state.ContractState contractState = (CVS.orderentry.plengine.state.ContractState) contractStates.get( i );
	        	contractState.setQuote( null );
			}
			
	    	//unregister from the price registry
		    PriceRegistry.getInstance().unregister( expandedQuotes.getView() );		

		    expandedQuotes.release();
        } catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - unregister the quotes" );
        }
    	
    }

    /**
     * Returns the contract engines for the given account.
     *
     * @param account the account.
     * @return the contract engines for the given account.
     */
    public ContractProfitEngine [] getContractEngines( AccountDescription account )
    {
        // Null for a null or unknown account; otherwise the PlAccount's engines as an array.
        ContractProfitEngine [] engines = null;

        try {
			if( account == null ){
				return null;
			}
			
			MessageView accountRef = account.getDescriptor();			
			PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );
			if( plAccount != null ){
	            engines = plAccount.getEngines();
			}
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - get contract engines" );
        }

        return engines;
    }

    /**
     * Returns the contract engine for the specified account and contract.
     *
     * @param account the account.
     * @param instument the instument to get the contract engine for.
     * @return the contract engine for the specified account and contract.
     */
    public ContractProfitEngine getContractEngine( AccountDescription account, Contract instument )
    {
        ContractProfitEngine engine = null;

        try {
			if( account == null ){
				return null;
			}
			
			MessageView accountRef = account.getDescriptor();			
			
			PlAccount plAccount = (PlAccount)accountEngines.get( accountRef );
			if( plAccount == null ){ 
				return null;
			}
			
			// The instrument is looked up as given; unlike findPosition it is not fully resolved
			// first.
			CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContractFor( instument );
			if( contractState != null ){
	            engine = contractState.getEngine();
			}
        }
        catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - get contract engine" );
        }

        return engine;
    }        

        
    /**
     * Returns the combined net positions for all the accounts.
     */
    public ObjectListView getAllNetPositions()
    {
    	// Concatenates every account's net positions into a new list. After a failure the view
    	// holds what was gathered so far, and the result is never null.
    	ObjectList allNetPositions = new ObjectList();
    	try {
	        Enumeration i = accountEngines.keys();
	        //iterate over all refs
			while( i.hasMoreElements() == true  ){
				MessageView accountRef = (MessageView) i.nextElement();
				allNetPositions.addAll( getAccountNetPositions( accountRef ) );
			}
		} catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - get net positions" );
        }
        
        return allNetPositions.getView();
    }

    /**
     * Prints the number of net positions of each account that has any.
     */
    public void printNetPositions()
    {
        // Logs the account reference and count of net positions for each account that has at least
        // one.
        try {
			for( MessageView contractRef : (Set<MessageView>) accountEngines.keySet() ){
				PlAccount plAccount = (PlAccount) accountEngines.get( contractRef );
				ObjectListView netPositions = plAccount.getNetPositions();
				if( netPositions.size() > 0 ){	
					ConsoleLogger.println( contractRef + " " + netPositions.size() );
					}
			     }
		} catch( Throwable ex ) {
			ErrorReporter.report( ex, getClass(), "OE - PL engine - print net positions count" );
		}
		return ;
	}

    /**
     * Returns the net positions for the account.
     *
     * @param account the account.
     * @return the net positions for the account.
     */
    public ObjectListView getNetPositions( AccountDescription account )
    {
		// A null account gives a null reference, which yields the shared empty view.
		MessageView accountRef = (account != null) ? account.getDescriptor() : null;

		return getAccountNetPositions( accountRef );
    }
	
    public ObjectListView getAccountNetPositions( MessageView accountRef )
    {	
		// Starts as the shared empty view, so a null reference, an unknown account or a failure
		// all return it.
		ObjectListView netPließitions = EMPTY_POSITIONS;

        try {
			PlAccount plAccount = ( accountRef == null ? null : (PlAccount) accountEngines.get( accountRef ) );
			if( plAccount != null ){
				netPließitions = plAccount.getNetPositions();
			}
		}
		catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - get net positions" );
        }

        return netPließitions;
    }

    /**
     * Returns the net position for the specified account and contract.
     *
     * @param account the account.
     * @param pit the PIT contract to get the net position for.
     * @return the net positions for the specified account and contract.
     */
    public NetPosition getPosition( AccountDescription account, Contract pit )
    {        
		// A null account gives a null reference, which findPosition answers with null.
		MessageView accountRef = (account != null) ? account.getDescriptor() : null;

		return findPosition( accountRef, pit );
    }

    public NetPosition findPosition( MessageView accountRef, Contract pit )
    {        
    	NetPosition netPos = null;
    	try {
			if( accountRef == null || pit == null ){
				return null;
			}
			
			PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );
			if( plAccount == null ){
				return null;
			}			
			
			// The contract state is looked up by the fully resolved contract, not by pit itself;
			// if resolution returns null, so does this method.
			Contract contract = ContractFactory.getInstance().resolveFully( pit );
			if( contract == null ){
				return null;
			}
			
			CVS.orderentry.plengine.state.ContractState contractState = plAccount.getContractFor( contract );
			if( contractState != null ) {
				netPos = contractState.getPositions();
			}
		}
		catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - get net position" );
        }
        
		return netPos;
    }
    
    /**
     * Adds a listener to the engine observers.
     *
     * @param accountCacheListener the listener to add.
     */
    public void addObserver( AccountCacheListener accountCacheListener )
    {
        // No duplicate check: a listener added twice receives each event twice.
        observers.add( accountCacheListener );
    }

    /**
     * Removes a listener from the engine observers.
     *
     * @param accountCacheListener the listener to remove.
     */
    public void removeObserver( AccountCacheListener accountCacheListener )
    {
        observers.removeIdentity( accountCacheListener );
    }

    /**
     * Fires the contract engines created event.
     *
     * @param contractEngines the contract engines that were created.
     */
    private void notifyContractEnginesAdded( MessageView accountRef, ObjectListView contractEngines )
    {
        // The account description comes from the PlAccount and is null if the reference is not in
        // the map. Each observer is called in its own try, so one failing listener does not keep
        // the rest from the event.
        try {
			PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );
			AccountDescription account = ( plAccount != null ? plAccount.account : null );
				
			for( int i = 0; i < observers.size(); i++ ){
				AccountCacheListener observer = (AccountCacheListener) observers.get( i );
				try {
					observer.onAccountAdded( account, contractEngines );
				}
				catch( Exception ex ) {
					ErrorReporter.report( ex, getClass(), "OrderEntry/Server/CVSPLEngine - contractEnginesAdded: engines:" + contractEngines );
				}
			}
		} catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - notify: added" );
        } //global end
    }

    /**
     * Mirror of the added notification, calling onAccountRemoved on each observer with the same
     * per-listener error isolation.
     */
    private void notifyContractEnginesRemoved( MessageView accountRef, ObjectListView contractEngines )
    {
        try {
			PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );
			AccountDescription account = ( plAccount != null ? plAccount.account : null );

			for( int i = 0; i < observers.size(); i++ ){
				AccountCacheListener observer = (AccountCacheListener) observers.get( i );
				try {
					observer.onAccountRemoved( account, contractEngines );
				}
				catch( Exception ex ) {
					ErrorReporter.report( ex, getClass(), "OrderEntry/Server/CVSPLEngine - contractEnginesRemoved: engines:" + contractEngines );
				}
			}
		} catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - notify: removed" );
        }
    }

    /**
     * The P/L accounts, as the updater walks them (a snapshot).
     */
    Iterator getPlAccounts()
    {
        // Copies the accounts into a new list, so the updater can walk them while the map changes.
        return new java.util.ArrayList( accountEngines.values() ).iterator();
    }

    /**
     * A contract's quote changed: the quote listeners of its account are told.
     */
    void onContractUpdated( PlAccount plAccount, CVS.orderentry.plengine.state.ContractState contractState )
    {
        // Incomplete input is ignored. Otherwise the state's current quote goes to the quote
        // listeners under the account's descriptor.
        if( plAccount == null || plAccount.account == null || contractState == null ) {
            return;
        }
        notifyQuoteUpdated( plAccount.account.getDescriptor(), contractState.getQuote() );
    }

    /**
     * Each quote listener gets onOrderUpdate with the account reference and quote, and a failing
     * listener is reported without stopping the others.
     */
    private void notifyQuoteUpdated( MessageView accountRef, QuoteModel quote )
    {
    	try {
	        for( int i = 0; i < quoteListeners.size(); i++ )
	        {
	            CVS.order.event.ExecutionListener observer = (CVS.order.event.ExecutionListener) quoteListeners.get( i );
	            try {
					observer.onOrderUpdate( accountRef, quote );
	            }
	            catch( Exception ex ) {
					ErrorReporter.report( ex, getClass(), "OrderEntry/Server/CVSPLEngine - updated: " + quote );
	            }
	        }
		} catch( Throwable ex ) {
            ErrorReporter.report( ex, getClass(), "OE - PL engine - notify: updated" );
        }
    }

    public void forceUpdate()
    {
    	// On the Swing event thread, the work is posted as a ForceUpdateTask to the default
    	// context, and that task calls this method again.
    	if( SwingUtils.isOnEventThread() == true ){
	    	ContextRegistry registry = ContextRegistry.getOrCreateInstance();
			var context = registry.getDefaultContext();
            context.post( new ForceUpdateTask( this ) );
    	} else{
    		// Off the event thread, each account's PlAccount is told to force an update; a failure
    		// stops the remaining accounts and is reported.
    		try {
            	MessageView accountRef;
		        Enumeration i = accountEngines.keys();
		        
				//iterate over all refs
				while( i.hasMoreElements() == true  ){
					accountRef = (MessageView) i.nextElement();
					PlAccount plAccount = (PlAccount) accountEngines.get( accountRef );
					plAccount.forceUpdate();
				}
    		} catch( Throwable ex ) {
                ErrorReporter.report( ex, getClass(), "OE - PL engine - force update" );
            }
    	}
    }    
    
	/**
	 * Returns the quote cached by registerQuotes for the contract, or null if none is cached.
	 */
	public QuoteModel getQuote( Contract instr )
	{
		return (QuoteModel) quotesByContract.get( instr );
	}
	
	/**
	 * Listeners added here get onOrderUpdate calls from notifyQuoteUpdated.
	 */
	public void addQuoteListener( CVS.order.event.ExecutionListener listener )
	{
		quoteListeners.add( listener );
	}

	public void removeQuoteListener( CVS.order.event.ExecutionListener listener )
	{
		quoteListeners.removeIdentity( listener );
	}
}
