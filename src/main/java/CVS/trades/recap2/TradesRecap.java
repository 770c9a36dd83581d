/*
 * Builds per-contract recaps of filled trades for one account or for a selection of fills, and
 * shows, exports or prints them. loadTrades clears the previous recaps and, by context scope, runs
 * buildAccountData or buildSelectionData. Both read the account's order book snapshots with and
 * without history, group fills by the getVenue2 sequence number into strategy rows with legs and
 * outright rows, and file the rows under ContractRecaps in a TreeMap keyed by TradeSortKey.
 * getPanel, toCsv, toHtml and the debug dump walk that map in key order. Printing needs getPanel
 * to have filled the screen panel first: print flattens it into leaf rows, rebuilds them as
 * fixed-size print rows and passes this object to Printer as the PageRenderer. paintRows reads the
 * pageStarts that layoutPages sets, so layout must come first.
 */
package CVS.trades.recap2;

import CVS.AppVersion;
import CVS.LifecycleObject;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.SelectionScope;
import CVS.print.PageLayout;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.FilledOrder;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Generates and displays the recaps of trades for the given context.
 */
public class TradesRecap extends LifecycleObject implements PageRenderer {

	/**
	 * Supplies the scope, account and selection that loadTrades reads; release sets it to null,
	 * after which loadTrades would fail on context.getContextType().
	 */
	private TradesRecapContext2 context;
	/**
	 * TreeMap built with no comparator, so the natural ordering of TradeSortKey sets the order of
	 * the screen panel, CSV, HTML and debug output, and trades whose keys compare equal share one
	 * recap.
	 */
	private TreeMap recapsByContract;			// by TradeSortKey
	/**
	 * Screen panel reused across calls; getPanel empties and refills it, and print reads its
	 * component tree.
	 */
	private ComponentPanel panel;
	private int maxCount = 0; // max number of legs of the strategy trades
	/**
	 * Settings from the last loadTrades, handed to every trade row built; print calls isLegPrice
	 * on it, so a print before any load throws and is reported.
	 */
	private RecapSettings options;
	/**
	 * Leaf rows of the screen panel gathered by collectPanels during print, in display order; they
	 * belong to the screen panel, so release only clears this list.
	 */
	private List collectedPanels;
	/**
	 * Print rows built by clonePanels from collectedPanels, then edited in place by
	 * rearrangePanels, addEmptyPanels and splitLongText; each row's own size, not a layout
	 * manager, gives the height used for paging.
	 */
	List printPanels;
	/**
	 * Index in printPanels of the first row of each printed page.
	 */
	private List pageStarts;
	/**
	 * Passed to setIndent on every ContractRecap a trade is added to.
	 */
	private int precision;
	/**
	 * Background, foreground and font are used by getPanel for the panel and its empty-state
	 * label, and forwarded to existing recaps by setColors and setFont.
	 */
	private Color background;
	private Color foreground;
	private Font font;
	
	public TradesRecap(TradesRecapContext2 context, int precision) {
		
		super();
		
		this.context = context;
		this.precision = precision;
		// The map and panel are created once and never set to null, so getPanel, toCsv and
		// setColors use them without null checks.
		recapsByContract = new TreeMap();
		panel = new ComponentPanel();
		background = Color.WHITE;
		foreground = Color.BLACK;
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);		
	}

	@Override
	public void release () {
		
		// Once isReleased2 reports true a repeated call returns here, so recaps and keys are not
		// released twice.
		if (isReleased2()) return;
		
		// release recaps
		if (recapsByContract != null) {
			// Both the recap and its sort key are released before the map is cleared; loadTrades
			// runs the same loop before rebuilding.
			for (Entry mapEntry : (Set<Entry>) recapsByContract.entrySet()) {
				if (mapEntry.getValue() != null) {
					((ContractRecap) mapEntry.getValue()).release();
				}
				if (mapEntry.getKey() != null) {
					((TradeSortKey) mapEntry.getKey()).release();					
				}
			}
			recapsByContract.clear();
		}
		
		// release panel
		if (panel != null) {
			// The panel object stays non-null; only its children are dropped.
			panel.removeAll();
		}
		
		context = null;
		options = null;
		
		// collectedPanels holds the screen panel's own rows, so they are only dropped from the
		// list, while the separately built print rows below are released with releasePanel.
		if (collectedPanels != null) {
			collectedPanels.clear();
			collectedPanels = null;
		}
		
		if (printPanels != null) {
			for (int i=0; i<printPanels.size(); i++) {
				if(printPanels.get(i) != null) {
					((ComponentPanel)printPanels.get(i)).releasePanel();
				}
			} 
			printPanels.clear();
			printPanels = null;
		}
		
		// cascade
		super.release();
	}

	/**
	 * Loads the recaps for the trades of the current context.
	 */
	public void loadTrades (RecapSettings options) {
		
		this.options = options;
				
		// Stale screen rows are removed now; getPanel adds the new ones.
		panel.removeAll();
		
		// first release any existing lists
		if (recapsByContract != null) {
			for (Entry mapEntry : (Set<Entry>) recapsByContract.entrySet()) {
				if (mapEntry.getValue() != null) {
					((ContractRecap) mapEntry.getValue()).release();
				}
				if (mapEntry.getKey() != null) {
					((TradeSortKey) mapEntry.getKey()).release();					
				}
			}
			recapsByContract.clear();
		}
		
		// then build the lists
		maxCount = 0;
	
		// Scope picks the builder: ACCOUNT takes the account's fills, OPM_SELECTION and OPM_VIEW
		// only those tied to the selected fills; any other scope is reported and leaves the map
		// empty, so getRecapCount returns 0.
		SelectionScope scope = context.getContextType();
		
		if (scope == SelectionScope.ACCOUNT) {
			buildAccountData();
		}
		else if ((scope == SelectionScope.OPM_SELECTION)
			|| (scope == SelectionScope.OPM_VIEW)) {
			buildSelectionData();
		}
		else {
			ErrorReporter.report( 
				new Exception("TradesRecap: context type not determined for " + context), getClass()
			);
		}
	}
	
	/**
	 * Builds recaps for the context's account in three passes: history strategy and outright
	 * fills, then current-book fills attached as legs or replacing outrights, then buffered leg
	 * fills with no known parent resolved among themselves. Returns without building when the
	 * context or its account is missing, or when OrderEntryAPI has no instance.
	 */
	private void buildAccountData() {
		
		// check that we have params
		
		if ((context == null) || (context.getAccount() == null)) return;

		AccountDescription account = context.getAccount();
		
		// all complex trades (strategies) by sequence nr
		final HashMap byComplexTradeSeqNr = new HashMap();
		
		OrderEntryAPI oea = OrderEntryAPI.getInstance();				
		
		if (oea != null) {
			
			// load all the trades for the given account
			try {
					
				// add the whole history list
				ObjectListView wholeBook = oea.getOrderBookSnapshotWithHistory(account.getDescriptor());
				ObjectListView currentBook = oea.getOrderBookSnapshot(account.getDescriptor());
				
				// first place the strategy and outright trades of the history list, leg fills are skipped
				if ((wholeBook != null) && (wholeBook.size() > 0)) {
					// History pass: fills without a sequence number are skipped, electronic fills
					// become strategy rows and unlocked non-electronic fills outright rows, both
					// keyed by sequence number so a later fill with the same number replaces an
					// earlier one; locked non-electronic fills are skipped.
					for (FilledOrder fill : (Iterable<FilledOrder>) wholeBook) {
						String seqNr = fill.getVenue2();
						if (seqNr != null) {
							if (fill.isElectronic()) {
								byComplexTradeSeqNr.put(seqNr, new SingleStrategyTrade(fill, options) );
							} 
							else if (!fill.getLocked()) {
								byComplexTradeSeqNr.put(seqNr, new SingleOutrightTrade(fill, options) );
							}					
						}
					}
				}

				// Holds locked current-book fills whose sequence number has no row yet, grouped
				// per sequence number until the whole book has been read.
				final HashMap byOutrightTradeSeqNr = new HashMap();
				
				if ((currentBook != null) && (currentBook.size() > 0)) {
					for (FilledOrder fill : (Iterable<FilledOrder>) currentBook) {
						String seqNr = fill.getVenue2();
						if (seqNr != null) {
							// A locked fill joins a strategy row under its number as a leg; with
							// no row it is buffered; with an outright row under that number it is
							// neither added nor buffered.
							if (fill.getLocked()) {
								// we found a leg trade
								// it could be a leg of a complex trade we already have
								TradeRow trade = (TradeRow) byComplexTradeSeqNr.get(seqNr);
								
								if (trade == null) {
									// either an outright or a leg trade
									List tradesForSequenceNr = (List) byOutrightTradeSeqNr.get(seqNr);
									if (tradesForSequenceNr == null) {
										tradesForSequenceNr = new ArrayList();
										byOutrightTradeSeqNr.put(seqNr, tradesForSequenceNr);
									}
									tradesForSequenceNr.add(fill);
								}
								
								if (trade instanceof SingleStrategyTrade) {
									((SingleStrategyTrade) byComplexTradeSeqNr.get(seqNr)).addLeg(fill);
								}
							}
							else {

								// An unlocked non-electronic fill replaces any row under its
								// sequence number with a fresh outright row; unlocked electronic
								// fills are not handled in this pass.
								if (!fill.isElectronic()){
									byComplexTradeSeqNr.put(seqNr, new SingleOutrightTrade(fill, options) );
								}
								
							}

						}
					}
					
					// are there any leg trades without a known complex trade?
					if ((byOutrightTradeSeqNr != null) && (byOutrightTradeSeqNr.size() > 0)) {
						// Each buffered group is resolved on its own, so an exception in one group
						// is reported and the other groups still run.
						for (Entry mapEntry : (Set<Entry>) byOutrightTradeSeqNr.entrySet()) {
							
							try {
								List otherTrades = (List) mapEntry.getValue();
								//reset every element in the loop to null!
								FilledOrder complexTrade = null;
								
								if ((otherTrades != null) && (otherTrades.size() > 0)) {
									
									// The parent is the first fill in the group with a null price
									// whose venue starts with "U.".
									for (FilledOrder otherTrade : (List<FilledOrder>) otherTrades) {
										// is this the complex trade itself?
										if ((otherTrade != null) && (otherTrade.getPrice() == null)) {
											String venue = otherTrade.getVenue();
											if ((venue != null) && venue.startsWith("U.")) {
												complexTrade = otherTrade;
												break;
											}
										}
									}
									
									// well yes, yes I do believe that we have a complex trade here...
									if (complexTrade != null) {
										
										// Example: locked fills A (null price, venue starting
										// "U."), B and C under sequence 9 with no history row give
										// one strategy row for A with legs B and C, stored under
										// 9; the identity check keeps A out of its own legs.
										SingleStrategyTrade complexTradeRow = new SingleStrategyTrade(complexTrade, options);
										for (FilledOrder otherTrade : (List<FilledOrder>) otherTrades) {
											if ((otherTrade != null) && (otherTrade != complexTrade)) {
												complexTradeRow.addLeg(otherTrade);
											}
										}
										byComplexTradeSeqNr.put(mapEntry.getKey(), complexTradeRow);
									}
									else {
										// With no parent found, each fill becomes its own outright
										// row keyed by its order id rather than the shared
										// sequence number, so fills of one group do not overwrite
										// each other.
										for(FilledOrder o : (List<FilledOrder>) otherTrades) {
											byComplexTradeSeqNr.put(o.getOrderId(),  new SingleOutrightTrade(o, options));
										}
									}

								}
							}
							catch (Throwable t) {
								ErrorReporter.report(t, getClass(), "TradesRecap.buildData exception for " + account + " on trades with sequenceNr: " + mapEntry.getKey() );
							}

						}
						
					}
				}
				
				// now build the display lists
				for (Entry mapEntry : (Set<Entry>) byComplexTradeSeqNr.entrySet()) {
					// Final pass: every row is filed under the ContractRecap for its sort key,
					// created with the row's display name on first use, while maxCount tracks the
					// largest legCount over the strategy rows.
					TradeRow trade = (TradeRow) mapEntry.getValue();
					
					// special handling for strategy trades - get the max nr of legs
					if (trade instanceof SingleStrategyTrade) {
						int size = ((SingleStrategyTrade) trade).legCount();
						if (size > maxCount) {
							maxCount = size;
						}
					}
					
					String displayName = trade.getDisplayName();
					TradeSortKey sortKey = trade.getKey();
					
					// find, or create, the contract
					ContractRecap recap = (ContractRecap) recapsByContract.get(sortKey);
					if (recap == null) {
						recap = new ContractRecap(displayName);
						recapsByContract.put(sortKey, recap);
					}
					recap.addTrade(trade);
					// set indent ammount
					recap.setIndent(precision);
				}
				
			}
			catch (Throwable t) {
				// Any other failure is reported and the method returns before the debug file is
				// written, leaving the recaps already filed in the map.
				ErrorReporter.report(t, getClass(), "TradesRecap.buildDataForAccount exception for " + context);
				return;
			}
			
			writeDebugFile();
		} // if (oea != null)
	}
	
	/**
	 * Same three passes as buildAccountData, limited to the selection: a fill is considered only
	 * when its sequence number matches that of a selected fill, so a selected leg pulls in its
	 * strategy from the history book. Leg handling also follows the differential spread fills
	 * setting, and strategies put in snapshot mode are replaced by outright rows for their legs.
	 */
	private void buildSelectionData() {
		
		// check that we have params
		if ((context == null) || (context.getAccount() == null)) return;
		
		Set selection = context.getSelection();
		// A missing or empty selection builds nothing.
		if ((selection == null) || (selection.size() == 0)) return;
		
		AccountDescription account = context.getAccount();
		// When true, every current-book leg of a selected strategy is added; when false, only
		// selected legs are added and any unselected leg switches the strategy to snapshot mode.
		boolean showLegFills = OrderEntrySettings.getInstance().showDifferentialSpreadFills();
	
		// collect the sequence numbers of the selected fills
		Set selectionSeqNrs = new HashSet();
		for (FilledOrder fill : (Set<FilledOrder>) selection) {
			selectionSeqNrs.add(fill.getVenue2());
		}
		
		// all complex trades (strategies) by sequence nr
		final HashMap byComplexTradeSeqNr = new HashMap();
		
		OrderEntryAPI oea = OrderEntryAPI.getInstance();				
		
		if (oea != null) {
			
			// load only the selected trades in the given account's order book
			try {

				// add the whole history list
				ObjectListView wholeBook = oea.getOrderBookSnapshotWithHistory(account.getDescriptor());
				ObjectListView currentBook = oea.getOrderBookSnapshot(account.getDescriptor());
				
				// first place the strategy and outright trades of the history list, leg fills are skipped
				if ((wholeBook != null) && (wholeBook.size() > 0)) {
					for (FilledOrder fill : (Iterable<FilledOrder>) wholeBook) {
						String seqNr = fill.getVenue2();
						if ((seqNr != null) && selectionSeqNrs.contains(seqNr)) {
							if (fill.isElectronic()) {
								byComplexTradeSeqNr.put(seqNr, new SingleStrategyTrade(fill, options) );
							} 
							else if (!fill.getLocked()) {
								byComplexTradeSeqNr.put(seqNr, new SingleOutrightTrade(fill, options) );
							}					
						}
					}
				}

				final HashMap byOutrightTradeSeqNr = new HashMap();
				
				if ((currentBook != null) && (currentBook.size() > 0)) {
					for (FilledOrder fill : (Iterable<FilledOrder>) currentBook) {
						String seqNr = fill.getVenue2();
						if ((seqNr != null) && selectionSeqNrs.contains(seqNr)) {

							if (fill.getLocked()) {
					
								// we found a leg trade
								// it could be a leg of a complex trade we already have
								TradeRow trade = (TradeRow) byComplexTradeSeqNr.get(seqNr);
								
								// Unlike the account pass, a locked fill with no row is buffered
								// only when it is itself selected.
								if ((trade == null) && selection.contains(fill)) {
									// either an outright or a leg trade
									List tradesForSequenceNr = (List) byOutrightTradeSeqNr.get(seqNr);
									if (tradesForSequenceNr == null) {
										tradesForSequenceNr = new ArrayList();
										byOutrightTradeSeqNr.put(seqNr, tradesForSequenceNr);
									}
									
									// a single leg of a complex trade
									tradesForSequenceNr.add(fill);					

								}
								
								// add a special child trade?
								if (trade instanceof SingleStrategyTrade) {
		
									SingleStrategyTrade o = (SingleStrategyTrade) byComplexTradeSeqNr.get(seqNr);
									//show all legs
									if(showLegFills || selection.contains(fill)) {
	                            		o.addLeg(fill);
									}
									// otherwise show the aggregated fill
									else {
										o.enableSnapshotMode();
									}
								}
								
							}
							else if (!fill.isElectronic()){
								// Unlocked non-electronic fills become outright rows only when
								// selected, replacing any row under their sequence number.
								if (selection.contains(fill)) {
									byComplexTradeSeqNr.put(seqNr, new SingleOutrightTrade(fill, options) );								
								}
							}
							
						}
					}
										
					// are there any leg trades without a known complex trade?
					if ((byOutrightTradeSeqNr != null) && (byOutrightTradeSeqNr.size() > 0)) {
						for (Entry mapEntry : (Set<Entry>) byOutrightTradeSeqNr.entrySet()) {
							
							try {
								List otherTrades = (List) mapEntry.getValue();
								//reset every element in the loop to null!
								FilledOrder complexTrade = null;
								
								if ((otherTrades != null) && (otherTrades.size() > 0)) {
									
									for (FilledOrder otherTrade : (List<FilledOrder>) otherTrades) {
										// is this the complex trade itself?
										if ((otherTrade != null) && (otherTrade.getPrice() == null)) {
											String venue = otherTrade.getVenue();
											if ((venue != null) && venue.startsWith("U.")) {
												complexTrade = otherTrade;
												break;
											}
										}
									}
									
									// well yes, yes I do believe that we have a complex trade here...
									if (complexTrade != null) {
	
										SingleStrategyTrade complexTradeRow = new SingleStrategyTrade(complexTrade, options);
										for (FilledOrder otherTrade : (List<FilledOrder>) otherTrades) {
											if ((otherTrade != null) && (otherTrade != complexTrade)) {
												complexTradeRow.addLeg(otherTrade);
											}
										}
										byComplexTradeSeqNr.put(mapEntry.getKey(), complexTradeRow);
									} 
									else {
										for(Object o : otherTrades) {
											byComplexTradeSeqNr.put( ((FilledOrder) o).getOrderId(),  new SingleOutrightTrade((FilledOrder) o, options));
										}
									}						
								}
							}
							catch (Throwable t) {
								ErrorReporter.report(t, getClass(), "TradesRecap.buildDataFromSelection exception for " + account + 
										" on unsupp. trades with sequenceNr: " + mapEntry.getKey() );						
							}
							
						}		
					}
					
				}

				// now find, or create, the contract for the trade and add the data
				for (Entry mapEntry : (Set<Entry>) byComplexTradeSeqNr.entrySet()) {
				
					TradeRow trade = (TradeRow) mapEntry.getValue();
					String displayName = trade.getDisplayName();
					TradeSortKey sortKey = trade.getKey();
					
					// note: special handling for strategy trades - get the max nr of legs
					if (trade instanceof SingleStrategyTrade) {
						// maxCount is taken before the snapshot check, so it also counts legs of
						// strategies that are turned into outright rows below.
						int size = ((SingleStrategyTrade) trade).legCount();
						if (size > maxCount) {
							maxCount = size;
						}
					}
					
					// snapshot-mode? 
					if ((trade instanceof SingleStrategyTrade) && ((SingleStrategyTrade) trade).isSnapshotMode()) {
					
						// which legs did we select? create new rows for those
						List trades = ((SingleStrategyTrade) trade).getLegTrades();
						if ((trades != null) && (trades.size() > 0)) {
							for (SingleOutrightTrade orTrade : (List<SingleOutrightTrade>) trades) {

								// create the outright trade
								SingleOutrightTrade _trade = 
										new SingleOutrightTrade(orTrade.fill, options);
								
								displayName = _trade.getDisplayName();
								TradeSortKey _sortKey = _trade.getKey();
								
								// find, or create, the contract
								ContractRecap recap = (ContractRecap) recapsByContract.get(_sortKey);
								if (recap == null) {
									recap = new ContractRecap(displayName);
									recapsByContract.put(_sortKey, recap);
								}
								recap.addTrade(_trade);
								// set indent amount
								recap.setIndent(precision);
							}
						}
						// The strategy row sits in no recap, so it is released here; only its
						// rebuilt legs remain.
						trade.release();
					}
					else {
						
						// find, or create, the contract
						ContractRecap recap = (ContractRecap) recapsByContract.get(sortKey);
						if (recap == null) {
							recap = new ContractRecap(displayName);
							recapsByContract.put(sortKey, recap);
						}
						recap.addTrade(trade);
						// set indent ammount
						recap.setIndent(precision);
					}
					
				}
				
			}
			catch (Throwable t) {
				ErrorReporter.report(t, getClass(), "TradesRecap.buildDataForSelection exception for " + context);
				return;
			}
			
			writeDebugFile();
		} // if (oea != null)
	}

	/**
	 * Only in development or test builds, writes the context, the selected fills and each recap's
	 * debug text through a DebugFileWriter; an exception while building the text is reported and
	 * the partial text is still written.
	 */
	private void writeDebugFile() {
	
		// for debugging ;-)
		 if (AppVersion.isDevelOrTest()) {
			 
			 StringBuilder sb = StringBuilderPool.borrow();
			 
			 try {
				 
				 sb.append("Context: ").append(context).append("\n");
				 
				 Set selection = context.getSelection();
				 if ((selection != null) && (selection.size() > 0)) {
					 
					 OrderEntrySettings settings = OrderEntrySettings.getInstance();				
					 boolean showLegFills = settings.showDifferentialSpreadFills();
					 
					 sb.append("Found selection: view mode=").append(showLegFills ? "differential" : "legs").append("\n");
					 
					 for (FilledOrder fill : (Set<FilledOrder>) selection) {
						 sb.append("fill seq=").append(fill.getVenue2());
						 if (fill.getLocked()) {
							 sb.append(" (leg fill)");
						 }
						 sb.append(" ").append(fill.toDebugString()).append("\n");		
					 }
					 sb.append("\n");
				 }
				 
				 // dump all trades
				 for (Entry mapEntry : (Set<Entry>) recapsByContract.entrySet()) {
					 ContractRecap trades = (ContractRecap) mapEntry.getValue();
					 if (trades != null) {
						 sb.append(trades.toDebugString());
						 sb.append("\n");
					 }
				 }
				 
			 }
			 catch (Throwable t) {
				 ErrorReporter.report(t, getClass(), "exception creating debug file for " + context);
			 }
			 
			
			 String str = sb.toString();
			 StringBuilderPool.recycle(sb); //recycle here because content is copied into str above
			
			 if (str.length() == 0) return;
			 
			 AccountDescription parent = context.getAccount();
			 
			 new DebugFileWriter(this, parent, str).start();
		}
	}
	
	/**
	 * Returns the number of contracts for which recaps were found.
	 * 0 means no trades were found for the given account.
	 */
	public int getRecapCount() {
		// Counts distinct contract keys, not trades; zero both before any load and when nothing
		// matched.
		if (recapsByContract != null) {
			return recapsByContract.size();
		}
		return 0;
	}
	
	/**
	 * Writes an Account header line, then each recap's block followed by a newline, in map order;
	 * a failure part-way is reported and the text built so far is returned, and the account is
	 * blank when there is no context or account.
	 */
	public String toCsv(char separator) {
		
		StringBuilder csv = StringBuilderPool.borrow();
		
		String account = "";
		
		if ((context != null) && (context.getAccount() != null)) {
			account = context.getAccount().toString();
		}
		
		csv.append("Account: ").append(account).append("\n");
		
		try {
		
			for (Entry mapEntry : (Set<Entry>) recapsByContract.entrySet()) {
				ContractRecap trades = (ContractRecap) mapEntry.getValue();
				if (trades != null) {
					csv.append(trades.toCsv(separator));
					csv.append("\n");
				}
			}
			
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TradesRecap exception building csv/tsv for " + context);
		}
		
		String str = csv.toString();
		StringBuilderPool.recycle(csv); //recycle here because content is copied into str above
		return str;
	}
	
	/**
	 * Same order as toCsv but as an HTML table; maxCount goes to every recap, and after a failure
	 * the partial text returned can lack the closing tags.
	 */
	String toHtml() {
		
		StringBuilder html = StringBuilderPool.borrow();
		
		try {
			
			String account = "";
			
			if ((context != null) && (context.getAccount() != null)) {
				account = context.getAccount().toString();
			}
			
			html.append("Account: ").append(account).append("</br>\n");
			html.append("<table>\n");
			html.append("<tbody>\n");
			
			for (Entry mapEntry : (Set<Entry>) recapsByContract.entrySet()) {
				ContractRecap trades = (ContractRecap) mapEntry.getValue();
				if (trades != null) {
					html.append(trades.toHtml(maxCount));
				}
			}
			

			html.append("</tbody>\n");
			html.append("</table>\n");
			
		}
		catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "TradesRecap exception building html data for " + context);
		}
		
		String str = html.toString();
		StringBuilderPool.recycle(html); //recycle here because content is copied into str above
		return str;
	}
	
	/**
	 * Rebuilds the panel on each call from the current map: each recap's buildPanel followed by a
	 * 20-pixel vertical strut, with a failing recap reported and skipped.
	 */
	public JComponent getPanel () {
		
		// first always remove the panel garbage
		panel.removeAll();
		panel.setBackground(background);
		
		// use a vertical BoxLayout
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				
		// loop the recaps
		if ((recapsByContract != null) && (recapsByContract.size() > 0)) {
			for (Entry mapEntry : (Set<Entry>) recapsByContract.entrySet()) {
				if (mapEntry == null) continue;
				ContractRecap trades = (ContractRecap) mapEntry.getValue();
				if (trades != null) {
					try {
						panel.add(trades.buildPanel());
						panel.add(Box.createVerticalStrut(20));
					}
					catch (Throwable t) {
						ErrorReporter.report(t, getClass(), "TradesReport exception creating GUI component for RecapTradesForContract " + mapEntry.getKey() + " from " + context);
					}
				}
			}
		}
		else { // nothing found? build some sort of empty panel.
			
			// With no recaps, only the ACCOUNT scope shows a centered localized message naming the
			// account; selection scopes get an empty panel.
			AccountDescription account = null;
			
			if (context != null) {
				account = context.getAccount();
			}
			
			// no trades found, show account info if it's a single account
			if ((account != null) && (context != null) && (context.getContextType() == SelectionScope.ACCOUNT)) {
				
				HashMap params = new HashMap(1);

				String acStr = " ";
				if (account != null) {
					acStr = account.toString();
				}
				
				params.put("account", acStr);
				
				// The account string goes in through the "account" parameter of the
				// PositionMonitor message.
				String no = Messages.getMessage("PositionMonitor", "id_trades_recap_no_fills_found", params);
				
				AutoSizeLabel label = new AutoSizeLabel(no);
				label.setFont(this.font);
				label.setForeground(foreground);
				
				label.setHorizontalAlignment(SwingConstants.CENTER);
				ComponentPanel xpanel = new ComponentPanel();
				xpanel.setOpaque(false);
				xpanel.add(label);
				panel.add(xpanel);
			}
			
		}
		
		return panel;
		
	}

	/**
	 * @return the context
	 */
	public TradesRecapContext2 getContext() {
		return context;
	}
	
	/**
	 * @return the recap options value
	 */
	public RecapSettings getOptions() {
		return this.options;
	}

	/**
	 * Order matters: collectPanels reads the screen panel, so getPanel must have filled it;
	 * clonePanels builds printPanels from the collected rows; the column rearranging is skipped
	 * when options.isLegPrice() is true; blank rows follow totals; only then does the print job
	 * start.
	 */
	public void print() {
		
		try {
		
			// Both lists are rebuilt on each print call.
			collectedPanels = new ArrayList();
			printPanels = new ArrayList();
			collectPanels(panel, collectedPanels );			
			clonePanels();
			
			if(!options.isLegPrice())
				rearrangePanels();
			
			addEmptyPanels();
			
			// dispatch print for the whole panel
			Printer.getInstance().dispatchNamedPrint(
					"TradesRecap_" + System.currentTimeMillis(), 
					this, 
					Printer.portrait, 
					false,
					false,
					PageLayout.NewsOrientation, 
					true);
		}
		catch (Throwable t) {	
			ErrorReporter.report(t,this.getClass(), "TradesRecap - print");
		}
		
	}


	/**
	 * Returns/calculates the number of pages for printing.
	 */
	@Override
	public int countPages(Graphics g, int printAreaWidth, int printAreaHeight) {
		
		// count the pages
		RecapStatus status = new RecapStatus(this);
		
		// The count is computed by a CountPagesTask run through ThreadSupport.invokeAndWait and
		// read back from status once that call returns.
		ThreadSupport.invokeAndWait(new CountPagesTask(this, printAreaWidth, printAreaHeight, status));
		
		return status.status;
		
	}
	
	/**
	 * Paints the given page on the printer's graphics.
	 */
	@Override
	public void paintPage(Graphics g, int printAreaWidth, int printAreaHeight, int pageIdx) {
		// Painting also runs through invokeAndWait, with a PaintPageTask; the print area width is
		// not passed on.
		ThreadSupport.invokeAndWait(new PaintPageTask(this, g, printAreaHeight, pageIdx));
	}

	/**
	 * Fits the print rows to the width and breaks them into pages of the given height. Returns
	 * the number of pages; a row taller than a page gets a page of its own.
	 */
	final int layoutPages(int printAreaWidth, int printAreaHeight) {
		// Splitting comes first because it inserts continuation rows, which change the heights
		// being paged.
		splitLongText(printAreaWidth);
		pageStarts = new ArrayList();
		// used starts at a full page so the first row opens page 0, and the used > 0 test keeps a
		// page holding only zero-height rows open for the next row. Example with height 100 and
		// rows 40, 40, 40, 150, 30: pages start at rows 0, 2, 3 and 4, giving 4 pages; an empty
		// list gives 0.
		int used = printAreaHeight;
		for (int i = 0; i < printPanels.size(); i++) {
			int height = ((Component) printPanels.get(i)).getHeight();
			if (used > 0 && used + height > printAreaHeight) {
				pageStarts.add(i);
				used = 0;
			}
			used += height;
		}
		return pageStarts.size();
	}

	/**
	 * Paints the rows of one page, found by layoutPages, one below the other.
	 */
	final void paintRows(Graphics g, int printAreaHeight, int pageIdx) {
		// Before layoutPages, or for an index outside the computed pages, nothing is painted.
		if (pageStarts == null || pageIdx < 0 || pageIdx >= pageStarts.size()) {
			return;
		}
		int start = (Integer) pageStarts.get(pageIdx);
		// A page covers rows from its start up to the next page's start, or to the end of the list
		// for the last page.
		int end = (pageIdx + 1 < pageStarts.size()) ? (Integer) pageStarts.get(pageIdx + 1) : printPanels.size();
		int y = 0;
		for (int i = start; i < end && y < printAreaHeight; i++) {
			Component row = (Component) printPanels.get(i);
			// Each row paints into its own clipped, translated copy of the graphics, disposed in
			// finally, so its drawing stays in its band; rows starting at or below the area height
			// are not painted.
			Graphics rowGraphics = g.create(0, y, row.getWidth(), row.getHeight());
			try {
				row.printAll(rowGraphics);
			}
			finally {
				rowGraphics.dispose();
			}
			y += row.getHeight();
		}
	}
	

			/**
			 * A data row is any row that is not a separator, total or icon row.
			 */
			private boolean isDataRow(ComponentPanel panel) {
		
				if(isSeparator(panel)) {
					return false;
				}
				else if(isTotalRow(panel)) {
					return false;
				}
				else if(isIconRow(panel)) {
					return false;
				}
				
				return true;
			}
		
			private boolean isSeparator( ComponentPanel panel) {
				if(panel instanceof ToolsBarSeparator) {
					return true; 
				}
				
				return false;
			}
			
			/**
			 * An icon row is one whose first child is an AutoSizeLabel carrying an icon; a row
			 * with no children never is.
			 */
			private boolean isIconRow( ComponentPanel panel) {
				if(panel.getComponents().length > 0) { // if row size is zero cannot be an icon row
					if(panel.getComponent(0) instanceof AutoSizeLabel) {
						if(((AutoSizeLabel)panel.getComponent(0)).getIcon() != null) {
							return true;
						}
					}
				}
				
				return false;
			}
			
			
			/**
			 * A total row is one whose first label's text contains "Total", matched
			 * case-sensitively.
			 */
			private boolean isTotalRow( ComponentPanel panel) {
				if(panel.getComponents().length > 0) {
					if(panel.getComponent(0) instanceof AutoSizeLabel) {
						if(((AutoSizeLabel)panel.getComponent(0)).getText().contains("Total")) {
							return true;
						}
					}
				}
				
				return false;
			}
			
			/**
			 * Only direct children are checked.
			 */
			private boolean hasNestedPanels( ComponentPanel panel) {
				
				if(panel.getComponents().length > 0) {
					for (Component comp : panel.getComponents()) {
						if(comp instanceof ComponentPanel) {
							return true;
						}
					}
				}
				
				return false;
			}
			
			// add all panels and sub panels to one list in the correct order
			private void collectPanels( ComponentPanel panel, List printPanels) {

				// Walks the tree depth first: a panel with no ComponentPanel children is kept as a
				// row if it has any component or is a separator, while a panel with nested panels
				// contributes only those, so its other children are left out; the parameter
				// shadows the field and print passes collectedPanels.
				try {
					List sub = new ArrayList();
					
					if(panel.getComponents().length > 0) {
						for (Component comp : panel.getComponents()) {
							if(comp instanceof ComponentPanel) {
								sub.add( (ComponentPanel)comp);
							}
						}
					}
					
					if(!hasNestedPanels(panel)) {
						if(panel.getComponents().length > 0 || isSeparator(panel))
							printPanels.add(panel); 
					}
					else {
						for (ComponentPanel pan : (List<ComponentPanel>)sub) {
							collectPanels(pan, printPanels);
						}
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t,this.getClass(), 
						"Print TradesRecap - collect panels that will be printed");									
				}
				
			}
			
			// rearranges the rows of each data block column by column
			private void rearrangePanels() {

				// A block starts after a row whose first label text contains "[" and which is an
				// icon row, and runs to the next separator; after one block is handled, sanity
				// stays true so each following row's block is rearranged too, until a row is
				// followed by an icon row.
				try {
					boolean sanity = false;
					for (int i = 0; i < printPanels.size(); i++) {
						int next = i + 1;
						if(!isSeparator((ComponentPanel)printPanels.get(i))) {
							// The first component is cast to AutoSizeLabel. A row built any other way
							// throws here, and the catch below then stops rearranging the rest of
							// the list.
							String s = ((AutoSizeLabel)((ComponentPanel)printPanels.get(i)).getComponent(0)).getText();
							
							if(next < printPanels.size() && sanity)
								if(isIconRow((ComponentPanel)printPanels.get(next)))
									sanity = false;
							
							if((s.contains("[") && isIconRow((ComponentPanel)printPanels.get(i))) || (sanity && next < printPanels.size())) {
								
								sanity = true;
								
								// perColumn counts block rows whose first label has text, and the
								// block is read in strides of perColumn. Example: rows a0 to a5
								// with perColumn 2 give size 3 and the order a0, a2, a4, a1, a3,
								// a5; rows past size times perColumn keep their place, and a
								// perColumn of 0 throws, which the catch reports.
								int perColumn = 0;
								int saveI = next;
								List mappingList = new ArrayList();
								while(next < printPanels.size() && !isSeparator((ComponentPanel)printPanels.get(next))) {
									mappingList.add(next);
									if(((AutoSizeLabel)((ComponentPanel)printPanels.get(next)).getComponent(0)).getText().length() > 0)
										perColumn++;
									next++;
								}
		
								int size = mappingList.size() / perColumn;
								List tempList = new ArrayList();
		
								for (int j = 0; j < perColumn; j++) {
									for (int j2 = 0; j2 < size; j2++) {
										int k = (Integer)mappingList.get(j2*perColumn +j);
										tempList.add((ComponentPanel)printPanels.get(k));
									}
								}
		
								// Adding at saveI and then removing the row pushed to saveI + 1
								// replaces each slot in place, so the list length does not change.
								for (int j = 0; j < tempList.size(); j++) {
									ComponentPanel tempComp = (ComponentPanel)tempList.get(j);
									printPanels.add(saveI, tempComp);
									saveI++;
									printPanels.remove(saveI);
								}
								
								// Jumps to the separator that ended the block; the loop increment
								// then moves past it.
								i = next;
							}
						}
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t,this.getClass(), 
						"Print TradesRecap - rearrangePanels");									
				}
				
			}
			
			// adds blank lines after the total rows
			private void addEmptyPanels() {

				try {
					for (int i = 0; i < printPanels.size(); i++) {
						if(!isSeparator((ComponentPanel)printPanels.get(i))) {
							// After each total row except a last one, a blank row 10 pixels high
							// and 0 wide is inserted; incrementing i first puts it after the
							// total, and the loop increment then skips it.
							if( isTotalRow((ComponentPanel)printPanels.get(i))) {
								i++;
								if(i < printPanels.size()) {
									ComponentPanel blank = new ComponentPanel();
									blank.setLayout(new BoxLayout(blank, BoxLayout.Y_AXIS));
									blank.add(new AutoSizeLabel(""));
									blank.setOpaque(false);
									blank.setSize(0, 10);
									printPanels.add(i, blank);
								}
							}
						}
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t,this.getClass(), 
						"Print TradesRecap - addEmptyPanels");									
				}
				
			}
			
			// splits texts into more than one row to fit in one line
			private void splitLongText(int width) {

				try {
					for (int i = 0; i < printPanels.size(); i++) {
						ComponentPanel panel = (ComponentPanel)printPanels.get(i);
						
						if(isSeparator(panel))
							continue;
						
						
						int componentSize = 0;
						int startPosLabel = 0;
						
						// Rows other than total rows start the running width at the width of
						// "Bought " in a 12-point font; total rows start at 0.
						if(isDataRow(panel) || isIconRow(panel)) {
							AutoSizeLabel titleLabel = new AutoSizeLabel("Bought ");
							titleLabel.setFont(new Font(titleLabel.getFont().getName(), titleLabel.getFont().getStyle(), 12));
							componentSize = (int)titleLabel.getPreferredSize().getWidth();
							startPosLabel = componentSize;
						}
						
						int j = 0;
						for ( ; j < panel.getComponents().length; j++) {
							if(panel.getComponent(j) instanceof AutoSizeLabel) {

								int actCompWidth = ((AutoSizeLabel)panel.getComponent(j)).getWidth();
								componentSize += actCompWidth;
								
								// At the first label that pushes the row past the width, that
								// label is split, the rest of the row is not checked, and i skips
								// the continuation row just inserted. Example: width 500, offset
								// 50 and labels 200, 200 and 120 reach 570 at the third label,
								// which is split with 50 pixels left for it.
								if(componentSize > width) {
									createSplitPanel(i, j, width, startPosLabel);
									j = panel.getComponents().length;
									i++;
								}
								else {
									startPosLabel += actCompWidth;
								}
								
							}
						}
											
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t,this.getClass(), 
						"Print TradesRecap - splitText if to long");									
				}
				
			}
			
			/**
			 * Splits one label's words between the label and a new row inserted right after its
			 * row; the new row is not split again.
			 */
			private void createSplitPanel(int index, int jIndex, int width, int startPosLabel) {
				try {
					AutoSizeLabel label = (AutoSizeLabel)((ComponentPanel)printPanels.get(index)).getComponent(jIndex);
					
					FontMetrics fm = label.getFontMetrics(label.getFont());		
					int iconWidth = 0;
					int availableSpace = width - startPosLabel;
							
					// Words are split on whitespace, and the joining spaces are not measured.
					String[] texts = label.getText().split("\\s+");			
					
					String textLine1 = "";
					String textLine2 = "";
					int newPanelCount = 0;
					
					for (int k = 0; k < texts.length; k++) {
						
						// A word goes to the first line while the widths of both lines plus the
						// word stay under the available space, otherwise to the second, so a later
						// short word can still join the first line. Example: space 100 and words
						// 40, 50 and 30 wide give a first line of the first two words and a second
						// line of the third.
						int actLength = fm.stringWidth(textLine1) + fm.stringWidth(textLine2) + fm.stringWidth(texts[k]);
						
						if(actLength < availableSpace) {
							if(textLine1.length() == 0) {
								textLine1 = texts[k];
							}
							else {
								textLine1 = textLine1 + " " +  texts[k];
							}
							
							continue;
						}
						
						if(textLine2.length() == 0) {
							textLine2 = texts[k];
						}
						else {
							textLine2 = textLine2 + " " +  texts[k];
						}				
					}
								
					((AutoSizeLabel)((ComponentPanel)printPanels.get(index)).getComponent(jIndex)).setText(textLine1);		
					// The new row is inserted even when the second line is empty.
					ComponentPanel newPanel = new ComponentPanel();
								
					newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
					AutoSizeLabel label2 = new AutoSizeLabel(textLine2);
					label2.setFont(label.getFont());
					label2.setForeground(label.getForeground());
								
					AutoSizeLabel titleLabel2 = new AutoSizeLabel("Bought ");
					titleLabel2.setFont(new Font(label2.getFont().getName(), label2.getFont().getStyle(), label2.getFont().getSize()));
					// The second line is placed at the width of "Bought " in the label's font, or
					// at 0 with 5 extra pixels of height for icon rows.
					startPosLabel = (int)titleLabel2.getPreferredSize().getWidth();
	
					if (isIconRow((ComponentPanel)printPanels.get(index))){
						startPosLabel = 0;
						iconWidth = 5;
					}
								
					label2.setBounds(startPosLabel, 0, label.getWidth(), label.getHeight());
					newPanel.add(label2);
					newPanel.setOpaque(false);
					newPanel.setSize(label.getWidth(), label.getHeight() + iconWidth);
					printPanels.add(index + 1, newPanel);
				}
				catch (Throwable t) {
					ErrorReporter.report(t,this.getClass(),	"Print TradesRecap - createNewPanel if text to long");					
				}			
			}
			
			// create new panels for printing from the screen copy
			private void clonePanels() {

				try {
					for (int i = 0; i < collectedPanels.size(); i++) {

						ComponentPanel panel = (ComponentPanel)collectedPanels.get(i);
						int count = 0;
						
						// Separators are reused as they are; every other row is rebuilt as a new
						// horizontal row of fresh AutoSizeLabels, and its non-label children are
						// dropped.
						if(!isSeparator(panel)) {
							ComponentPanel newPanel = new ComponentPanel();
							int maxHeight = 0;
							int iconWidth = 0;
							int bought = 0;
							int startPosLabel = 0;
							
							newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.X_AXIS));
							newPanel.setOpaque(false);
							
							for (int j = 0; j < panel.getComponents().length; j++) {
								if(panel.getComponent(j) instanceof AutoSizeLabel) {
									// Each cell is at least as wide as "Bought " in the cell's
									// font: icon rows use 14 point and copy the icon, other rows
									// 12 point. Example: with "Bought " 45 wide, cells "Sold" (30)
									// and "Price 12.5" (70) get widths 45 and 70 at x 0 and 45.
									AutoSizeLabel titleLabel = new AutoSizeLabel("Bought ");
									AutoSizeLabel label = (AutoSizeLabel)panel.getComponent(j);
									if(isIconRow(panel)) {
										iconWidth = 5;
										titleLabel.setIcon( label.getIcon() );
										titleLabel.setFont(new Font(label.getFont().getName(), label.getFont().getStyle(), 14));
									}
									else
										titleLabel.setFont(new Font(label.getFont().getName(), label.getFont().getStyle(), 12));

									int titleWidth = (int)titleLabel.getPreferredSize().getWidth();
									titleLabel.setText(label.getText());
									int actLabelWidth = (int)titleLabel.getPreferredSize().getWidth();
				
									if(actLabelWidth < titleWidth) {
										actLabelWidth = titleWidth;
									}
				
									int labelHeight = titleLabel.getFontMetrics(titleLabel.getFont()).getHeight();
				
									if(maxHeight < labelHeight) {
										maxHeight = labelHeight;
									}
				
									titleLabel.setForeground( label.getForeground() );
									titleLabel.setBounds(startPosLabel, 0, actLabelWidth, labelHeight);
									newPanel.add(titleLabel);
									startPosLabel += actLabelWidth;
								}
							}
			
							// The row takes the screen row's width and the tallest cell's text
							// height, plus 5 for icon rows; these rows are placed in no container
							// here, so this size is what layoutPages and paintRows read.
							newPanel.setSize(panel.getWidth(), maxHeight+iconWidth);
							printPanels.add(newPanel);	
						}
						else {
							printPanels.add(panel);
						}
						
					}
				}
				catch (Throwable t) {
					ErrorReporter.report(t,this.getClass(), 
						"Print TradesRecap - clone the panels");									
				}

		}

	/**
	 * Only recaps already in the map receive the colors, passed foreground first; the stored
	 * colors reach the screen on the next getPanel.
	 */
	public void setColors(Color background, Color foreground) {
		
		this.background = background;
		this.foreground = foreground;
			
		recapsByContract.values().forEach(value -> {
			((ContractRecap) value).setColors(foreground, background);
		});		
	}

	/**
	 * Only recaps already in the map receive the font; the stored font is used for the empty-state
	 * label.
	 */
	public void setFont(Font font) {

		this.font = font; 
		
		recapsByContract.values().forEach(value -> {
			((ContractRecap) value).setFont(font);
		});		
	}
}
