package CVS.options.chain;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServiceLocator;
import CVS.util.ConsoleLogger;
import CVS.util.StringBuilderPool;

/**
 * Registers and activates live quotes monitoring transactions for 
 * the contracts shown in an option-chain table.
 * 
 */
public class OptionChainSubscriber extends LifecycleObject {
	/**
	 * Snapshot contracts quotes, quotes are not registered.
	 */
	public static final SubscriptionMode snapshotMode = SubscriptionMode.Snapshot;
	/**
	 * Registers for continuous quotes updates for the contracts-list.
	 */
	public static final SubscriptionMode registerMode = SubscriptionMode.Register;
	/**
	 * The option contract whose chain is monitored. It is null until setContract receives a
	 * non-null contract, and again after setContract(null).
	 */
	private Contract contract;
	private ServiceLocator engine;
	private QuotesApi registrar;
	/**
	 * Decides whether setContract registers the chain or takes a snapshot. While it holds neither
	 * value, setContract only fills the level list.
	 */
	private SubscriptionMode mode;
	/**
	 * Quotes returned by fetchQuotes for the chain. Emptied by every unregisterAll.
	 */
	private ObjectList registered;
	private ObjectList topBidAskContracts; // contracts used in TOP-BID-ASK mode
	private ObjectList noBidAskContracts;// contracts used in NO-BID-ASK mode
	/**
	 * True only after a Register-mode setContract. It gates the unregisterQuotes calls, so
	 * snapshot contracts are never sent to unregister.
	 */
	private boolean isRegistered;
	private QuoteModel subscription;
	private boolean debugEnabled = CVSApplication.isGuiMode();

	public OptionChainSubscriber() {
		super();
		this.engine = ServiceLocator.getInstance();
		this.registrar = engine.getQuoteHandler();
		this.topBidAskContracts = new ObjectList();
		this.noBidAskContracts = new ObjectList();
		this.registered = new ObjectList();
		this.isRegistered = false;
	}

	@Override
	public void release() {
		if (isReleased())
			return;
		// Must run before the lists are released, because unregisterAll reads and clears them.
		unregisterAll();
		registered.release();
		topBidAskContracts.release();
		noBidAskContracts.release();
		super.release();
	}

	public SubscriptionMode getMode() {
		return mode;
	}

	/**
	 * Will cancel the last active subscriptions for the older contract and register to the new one
	 * at the current bid-ask-level (top-bid-ask or no-bid-ask).
	 *     
	 * @param c the contract to be monitored , previous contract-subscriptions are canceled. 
	 */
	public void setContract(Contract c) {
		// A null contract only cancels the current subscriptions and clears the contract.
		if (c != null) {
			// already contract is set
			if (contract != null && c.equals(contract)) {
				return;
			}
			// Cancel before filling the lists again, so the old chain's contracts never mix with
			// the new ones.
			unregisterAll();
			contract = c;
			// A contract that is not an ContractDetails throws here, after the old subscriptions
			// are already canceled.
			Contract mainContract = ((ContractDetails) contract).getContract2();
			ObjectListView contractList = engine.getContractsHandler().getLinkedContracts(mainContract);
			// With no chain, or an empty one, the new contract is kept but nothing is registered
			// or snapshot.
			if (contractList != null && contractList.size() > 0) {
				final BidAskMode level = getLevel();
				// Only the list for the current level gets the chain. unregisterAll can then
				// cancel each contract at the level it was fetched with.
				ObjectList list = (level == BidAskMode.TOP_BID_ASK) ? topBidAskContracts : noBidAskContracts;
				for (int i = 0; i < contractList.size(); i++) {
					list.add((Contract) contractList.get(i));
				}
				if (mode == SubscriptionMode.Register) {
					if (this.debugEnabled) {
						{
							StringBuilder log = StringBuilderPool.borrow();
							log.append("[.]OC-SDA:@" + level + " register contracts:");
							for (int i = 0; i < list.size(); i++) {
								if (i > 0)
									log.append(", ");
								log.append(list.get(i));
							}
							ConsoleLogger.println(log.toString());
							StringBuilderPool.recycle(log);
						}
					}

					// Shares the monitor with unregisterAll and resetLevel, so recording the
					// fetched quotes can't interleave with a cancel or a level reset.
					synchronized (this) {
						ObjectListView registeredList = registrar
								.fetchQuotes(list.getView(), level);
						registered.addAll(registeredList);
					}

					if (this.debugEnabled) {
						{
							StringBuilder log = StringBuilderPool.borrow();
							log.append("[.]OC-SDA:@" + level + " register contract:");
							log.append(mainContract);
							ConsoleLogger.println(log.toString());
							StringBuilderPool.recycle(log);
						}
					}

					subscription = registrar.findQuote(mainContract, level);
					// Set only after the fetch, so unregisterAll cancels only what was actually
					// registered.
					this.isRegistered = true;
				} else if (mode == SubscriptionMode.Snapshot) {
					if (this.debugEnabled) {
						{
							StringBuilder log = StringBuilderPool.borrow();
							log.append("[.]OC-SDA:@" + level + " snapshot contract:");
							log.append(mainContract);
							ConsoleLogger.println(log.toString());
							StringBuilderPool.recycle(log);
						}
					}
					// isRegistered stays false here, so a later unregisterAll only clears the
					// lists and sends no unregister calls.
					subscription = registrar.snapshotQuote(mainContract, level);
				}
			}
		} else {
			unregisterAll();
			contract = null;
		}
	}

	public Contract getContract() {
		return contract;
	}

	/**
	 * The lists are cleared even when nothing was registered, so snapshot contracts don't pile up
	 * across setContract calls.
	 */
	private synchronized void unregisterAll() {
		if (isRegistered) {

			if (topBidAskContracts.size() > 0) {
				if (this.debugEnabled) {
					{
						StringBuilder log = StringBuilderPool.borrow();
						log.append("[.]OC-SDA:@" + BidAskMode.TOP_BID_ASK + " unregister contracts:");
						for (int i = 0; i < topBidAskContracts.size(); i++) {
							if (i > 0)
								log.append(", ");
							log.append(topBidAskContracts.get(i));
						}
						ConsoleLogger.println(log.toString());
						StringBuilderPool.recycle(log);
					}
				}

				// Each list is unregistered with its own level. Mixing the levels would cancel the
				// wrong subscriptions.
				registrar.unregisterQuotes(topBidAskContracts.getView(), BidAskMode.TOP_BID_ASK);
			}

			if (noBidAskContracts.size() > 0) {
				if (this.debugEnabled) {
					{
						StringBuilder log = StringBuilderPool.borrow();
						log.append("[.]OC-SDA:@" + BidAskMode.NO_BID_ASK + " unregister contracts:");
						for (int i = 0; i < noBidAskContracts.size(); i++) {
							if (i > 0)
								log.append(", ");
							log.append(noBidAskContracts.get(i));
						}
						ConsoleLogger.println(log.toString());
						StringBuilderPool.recycle(log);
					}
				}

				registrar.unregisterQuotes(noBidAskContracts.getView(), BidAskMode.NO_BID_ASK);
			}
			this.isRegistered = false;

		}
		noBidAskContracts.clear();
		topBidAskContracts.clear();

		if (registered != null)
			registered.clear();
	}

	/**
	 * Resets the bid-ask level for a list of contracts: fetches quotes at the new level
	 * and unregisters the contracts from the previous level.
	 * 
	 * @param contracts the list of contracts.
	 * @param from the current registered or snapshot -level.
	 * @param newLevel the new level to be registered/snapshot.  
	 */
	final synchronized void resetLevel(ObjectListView contracts, BidAskMode from, BidAskMode newLevel) {
		// An empty list makes no registrar calls.
		if (contracts.size() > 0) {
			if (this.debugEnabled) {
				{
					StringBuilder log = StringBuilderPool.borrow();
					log.append("[.]OC-SDA:@" + from + " reset level to @" + newLevel
							+ " for contracts:");
					for (int i = 0; i < contracts.size(); i++) {
						if (i > 0)
							log.append(", ");
						log.append(contracts.get(i));
					}
					ConsoleLogger.println(log.toString());
					StringBuilderPool.recycle(log);
				}
			}

			// The new level is fetched before the old one is dropped, so the contracts are never
			// left without a subscription in between.
			registrar.fetchQuotes(contracts, newLevel);
			registrar.unregisterQuotes(contracts, from);
		}
	}

	/**
	 * Starts a new level-reset task for the given contracts when the bid-ask level changes.
	 *  
	 * @param list the contracts whose level is reset.
	 * @param level the new bid-ask level.
	 */
	public void updateLevel(ObjectListView list, BidAskMode level) {		
		// Snapshot mode holds no level subscriptions, so there is nothing to move.
		if (mode == SubscriptionMode.Snapshot) {
			return;// not depending for bid-ask-level in snapshot mode.
		}
		
		// The from-level is always the other of the two levels. Any other level value is ignored,
		// and the reset runs on its own LevelResetTask thread.
		if (level == BidAskMode.NO_BID_ASK) {

			if (list.size() > 0) {
				if (this.debugEnabled) {
					{
						StringBuilder log = StringBuilderPool.borrow();
						log.append("[.]OC-SDA: update contracts level, prepare to reset from @"
								+ BidAskMode.TOP_BID_ASK + " to @" + BidAskMode.NO_BID_ASK
								+ " for contracts:");
						for (int i = 0; i < list.size(); i++) {
							if (i > 0)
								log.append(", ");
							log.append(list.get(i));
						}
						ConsoleLogger.println(log.toString());
						StringBuilderPool.recycle(log);
					}
				}

				new LevelResetTask(this, list, BidAskMode.TOP_BID_ASK, BidAskMode.NO_BID_ASK)
						.start();
			}

		} else if (level == BidAskMode.TOP_BID_ASK) {
			if (list.size() > 0) {
				if (this.debugEnabled) {
					{
						StringBuilder log = StringBuilderPool.borrow();
						log.append("[.]OC-SDA: update contracts level, prepare to reset from @"
								+ BidAskMode.NO_BID_ASK + " to @" + BidAskMode.TOP_BID_ASK
								+ " for contracts:");
						for (int i = 0; i < list.size(); i++) {
							if (i > 0)
								log.append(", ");
							log.append(list.get(i));
						}
						ConsoleLogger.println(log.toString());
						StringBuilderPool.recycle(log);
					}
				}
				new LevelResetTask(this, list, BidAskMode.NO_BID_ASK, BidAskMode.TOP_BID_ASK)
						.start();
			}
		}

	}

	/**
	 * Starts at TOP_BID_ASK. setContract reads it to pick the list and the fetch level.
	 */
	private BidAskMode bidAskLevel = BidAskMode.TOP_BID_ASK;

	/**
	 * Changes the bid-ask level.
	 * 
	 * If mode is Register and a contract is set then <br>
	 * 	reset the bid-ask level of the contract in a new task. 
	 * Otherwise <br>
	 * 	simply change the bid-ask level for the next quotes updates.
	 * 
	 * @param level the new bid-ask level.
	 */
	public void setLevel(BidAskMode level) {
		// Setting the same level again does nothing, so no reset task is started.
		if (this.bidAskLevel == level)
			return;
		Contract contract = getContract();
		if (getMode() == SubscriptionMode.Register && contract != null) {
			ObjectList series = new ObjectList(1);
			series.add(contract);
			if (this.debugEnabled) {
				{
					StringBuilder log = StringBuilderPool.borrow();
					log.append("[.]OC-SDA: update future level, prepare to reset from @"
							+ bidAskLevel + " to @" + level + " for contracts:");
					for (int i = 0; i < series.size(); i++) {
						if (i > 0)
							log.append(", ");
						log.append(series.get(i));
					}
					ConsoleLogger.println(log.toString());
					StringBuilderPool.recycle(log);
				}
			}

			// The task captures the old level before the field changes. Otherwise from and to
			// would be equal. The task copies series in its constructor, so series can be released
			// right after start.
			LevelResetTask task = new LevelResetTask(this, series.getView(), bidAskLevel, level);
			this.bidAskLevel = level;
			task.start();
			series.release();
		} else {
			// Nothing is registered to move, so the new level only applies to the next
			// setContract.
			this.bidAskLevel = level;
		}
	}

	public BidAskMode getLevel() {
		return this.bidAskLevel;
	}
}
