package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.app.orderentry.positions.AccountListener;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.PositionLedgerEngine;
import CVS.dom.connection.FilledOrder;
import app.order.text.QuoteText;
import CVS.order.entry3.ContractUtil;
import CVS.order.entry3.OrderEntryUtil;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Instrument2;
import CVS.contract.Money;
import CVS.contract.OptionContract;
import CVS.contract.PriceCodec;
import CVS.contract.SettledPosition;
import CVS.contract.Strategy;
import CVS.contract.StockInstrument;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteLog;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.quotes.SnapshotException;
import CVS.quotes.SnapshotMode;
import CVS.quotes.SpecializedSnapshotApi;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Provides a means for computing P/L of non-existent (Virtual) positions.
 * It fetches quotes for the legs of an order and aggregates them with a
 * position engine. Quotes are taken either from the snapshot API (when
 * requested at construction) or directly from the quote API.
 */
public class VirtualPLEngine extends LifecycleObject {
	private MultiLegOrder contractList;
	private QuotesApi orderApi;
	/**
	 * Resolved contract of each leg by leg index; a leg with no usable contract keeps a null slot,
	 * so indexes stay in line with the order's legs.
	 */
	private Vector contracts;
	/**
	 * Maps each tracked non-null contract to its ContractEntry; entries are added when a contract
	 * first appears and removed in removeContracts.
	 */
	private Hashtable entryMap;
	private ObjectList listeners;

	/**
	 * When false, no positions are looked up or rebuilt and getMarketValue returns null; quotes
	 * are still requested.
	 */
	private boolean computeEnabled;
	private SpecializedSnapshotApi rtsCalculator; // if this is non-null, use this engine instead

	private OrderContextProvider accountSource;

	private UpdateScheduler updateScheduler;
	private OrderEventListener orderListener;
	private EngineRefreshListener positionListener;
	private CompoundContract marketListener;

	// set when a quote update arrives
	volatile boolean updatePending;

	/**
	 * Creates a P/L engine for the legs of the given order.
	 */
	public VirtualPLEngine(MultiLegOrder contractList, boolean computeEnabled,
			boolean useRts) {
		this.contractList = contractList;
		this.computeEnabled = computeEnabled;

		// get the handlers
		rtsCalculator = null;
		// The quote source is chosen once here; addContracts and removeContracts both branch on
		// whether rtsCalculator is null.
		if (useRts) {
			rtsCalculator = ServerAPI.getInstance().getAccountHandler();
		}
		orderApi = ServerAPI.getInstance().getQuoteHandler();

		// create the collections and stuff
		contracts = new Vector(contractList.getLegCount());
		entryMap = new Hashtable(contractList.getLegCount());
		// The listeners and tasks are created before the timers start, because the scheduled tasks
		// call back into this engine.
		orderListener = new OrderEventListener(this);
		positionListener = new EngineRefreshListener(this);
		listeners = new ObjectList();

		marketListener = new CompoundContract(this);

		updateScheduler = new UpdateScheduler(this);

		// start the timer
		TimerGroup group = TimerRegistry.getInstance().getGroup("Order Entry");
		// Both tasks first run after 500 ms and then every 500 ms, so a requested contract update
		// takes effect within about half a second.
		group.scheduleRepeating(updateScheduler, 500L, 500L);
		group.scheduleRepeating(marketListener, 500L, 500L);

		// This only sets a flag; contracts are resolved and quoted on the scheduler's first tick,
		// not in the constructor.
		scheduleUpdate(); // request an initial update
	}

	/**
	 * Clean up anything that may hold on to resources, pending or otherwise.
	 */
	@Override
	public void release() {
		// A repeated release returns here, so the fields nulled below are not touched twice.
		if (isReleased2()) {
			return;
		}

		// Quotes are unregistered while orderApi and the entries are still set; any failure is
		// reported, and super.release() still runs.
		try {
			// for each contract, unregister from the according quote handler
			removeContracts(contracts);

			marketListener.cancelSafely();
			updateScheduler.cancel();

			// clear up the listener handler
			listeners.release();

			orderApi = null;
			contractList = null;
			accountSource = null;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"VirtualPLEngine.release()");
		}

		super.release();
	}

	/**
	 * Call when the content could be related to the contract list
	 * changes. This method will not make calls when the object has been
	 * released.
	 */
	public void scheduleUpdate() {
		if (isReleased2()) {
			return;
		}

		updateScheduler.requestUpdate();
	}

	/**
	 * Fetch the contract representing the contract in the given index. The
	 * returned Contract is normalized where possible.
	 *
	 * @return The position specified in the contract at that index. Can be
	 *         null if the position was empty/did not exist.
	 */
	private Contract resolveContract(int i) {
		// get the contract
		Contract contract = contractList.getLegSecurity(i);
		if (contract == null) {
			return null;
		}

		// normalize the contract, but only if the factory can do the job.
		// otherwise, assume the source is suitable as is.
		ContractFactory h = ContractFactory.getInstance();
		if (h.canResolve(contract)) {
			contract = h.normalize(contract);
			if (contract == null) {
				return null;
			}
		}

		// Options are resolved again through the contracts handler after normalization.
		if (h.isOption(contract)) {
			contract = ServerAPI.getInstance().getContractsHandler()
					.getContractResolver().resolve(contract);
		}

		// A type code of 0 makes the leg count as empty, just like a null security.
		if (h.getTypeCode(contract) == 0) {
			return null;
		}

		return contract;
	}

	/**
	 * Fetch the contracts from the contract list and add them accordingly to
	 * the specific bookkeeping collections.
	 */
	synchronized final void updateContracts() {
		// Runs on an UpdateThread; synchronized so that update threads started on successive ticks
		// do not interleave over contracts and entryMap.
		if (isReleased2()) {
			return;
		}

		try {
			Vector added = new Vector();
			Vector removed = new Vector();
			Vector newContracts = new Vector();
			// Every leg adds a slot to newContracts, null included, so the indexes used later by
			// getPrice(i) and FilledOrder.fromQuote match the legs.
			for (int i = 0; i < contractList.getLegCount(); ++i) {
				// build a new entry and add to the contract list
				ContractEntry entry = new ContractEntry(this,
						resolveContract(i));
				newContracts.add(entry.contract);

				// put the added contracts to the added list
				if ((entry.contract != null)
						&& (contracts.indexOf(entry.contract) < 0)) {
					// Only contracts not tracked yet get an entry and a quote; for a contract
					// already held, the entry built above is dropped and the existing one, with
					// its quote, is kept.
					added.addElement(entry.contract);
					entryMap.put(entry.contract, entry);
				}
			}
			// find all removed contracts
			for (int i = 0; i < contracts.size(); ++i) {
				Contract contract = (Contract) contracts.elementAt(i);
				if ((contract != null)
						&& (newContracts.indexOf(contract) < 0)) {
					removed.addElement(contract);
				}
			}

			// remove anything that doesn't belong anymore
			if (removed.size() > 0) {
				removeContracts(removed);
			}
			// now add any newly spawned contracts
			if (added.size() > 0) {
				addContracts(added);
			}
			// Swapped in only after removal and adding, so removeContracts still sees the old
			// entries; refreshEntries then rebuilds each position against the new leg indexes.
			contracts = newContracts;
			refreshEntries(true);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"VirtualPLEngine.engine_updateContracts()");
		}
	}

	/**
	 * Rebuilds the positions of all entries from the current order legs and
	 * notifies the listeners.
	 */
	public void entryUpdated() {
		// Unlike refreshPositions, this rebuilds the virtual order from the current leg price as
		// well as re-reading the account's real orders.
		try {
			// don't bother doing anything if this may be released already.
			if (isReleased2()) {
				return;
			}

			// don't proceed if no computation is being done
			if (!computeEnabled) {
				return;
			}

			for (int i = 0; i < contracts.size(); ++i) {
				Contract contract = (Contract) contracts.elementAt(i);
				if (contract != null) {
					ContractEntry entry = (ContractEntry) entryMap
							.get(contract);
					if (entry != null) {
						// Entries whose position has not yet been built by refreshEntries are
						// skipped.
						if (entry.position != null) {
							// reset the entry, readd all known positions
							entry.position.reset();
							// If this yields null, the position stays empty after the reset, real
							// orders included.
							entry.positionData = FilledOrder.fromQuote(
									contractList, i, getPrice(i));
							if (entry.positionData != null) {
								entry.positionData.setAccount(getActiveAccount());

								// lookup the position
								ContractProfitEngine orderContractEngine = lookupPosition(contract);
								if (orderContractEngine != null) {
									entry.position.addOrders(orderContractEngine
											.getOrders());
								}

								entry.position
										.addOrder(entry.positionData);
							}

							entry.refresh();

							// notify the listeners
							notifyPositionsSet(entry.position);
						}
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"VirtualPLEngine.entryUpdated()");
		}
	}

	/**
	 * Refreshes the entries in this collection. This will cause the listeners
	 * to possibly activate.
	 *
	 * @param reload If positions are to be reaccumulated, or just the market
	 *               value and texts will be updated.
	 */
	final void refreshEntries(boolean reload) {
		if (isReleased2()) {
			return;
		}

		// Positions are rebuilt from scratch: a new virtual order, a new engine, then the
		// account's real orders followed by the virtual one.
		for (int i = 0; i < contracts.size(); ++i) {
			Contract contract = (Contract) contracts.elementAt(i);
			if (contract != null) {
				ContractEntry entry = (ContractEntry) entryMap
						.get(contract);
				if (entry != null) {
					if (reload) {
						entry.positionData = FilledOrder.fromQuote(
								contractList, i, getPrice(i));
						if (entry.positionData != null) {
							entry.positionData.setAccount(getActiveAccount());
						}

						if (entry.position != null) {
							// The previous engine is released before it is replaced.
							entry.position.release();
						}

						entry.position = new ContractProfitEngine(contract);
						ContractProfitEngine orderContractEngine = lookupPosition(contract);
						if (orderContractEngine != null) {
							// Removing first keeps positionListener registered only once, since
							// this runs on every contract update.
							orderContractEngine.removeListener(positionListener);
							orderContractEngine.addListener(positionListener);

							entry.position.addOrders(orderContractEngine
									.getOrders());
						}

						entry.position.addOrder(entry.positionData);
					}

					// The quote snapshot is also pushed as the reference tick when reload is
					// false, so prices refresh without rebuilding positions.
					entry.refresh();

					// notify the listeners
					notifyMarketPrice(entry.position);
				}
			}
		}
	}

	/**
	 * Pulls out the applicable positions for listed contracts and recalculates
	 * them. Assumes that the position engines are still valid, therefore
	 * contracts are not updated.
	 */
	final void refreshPositions() {
		// Called when a ledger engine reports a change; the existing position engines and virtual
		// orders are reused, and only the real orders are read again.
		if (isReleased2()) {
			return;
		}
		if (!computeEnabled) {
			return;
		}

		for (int i = 0; i < contracts.size(); ++i) {
			Contract contract = (Contract) contracts.elementAt(i);
			if (contract != null) {
				ContractEntry entry = (ContractEntry) entryMap.get(contract);
				if (entry != null) {
					entry.position.reset();
					// add the known positions
					ContractProfitEngine orderContractEngine = lookupPosition(contract);
					if (orderContractEngine != null) {
						entry.position.addOrders(orderContractEngine
								.getOrders());
					}
					if (entry.positionData != null) {
						entry.position.addOrder(entry.positionData);
					}

					entry.refresh();

					// notify the listeners
					notifyPositionsSet(entry.position);
				}
			}
		}
	}

	/**
	 * Looks up the appropriate position, and returns a handler that allows for
	 * P/L updates. This will only return a position if either paper trading is
	 * enabled, or if it's a live environment. Uses the active account.
	 */
	private ContractProfitEngine lookupPosition(Contract contract) {
		if (!computeEnabled) {
			return null;
		}

		ContractProfitEngine result = null;
		OrderEntryAPI h = OrderEntryAPI.getInstance();
		if (h == null) {
			return null;
		}
		// Positions come from the ledger of the controller's current trading mode, for the active
		// account; null when neither paper trading nor a live session is active.
		if (isPaperTrading() || h.isLiveActive()) {
			PositionLedgerEngine engine = h.getOrderRules(OrderEntryController
					.getInstance().getTradingMode());
			if (engine != null) {
				result = engine.getContractEngine(getActiveAccount(), contract);
			}
		}

		return result;
	}

	/**
	 * Register quote handlers.
	 *
	 * @param added A list of Contracts representing the added underlying
	 *              securities.
	 */
	private void addContracts(Vector added) {
		// The same TOP_BID_ASK mode is used in removeContracts, so requests and unregistrations
		// match.
		final BidAskMode mode = BidAskMode.TOP_BID_ASK;
		QuoteLog.logRegistering("[.]VPLE", mode, added.iterator());

		ObjectListView list;
		if (rtsCalculator != null) {
			QuoteLog.logRegistering("[..]VPLE-RTS", mode, added.iterator());

			// In snapshot mode each contract is requested on its own; a failed snapshot adds null,
			// which the loop below skips.
			ObjectList m = new ObjectList();
			for (int i = 0; i < added.size(); ++i) {
				Contract contract = (Contract) added.elementAt(i);
				if (contract != null) {
					QuoteModel object = null;
					try {
						object = rtsCalculator.requestSnapshot(contract,
								isPaperTrading() ? SnapshotMode.OE_VIRTUAL_PL_ENGINE_IN_PAPER_TRADING
										: SnapshotMode.OE_VIRTUAL_PL_ENGINE_IN_LIVE_TRADING,
										mode);
					} catch (SnapshotException k) {
					}
					m.add(object);
				}
			}
			list = m.getView();
		} else {
			QuoteLog.logRegistering("[..]VPLE-API", mode, added.iterator());
			list = orderApi.fetchQuotes(toContractSet(added), mode);
		}

		// Each quote is matched to its entry by its underlying contract, which has to equal a key
		// put into entryMap by updateContracts.
		for (QuoteModel o : (Iterable<QuoteModel>) list) {
			if (o == null) {
				continue;
			}
			// The listener only sets updatePending; it does not refresh the entry itself.
			o.addListener(orderListener);

			ContractEntry entry = (ContractEntry) entryMap.get(o
					.getUnderlying());
			entry.order = o;
			entry.refresh();
			notifyMarketPrice(entry.position); // trigger a display update
		}
	}

	/**
	 * Helper method to transform Vectors to sets, skipping null elements.
	 */
	private ObjectListView toContractSet(Vector list) {
		ObjectList m = new ObjectList(list.size());
		for (int i = 0; i < list.size(); ++i) {
			if (list.elementAt(i) != null) {
				m.add((Contract) list.elementAt(i));
			}
		}

		return m.getView();
	}

	/**
	 * Adds the given AccountListener to the internal collection.
	 *
	 * @param h The listener to add.
	 */
	public void addListener(AccountListener h) {
		listeners.add(h);
	}

	/**
	 * Removes the given AccountListener from the internal collection.
	 *
	 * @param h The listener to remove.
	 */
	public void removeListener(AccountListener h) {
		// Removal is by identity, not equals.
		listeners.removeIdentity(h);
	}

	/**
	 * Notify the listeners that there is some change to the calculated market
	 * price/position. Exceptions thrown by a listener are reported and the
	 * remaining listeners are still notified.
	 */
	private void notifyMarketPrice(ContractProfitEngine p) {
		for (int i = 0; i < listeners.size(); ++i) {
			AccountListener h = (AccountListener) listeners
					.get(i);
			// Null slots in the listener list are skipped.
			if (h != null) {
				try {
					h.onMarketPriceUpdated(p);
				} catch (Exception e) {
					ErrorReporter.report(e, this.getClass(),
							"OrderEntry/VirtualPLEngine - marketPriceUpdated");
				}
			}
		}
	}

	/**
	 * Notify the listeners that there is some change to the position's
	 * fundamental positions set. Exceptions thrown by a listener are reported
	 * and the remaining listeners are still notified.
	 */
	private void notifyPositionsSet(ContractProfitEngine p) {
		for (int i = 0; i < listeners.size(); ++i) {
			AccountListener h = (AccountListener) listeners
					.get(i);
			try {
				h.onPositionsSetUpdated(p);
			} catch (Exception e) {
				ErrorReporter.report(e, this.getClass(),
						"OrderEntry/VirtualPLEngine - positionsSetUpdated");
			}
		}
	}

	/**
	 * Removes the listed contracts.
	 *
	 * @param removed A list of Contract objects representing the list to release
	 *                the contracts from.
	 */
	private void removeContracts(Vector removed) {
		for (int i = 0; i < removed.size(); ++i) {
			Contract contract = (Contract) removed.elementAt(i);
			if (contract != null) {
				ContractEntry entry = (ContractEntry) entryMap.get(contract);
				if (entry != null) {
					// unregister from the position listener
					ContractProfitEngine orderContractEngine = lookupPosition(contract);
					if (orderContractEngine != null) {
						orderContractEngine.removeListener(positionListener);
					}

					if (entry.position != null) {
						entry.position.release();
					}
					if (entry.order != null) {
						entry.order.removeListener(orderListener);
					}
					// The entry leaves the map before the quote is unregistered; a late quote
					// event then only sets updatePending.
					entryMap.remove(contract);
				}
			}
		}

		// log and unregister the quotes
		final BidAskMode mode = BidAskMode.TOP_BID_ASK;
		QuoteLog.logUnregistering("[.]VPLE", mode, removed.iterator());

		// The logging above runs even for an empty list, but nothing is unregistered unless a
		// contract was removed.
		if (removed.size() > 0) {
			if (rtsCalculator != null) {
				QuoteLog.logUnregistering("[..]VPLE-RTS",
						mode, removed.iterator());

				for (int i = 0; i < removed.size(); ++i) {
					Contract contract = (Contract) removed.elementAt(i);
					if (contract != null) {
						// Snapshot mode has no unregister call; a snapshot is scheduled per
						// contract with the same SnapshotMode and BidAskMode used when it was
						// requested.
						rtsCalculator.scheduleSnapshot(contract,
								isPaperTrading() ? SnapshotMode.OE_VIRTUAL_PL_ENGINE_IN_PAPER_TRADING
										: SnapshotMode.OE_VIRTUAL_PL_ENGINE_IN_LIVE_TRADING,
										mode);
					}
				}
			} else {
				QuoteLog.logUnregistering("[..]VPLE-API", mode, removed.iterator());
				orderApi.unregisterQuotes(toContractSet(removed), mode);
			}
		}
	}

	/**
	 * Locates the index of the specified Contract in the contract list.
	 *
	 * @param contract The contract to look up. Null will be treated as invalid.
	 * @return -1 if the contract list does not contain such a Contract or null,
	 *         or a non-negative number representing a legID on success.
	 */
	public int indexOfContract(Contract contract) {
		if (contract == null) {
			return -1;
		}

		// This compares against the raw leg securities, not the resolved contracts held in
		// contracts, so a contract from contractAt matches only if resolution left it equal.
		for (int i = 0; i < contractList.getLegCount(); ++i) {
			if (contract.equals(contractList.getLegSecurity(i))) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Fetches the contract from the contract list.
	 *
	 * @param index The index to check for. Valid if in classical array range.
	 * @return null if there is no valid Contract in that spot (empty spot or
	 *         invalid index), or a valid Contract on successful lookup.
	 */
	public Contract contractAt(int index) {
		// Indexes follow the last updateContracts, so before the first update every index returns
		// null.
		if ((index < 0) || (index >= contracts.size())) {
			return null;
		}

		return (Contract) contracts.elementAt(index);
	}

	/**
	 * Fetches the name of the contract from the contract list.
	 *
	 * @param index The index to check for. Valid if in classical array range.
	 * @return "" if there is no valid Contract in that spot (empty spot or
	 *         invalid index), or the name of the Contract on successful lookup.
	 */
	public String contractName(int index) {
		Contract p = contractAt(index);
		return (p != null) ? p.getName() : "";
	}

	/**
	 * Fetches the price at the position. If there are no actual prices to be
	 * retrieved from the last order, this cascades to the settle price and
	 * referenced close price.
	 *
	 * @return NaN if there is no valid position at that part of the list (empty
	 *         or non-existent), or a valid double representing the price.
	 */
	public double getPrice(int index) {
		Contract contract = contractAt(index);
		if (contract == null) {
			return Double.NaN;
		}

		// NaN also covers a contract whose entry does not exist yet or was removed.
		ContractEntry entry = (ContractEntry) entryMap.get(contract);
		if (entry == null) {
			return Double.NaN;
		}

		return entry.getPrice();
	}

	/**
	 * Fetches the P/L text for the contract.
	 *
	 * @return "" if there is no valid position at that part of the list (empty
	 *         or non-existent), or a valid String representing the price.
	 */
	public String getPLText(int index) {
		Contract contract = contractAt(index);
		if (contract == null) {
			return "";
		}

		ContractEntry entry = (ContractEntry) entryMap.get(contract);
		// Empty until addContracts has attached a quote to the entry.
		if ((entry == null) || (entry.order == null)) {
			return "";
		}

		return QuoteText.getInstance().describePrice(entry.order,
				!contract.isPerpetual(), !isPaperTrading());
	}

	/**
	 * Fetches the daily P/L text for the contract.
	 *
	 * @return " - " if there is no valid position at that part of the list (empty
	 *         or non-existent), or a valid String representing the price.
	 */
	public String getDailyPLText(int index) {
		Contract contract = contractAt(index);
		if (contract == null) {
			return " - ";
		}

		ContractEntry entry = (ContractEntry) entryMap.get(contract);
		if (entry == null) {
			return " - ";
		}

		StringBuilder builder = StringBuilderPool.borrow();
		// The value shown is the entry's bid (getFirstValue), with " - " while it is NaN.
		if (Double.isNaN(entry.getFirstValue())) {
			builder.append(" - ");
		} else {
			// Decimal and fractional display use the converter; otherwise the quote's format char
			// picks the encoding.
			if (PriceConverter.isDecimal() || PriceConverter.isFractional()) {
				builder.append(PriceConverter.formatPrice(contract,
						entry.getFirstValue()));
			} else {
				builder.append(PriceCodec.formatValue(
						entry.order.getFormatChar(), entry.getFirstValue()));
			}
		}

		return builder.toString();
	}

	/**
	 * Fetches the Total P/L text for the contract.
	 *
	 * @return " - " if there is no valid position at that part of the list (empty
	 *         or non-existent), or a valid String representing the price.
	 */
	public String getTotalPLText(int index) {
		Contract contract = contractAt(index);
		if (contract == null) {
			return " - ";
		}

		ContractEntry entry = (ContractEntry) entryMap.get(contract);
		if (entry == null) {
			return " - ";
		}

		StringBuilder builder = StringBuilderPool.borrow();
		// The value shown is the entry's ask (getSecondValue), with " - " while it is NaN.
		if (Double.isNaN(entry.getSecondValue())) {
			builder.append(" - ");
		} else {
			if (PriceConverter.isDecimal() || PriceConverter.isFractional()) {
				builder.append(PriceConverter.formatPrice(contract,
						entry.getSecondValue()));
			} else {
				builder.append(PriceCodec.formatValue(
						entry.order.getFormatChar(), entry.getSecondValue()));
			}
		}

		return builder.toString();
	}

	/**
	 * Computes the current market value of the position, setting it to zero
	 * if it is not a number.
	 *
	 * @param index The index of the contract to compute.
	 * @return null if there is no position at the given index, or if calculation
	 *         is disabled.
	 */
	public Money getMarketValue(int index) {
		// see if it's enabled at all
		if (!computeEnabled) {
			return null;
		}

		// kick out ECL and EHO
		if (OrderEntryUtil.isEhoEclPair(contractList)) {
			return null;
		}

		if (getActiveAccount() == null) {
			return null;
		}

		// compute the position
		double result = Double.NaN;
		Contract contract = contractAt(index);
		if (contract == null) {
			return null;
		}

		// look up the ContractProfitEngine
		ContractEntry entry = (ContractEntry) entryMap.get(contract);
		if ((entry == null) || (entry.position == null)) {
			return null;
		}

		// get the value
		Money money = (Money) contract.getCurrency().clone();

		// special treatment for TAS
		if (ContractFactory.getInstance().isTasContract(contract)) {
			// For TAS contracts, the money is taken from the underlying instead of the contract
			// currency.
			money = (Money) ContractUtil.getUnderlying(contract)
					.clone();
		}

		money.setAmount(ContractUtil.profitLossValue(contract,
				entry.position.getTotalProfit()));

		// NaN, for example with no quote yet, is reported as zero rather than null, so a caller
		// cannot tell a missing price from break-even.
		if (Double.isNaN(money.getAmount())) {
			money.setAmount(0.0);
		}

		return money;
	}

	/**
	 * Computes the value of the total cost/revenue. Sell = +, buy = -.
	 *
	 * @return null if there is no valid position, or if the order does not
	 *         have exactly one leg.
	 */
	public Money getTotalValue() {
		try {
			// kick out if there are multiple legs
			if (contracts.size() != 1) {
				return null;
			}

			Contract contract = contractAt(0);
			if (contract == null) {
				return null;
			}

			boolean isSingle = false;
			if (contract instanceof OptionContract) {
				isSingle = true;
			} else if (contract instanceof SettledPosition) {
				isSingle = true;
			} else if (contract instanceof Strategy) {
				Strategy strategy = (Strategy) contract;
				// A strategy counts only when its first leg is an option.
				if (strategy.getLegs().first() instanceof OptionContract) {
					isSingle = true;
				}
			} else if (contract instanceof StockInstrument) {
				isSingle = true;
			} else if (contract instanceof Instrument2) {
				isSingle = true;
			}

			if (!isSingle) {
				return null;
			}

			// compute the position
			double p = Double.NaN;
			OrderType orderType = contractList
					.getOrderType();
			// MKT uses the current quote price; LIMIT, STOP and STL use the order price; STWL uses
			// the stop price; any other type keeps NaN, so the result is NaN.
			switch (orderType) {
			case MKT:
				p = getPrice(0);
				break;
			case LIMIT:
			case STOP:
			case STL:
				p = contractList.getPrice();
				break;
			case STWL:
				p = contractList.getStopPrice();
				break;
			default:
			}
			// The amount of the contract's currency acts as the multiplier in the product below.
			Money total = contract.getCurrency();

			// compute the quantity
			int base = contractList.getCurrentLegQuantity();

			// check the actual sign of the transaction
			Side instruction = contractList
					.getCurrentLegInstrument();

			// by default, sell contracts are positive, buy contracts negative
			int coefficient = 1;

			// Stocks and Instrument2 always keep +1 whatever the side; any other side value also
			// keeps +1.
			if ((contract instanceof StockInstrument)
					|| (contract instanceof Instrument2)) {
				coefficient = 1;
			} else if (Side.BUY == instruction) {
				coefficient = -1;
			} else if (Side.SELL == instruction) {
				coefficient = 1;
			}

			// final result
			double result = total.getAmount() * p * base * coefficient;
			// For example, amount 100, price 2.5, quantity 3, BUY on an option gives 100 * 2.5 * 3
			// * -1 = -750.
			return new Money(total.getCurrency(), result);
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"exception computing monetary value in the VirtualPLEngine");
			return null;
		}
	}

	/**
	 * Instruct the engine to use the given account handler to fetch the
	 * account to extract the open positions from. By default, if the model
	 * is not set explicitly, it is retrieved from the order entry controller
	 * instead.
	 *
	 * @param accountSource the source of the account
	 */
	public void setAccountSource(OrderContextProvider accountSource) {
		// Used only when the order has no pricing reference; see getActiveAccount.
		this.accountSource = accountSource;
	}

	/**
	 * Fetches the account governing the positions computed as profit. In
	 * order of importance, it assesses:
	 *
	 * - The account referenced by the order - The account source handed in
	 * explicitly - What the controller model says
	 *
	 * @return An AccountDescription instance representing the account that
	 * is currently active, or null if it cannot be determined
	 */
	private AccountDescription getActiveAccount() {
		try {
			// order details
			Object model = null;
			// The branches are exclusive: with a pricing reference on the order, that account is
			// used even if the lookup returns null, and neither the source nor the controller is
			// consulted.
			if ((this.contractList != null)
					&& (contractList.getPricing() != null)) {
				AccountDescription account = OrderEntryAPI.getInstance()
						.getAccountForRef(contractList.getPricing());
				model = account;
			} else if (accountSource != null) {
				model = accountSource.getModel();
			} else { // default to the global one
				model = OrderEntryController.getInstance()
						.getCurrentAccountState();
			}
			// can only compute with regular accounts
			if ((model == null) || (((AccountDescription) model)
					.getAccountType() != AccountType.REGULAR)) {
				// Only REGULAR accounts are returned; any other type yields null, which makes
				// getMarketValue return null.
				return null;
			}
			return (AccountDescription) model;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),
					"VirtualPLEngine.getActiveAccount()");
			return null;
		}
	}

	/**
	 * @return true if OrderEntryController is currently in paper-trading
	 * mode, false otherwise.
	 */
	public boolean isPaperTrading() {
		// Read on every call, so quote requests and texts follow the mode current at that moment.
		return ((OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER));
	}
}
