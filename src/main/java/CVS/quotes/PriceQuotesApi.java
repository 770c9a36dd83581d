/*
 * Keeps a shared, reference-counted book of price quotes for registered contracts and mirrors it
 * to the server's quote handler. Register and unregister calls first map listed contracts to their
 * unlisted counterparts. Then resolveQuotes or releaseUnused adjust per-level reference counts on
 * the unlisted quotes in quoteBook, and the server is contacted only for contracts that are newly
 * added or whose count reaches zero. Listed contracts get a PriceQuoteProxy, stored in quoteBook
 * under the listed key, with its own counts. After each change, quotes whose current level differs
 * from their preferred level are moved by applyQuoteTypes; register, unregister, snapshot and
 * clear all run under lock, and only after doOpen sets started.
 */
package CVS.quotes;

import CVS.CVSApplication;

import java.util.Hashtable;

/**
 * Provides read access to price quotes.
 */
public class PriceQuotesApi extends EventSourceBase
{
	/**
	 * Long-lived book of registered quotes: unlisted or plain quotes keyed by their contract, and
	 * proxies keyed by listed contracts. The quotes it holds are released by this class, not by
	 * the book.
	 */
	private QuoteBook quoteBook;
	/**
	 * Monitor guarding quoteBook across register, unregister, snapshot and clear.
	 */
	private Object lock;
	/**
	 * Console debug output is on only when the application runs in GUI mode.
	 */
	private boolean debugLogging = CVSApplication.isGuiMode();
	/**
	 * Set by doOpen and cleared by doStart and release; while it is false, the public register,
	 * unregister and snapshot calls return at once.
	 */
	private boolean started;
	/**
	 * Notified after each server registration and unregistration, in list order.
	 */
	private CVS.collections.ObjectList listeners;

	PriceQuotesApi()
	{
		super("PriceQuotesAPI");
		lock = new Object();
		quoteBook = new QuoteBook();
		listeners = new CVS.collections.ObjectList(1);
	}

	@Override
	protected void release()
	{
		if (isReleased2())
			return;

		// Cleared first so that later public calls return early while the book is being torn down.
		started = false;
		clearQuotes(false);
		listeners.release();
		quoteBook.release();
		super.release();
	}

	public boolean hasQuote(final CVS.contract.TypedContract contract, final BidAskMode pricingTimeFrame)
	{
		// For a listed contract this finds its proxy, which exists only after registration.
		PriceQuote quote = quoteBook.getQuote(contract);
		if (quote == null) {
			return false;
		}
		// Requests at NO_BID_ASK accept a quote at any level; other requests accept it only at
		// TOP_BID_ASK. For example, a TOP_BID_ASK request for a quote held at NO_BID_ASK gives
		// false.
		if (pricingTimeFrame == BidAskMode.NO_BID_ASK)
			return true;
		else if (quote.getLevel() == BidAskMode.TOP_BID_ASK)
			return true;
		else
			return false;
	}

	/**
	 * Registers the contracts for quote updates at the given level and returns their quotes.
	 * Listed contracts are served through proxies of their unlisted counterparts.
	 *
	 * @param contracts        listed or unlisted contracts
	 * @param pricingTimeFrame the quote level
	 */
	public QuoteBook registerContracts(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		// Before doOpen, callers get an empty book rather than null.
		if (!started)
			return new QuoteBook(0);

		if (debugLogging) {
			// The borrowed builder goes back to the pool after printing.
			StringBuilder sb = CVS.util.StringBuilderPool.borrow();
			sb.append("[.....]PRC:@");
			sb.append(pricingTimeFrame);
			sb.append(" registering contracts:");
			for (int i = 0; i < contracts.size(); ++i) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			CVS.util.ConsoleLogger.println(sb.toString());
			CVS.util.StringBuilderPool.recycle(sb);
		}
		try {
			synchronized (lock) {
				// Maps each listed contract that has a known unlisted counterpart to that
				// counterpart; the table is empty, never null, when there are none.
				Hashtable aliases = mapAliases(contracts);
				CVS.collections.ObjectList resolved = new CVS.collections.ObjectList(contracts.size());
				// Builds the list that is actually registered: null entries are dropped, listed
				// contracts are replaced by their unlisted counterpart, and duplicates are kept so
				// each occurrence adds its own level ref.
				for (int i = 0; i < contracts.size(); ++i) {
					CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
					if (contract != null) {
						if (aliases != null) {
							CVS.contract.TypedContract alias = (CVS.contract.TypedContract) aliases.get(contract);
							if (alias != null)
								contract = alias;
						}
						resolved.add(contract);
					}
				}
				// Returns quotes keyed by unlisted or plain contracts, fetching only those not yet
				// in quoteBook, and raises the level ref of each.
				QuoteBook quotes = resolveQuotes(resolved.getView(), pricingTimeFrame);
				resolved.release();
				if (quotes == null)
					return quotes;
				else {
					ContractList4 registered = quotes.getContractList();
					CVS.collections.ObjectList changedLevels = null;
					// Collects quotes whose current level differs from their preferred level. A
					// capacity of size minus i is enough because only the remaining entries can be
					// added; for example, it is 3 when the first mismatch is at index 7 of 10.
					for (int i = 0; i < registered.size(); ++i) {
						CVS.contract.TypedContract contract = registered.getContract(i);
						PriceQuote quote = quotes.getQuote(contract);
						if (quote.getLevel() != quote.getPreferredLevel()) {
							if (changedLevels == null)
								changedLevels = new CVS.collections.ObjectList(registered.size() - i);
							changedLevels.add(quote);
						}
					}
					if (changedLevels != null) {
						// Re-registers those quotes on the server at their preferred level and
						// drops their old level.
						applyQuoteTypes(changedLevels);
						changedLevels.release();
					}
					// When any alias exists, the result is rebuilt keyed by the caller's own
					// contracts, so listed contracts come back as their proxy rather than as the
					// unlisted quote.
					if (aliases != null) {
						QuoteBook aliasedQuotes = new QuoteBook(contracts.size());
						for (int i = 0; i < contracts.size(); ++i) {
							CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts
									.get(i);
							if (contract != null) {
								CVS.contract.TypedContract alias = (CVS.contract.TypedContract) aliases
										.get(contract);
								if (alias == null) {
									// Non-aliased contracts reuse the quote from the resolved
									// book; putQuote skips the entry when nothing was fetched.
									aliasedQuotes.putQuote(contract, quotes.getQuote(contract));
								}
								else {
									PriceQuote aliasQuote = quotes.getQuote(alias);
									if (aliasQuote != null) {
										// A listed contract's entry in quoteBook is always the
										// PriceQuoteProxy created here on first registration. It counts
										// its own level refs, separately from the unlisted quote
										// it wraps.
										PriceQuoteProxy proxy = (PriceQuoteProxy) quoteBook.getQuote(contract);
										if (proxy == null) {
											proxy = new PriceQuoteProxy(contract, aliasQuote);
											quoteBook.putQuote(contract, proxy);
										}
										// Counted once per occurrence of the listed contract,
										// matching the decrease in unregisterContracts.
										proxy.increaseLevelRef(pricingTimeFrame);
										aliasedQuotes.putQuote(contract, proxy);
									}
								}
							}
						}
						// Releasing the intermediate book only clears its map and list; the quotes
						// stay owned by quoteBook.
						quotes.release();
						quotes = aliasedQuotes;
					}
					QuoteBook result = quotes;
					return result;
				}
			}
		} catch (Throwable throwable) {
			// Any Throwable is reported, and an empty book is returned instead of the failure
			// being propagated.
			CVS.util.ErrorReporter.report(throwable, this.getClass(), "register prices quotes");
			return new QuoteBook(0);
		}
	}

	/**
	 * Unregisters the contracts from quote updates at the given level.
	 *
	 * @param contracts        listed or unlisted contracts
	 * @param pricingTimeFrame the quote level that is not needed anymore
	 */
	public void unregisterContracts(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		// Nothing was registered before start, so there is nothing to undo.
		if (!started)
			return;

		if (debugLogging) {
			StringBuilder sb = CVS.util.StringBuilderPool.borrow();
			sb.append("[.....]PRC:@");
			sb.append(pricingTimeFrame);
			sb.append(" unregistering contracts:");
			for (int i = 0; i < contracts.size(); ++i) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			CVS.util.ConsoleLogger.println(sb.toString());
			CVS.util.StringBuilderPool.recycle(sb);
		}
		try {
			synchronized (lock) {
				Hashtable aliases = mapAliases(contracts);
				CVS.collections.ObjectList resolved = new CVS.collections.ObjectList(contracts.size());
				// Mirrors the registration walk. Each listed occurrence lowers its proxy's ref for
				// this level, and once the proxy has no level refs left it is removed from
				// quoteBook and released. Only then is the contract replaced by its unlisted
				// counterpart.
				for (int i = 0; i < contracts.size(); ++i) {
					CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
					if (contract != null) {
						if (aliases != null) {
							CVS.contract.TypedContract alias = (CVS.contract.TypedContract) aliases.get(contract);
							if (alias != null) {
								PriceQuoteProxy proxy = (PriceQuoteProxy) quoteBook.getQuote(contract);
								if (proxy != null) {
									proxy.decreaseLevelRef(pricingTimeFrame);
									if (proxy.getLevelCount() == 0) {
										quoteBook.removeQuote(contract);
										proxy.release();
									}
								}
								contract = alias;
							}
						}
						resolved.add(contract);
					}
				}
				// Lowers each unlisted quote's ref once per occurrence; quotes that reach zero are
				// dropped from quoteBook and unregistered on the server.
				releaseUnused(resolved.getView(), pricingTimeFrame);
				CVS.collections.ObjectList changedLevels = null;
				// Quotes that survived the release but whose preferred level now differs from
				// their current level are moved by applyQuoteTypes.
				for (int i = 0; i < resolved.size(); ++i) {
					CVS.contract.TypedContract contract = (CVS.contract.TypedContract) resolved.get(i);
					PriceQuote quote = quoteBook.getQuote(contract);
					if ((quote != null) && (quote.getPreferredLevel() != quote.getLevel())) {
						if (changedLevels == null)
							changedLevels = new CVS.collections.ObjectList(resolved.size() - i);
						changedLevels.add(quote);
					}
				}
				resolved.release();
				if (changedLevels != null) {
					applyQuoteTypes(changedLevels);
					changedLevels.release();
				}
			}
		} catch (Throwable throwable) {
			// Failures are reported and swallowed; the caller gets no signal.
			CVS.util.ErrorReporter.report(throwable, this.getClass(), "unregister mathSpread quotes");
		}
	}

	/**
	 * Fetches a one-time snapshot of the quotes for the contracts without registering them.
	 */
	public QuoteBook snapshotContracts(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		if (!started)
			return new QuoteBook(0);

		if (debugLogging) {
			StringBuilder sb = CVS.util.StringBuilderPool.borrow();
			sb.append("[.....]PRC:@");
			sb.append(pricingTimeFrame);
			sb.append(" snapshoting contracts:");
			for (int i = 0; i < contracts.size(); ++i) {
				if (i > 0)
					sb.append(", ");
				sb.append(contracts.get(i));
			}
			CVS.util.ConsoleLogger.println(sb.toString());
			CVS.util.StringBuilderPool.recycle(sb);
		}
		// The result is keyed by the caller's contracts; neither quoteBook nor any level ref is
		// touched.
		QuoteBook result = new QuoteBook(contracts.size());
		synchronized (lock) {
			// mapAliases always returns a table, so the lookups below need no null check.
			Hashtable aliases = this.mapAliases(contracts);
			CVS.collections.ObjectList resolved = new CVS.collections.ObjectList(contracts.size());
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					CVS.contract.TypedContract alias = (CVS.contract.TypedContract) aliases.get(contract);
					if (alias != null)
						contract = alias;
					// Duplicates are dropped so each underlying is requested once.
					if ((resolved.indexOfEqual(contract)) < 0)
						resolved.add(contract);
				}
			}
			// Returns new quotes at the requested level for the contracts the server answered, or
			// an empty book for empty input.
			QuoteBook snapshot = snapshotFromServer(resolved.getView(), pricingTimeFrame);
			resolved.release();
			if (snapshot == null)
				return result;
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					// Only the first occurrence of a repeated contract is filled.
					if (result.getQuote(contract) == null) {
						CVS.contract.TypedContract alias = (CVS.contract.TypedContract) aliases.get(contract);
						if (alias != null) {
							PriceQuote quote = snapshot.getQuote(alias);
							if (quote != null) {
								// Listed contracts get a fresh proxy around the snapshot quote;
								// the proxy carries the requested level and is not stored in
								// quoteBook.
								PriceQuote proxy = new PriceQuoteProxy(contract, quote);
								proxy.setLevel(pricingTimeFrame);
								result.putQuote(contract, proxy);
							}
						}
						else {
							PriceQuote quote = snapshot.getQuote(contract);
							if (quote != null) {
								result.putQuote(contract, quote);
							}
						}
					}
				}
			}
			// Clears only the snapshot's map and list; the quotes it held live on in result.
			snapshot.release();
		}
		return result;
	}

	/**
	 * Splits contracts into those already in quoteBook and those not, and fetches the missing ones
	 * in one server call. The fetched quotes are stored in quoteBook, and then each quote's level
	 * ref is raised once per occurrence in contracts. A contract the server returns no quote for
	 * is absent from the result and gets no ref.
	 */
	private QuoteBook resolveQuotes(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		QuoteBook registeredQuotes = new QuoteBook(contracts.size());
		CVS.collections.ObjectList unregisteredContracts = null;
		for (int i = 0; i < contracts.size(); ++i) {
			CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
			if (contract != null) {
				PriceQuote quote = quoteBook.getQuote(contract);
				if (quote != null)
					registeredQuotes.putQuote(contract, quote);
				else {
					if (unregisteredContracts == null)
						unregisteredContracts = new CVS.collections.ObjectList(contracts.size());
					// Duplicates are requested once, while refs are still raised per occurrence
					// below.
					if ((unregisteredContracts.indexOfEqual(contract)) < 0)
						unregisteredContracts.add(contract);
				}
			}
		}
		if (unregisteredContracts != null) {
			QuoteBook fetched = fetchQuotes(unregisteredContracts.getView(), pricingTimeFrame);
			if (fetched != null) {
				ContractList4 fetchedContracts = fetched.getContractList();
				for (int i = 0; i < fetchedContracts.size(); ++i) {
					CVS.contract.TypedContract contract = fetchedContracts.getContract(i);
					if (contract != null) {
						PriceQuote quote = fetched.getQuote(contract);
						if (quote != null) {
							quoteBook.putQuote(contract, quote);
							registeredQuotes.putQuote(contract, quote);
						}
					}
				}
			}
			unregisteredContracts.release();
		}
		for (int i = 0; i < contracts.size(); ++i) {
			CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
			if (contract != null) {
				PriceQuote quote = registeredQuotes.getQuote(contract);
				if (quote != null)
					quote.increaseLevelRef(pricingTimeFrame);
			}
		}
		return registeredQuotes;
	}

	/**
	 * Inverse of resolveQuotes. It lowers the ref at this level once per occurrence, then removes
	 * and releases every quote whose total level count reached zero. Finally it unregisters those
	 * contracts on the server and notifies listeners.
	 */
	private void releaseUnused(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		CVS.collections.ObjectList unregisteredContracts = null;
		for (int i = 0; i < contracts.size(); ++i) {
			CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
			if (contract != null) {
				PriceQuote quote = quoteBook.getQuote(contract);
				if (quote != null) {
					quote.decreaseLevelRef(pricingTimeFrame);
					if (quote.getLevelCount() == 0) {
						if (unregisteredContracts == null)
							unregisteredContracts = new CVS.collections.ObjectList(contracts.size() - i);
						unregisteredContracts.add(contract);
					}
				}
			}
		}
		if (unregisteredContracts == null)
			return;
		for (int i = 0; i < unregisteredContracts.size(); ++i) {
			CVS.contract.TypedContract contract = (CVS.contract.TypedContract) unregisteredContracts.get(i);
			if (contract != null) {
				PriceQuote quote = quoteBook.getQuote(contract);
				if (quote != null) {
					quoteBook.removeQuote(contract);
					quote.release();
				}
			}
		}
		unregisterFromServer(unregisteredContracts.getView(), pricingTimeFrame);
		unregisteredContracts.release();
	}

	/**
	 * Asks the server for quotes on each contract's base, and wraps every returned model whose
	 * underlying equals that base in a new PriceQuote at the requested level. Returns null for
	 * null or empty input. Listeners are told after the server call, with the contracts as given.
	 */
	private QuoteBook fetchQuotes(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		if ((contracts == null) || (contracts.size() == 0))
			return null;
		else {
			if (debugLogging) {
				CVS.util.ConsoleLogger
						.print("[......]PRC:@" + pricingTimeFrame + " registering to server:");
				for (int i = 0; i < contracts.size(); ++i) {
					if (i > 0)
						CVS.util.ConsoleLogger.print(", ");
					CVS.util.ConsoleLogger.print(contracts.get(i));
				}
				CVS.util.ConsoleLogger.flushLog();
			}
			QuoteBook quoteBook = new QuoteBook(contracts.size());
			CVS.collections.ObjectList baseContracts = new CVS.collections.ObjectList(contracts.size());
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					baseContracts.add(contract.getBase());
				}
			}
			CVS.collections.ObjectListView serverQuotes = ServerAPI.getInstance().getQuoteHandler().fetchQuotes(
					baseContracts.getView(), pricingTimeFrame);
			// Each contract is checked against every returned model; when several models match,
			// the last one put replaces the earlier ones in the map.
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					for (int j = 0; j < serverQuotes.size(); ++j) {
						QuoteModel model = (QuoteModel) serverQuotes.get(j);
						if ((model != null) && (model.getUnderlying().equals(contract.getBase()))) {
							PriceQuote quote = new PriceQuote(contract, model);
							quote.setLevel(pricingTimeFrame);
							quoteBook.putQuote(contract, quote);
						}
					}
				}
			}
			for (int i = 0; i < listeners.size(); ++i) {
				QuoteListener2 listener = (QuoteListener2) listeners.get(i);
				listener.onRegister(contracts, pricingTimeFrame);
			}
			return quoteBook;
		}
	}

	/**
	 * Sends the base of each contract to the server's unregister call, then notifies listeners;
	 * null or empty input does nothing.
	 */
	private void unregisterFromServer(final CVS.collections.ObjectListView contracts, final BidAskMode pricingTimeFrame)
	{
		if ((contracts == null) || (contracts.size() == 0))
			return;
		else {
			if (debugLogging) {
				CVS.util.ConsoleLogger.print("[......]PRC:unregistering from server: ");
				for (int i = 0; i < contracts.size(); ++i) {
					if (i > 0)
						CVS.util.ConsoleLogger.print(", ");
					CVS.util.ConsoleLogger.print(contracts.get(i));
				}
				CVS.util.ConsoleLogger.flushLog();
			}
			CVS.collections.ObjectList baseContracts = new CVS.collections.ObjectList(contracts.size());
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					baseContracts.add(contract.getBase());
				}
			}
			ServerAPI.getInstance().getQuoteHandler().unregisterQuotes(baseContracts.getView(), pricingTimeFrame);
			for (int i = 0; i < listeners.size(); ++i) {
				QuoteListener2 listener = (QuoteListener2) listeners.get(i);
				listener.onUnregister(contracts, pricingTimeFrame);
			}
			return;
		}
	}

	/**
	 * Uses the same base matching as fetchQuotes but calls the server's snapshot method. It
	 * returns an empty book rather than null for empty input and does not notify listeners.
	 */
	private QuoteBook snapshotFromServer(final CVS.collections.ObjectListView contracts,
			final BidAskMode pricingTimeFrame)
	{
		if ((contracts == null) || (contracts.size() == 0))
			return new QuoteBook(0);
		else {
			if (debugLogging) {
				CVS.util.ConsoleLogger
						.print("[......]PRC:@" + pricingTimeFrame + " snapshoting from server:");
				for (int i = 0; i < contracts.size(); ++i) {
					if (i > 0)
						CVS.util.ConsoleLogger.print(", ");
					CVS.util.ConsoleLogger.print(contracts.get(i));
				}
				CVS.util.ConsoleLogger.flushLog();
			}
			QuoteBook result = new QuoteBook(contracts.size());
			CVS.collections.ObjectList baseContracts = new CVS.collections.ObjectList(contracts.size());
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					baseContracts.add(contract.getBase());
				}
			}
			CVS.collections.ObjectListView serverQuotes = ServerAPI.getInstance().getQuoteHandler().snapshotQuotes(
					baseContracts.getView(), pricingTimeFrame);
			for (int i = 0; i < contracts.size(); ++i) {
				CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
				if (contract != null) {
					for (int j = 0; j < serverQuotes.size(); ++j) {
						QuoteModel model = (QuoteModel) serverQuotes.get(j);
						if ((model != null) && (model.getUnderlying().equals(contract.getBase()))) {
							PriceQuote quote = new PriceQuote(contract, model);
							quote.setLevel(pricingTimeFrame);
							result.putQuote(contract, quote);
						}
					}
				}
			}
			return result;
		}
	}

	/**
	 * Builds listed-to-unlisted pairs for contracts that ContractKeys marks as listed and can
	 * resolve; listed contracts without a counterpart are left out and so are treated as
	 * themselves.
	 */
	private Hashtable mapAliases(final CVS.collections.ObjectListView contracts)
	{
		Hashtable mapAliases = new Hashtable(1);
		for (int i = 0; i < contracts.size(); ++i) {
			CVS.contract.TypedContract contract = (CVS.contract.TypedContract) contracts.get(i);
			if ((contract != null) && (CVS.contract.ContractKeys.isListed(contract))) {
				CVS.contract.TypedContract unlisted = CVS.contract.ContractKeys.resolveUnlisted(contract);
				if (unlisted != null) {
					mapAliases.put(contract, unlisted);
				}
			}
		}
		return mapAliases;
	}

	@Override
	protected void applySettings(final TimedFlag event)
	{
	}

	@Override
	protected void applyProperties(final Completable request)
	{
	}

	@Override
	protected void doOpen()
	{
		if (this.debugLogging) {
			CVS.util.ConsoleLogger.println("[.....]PRC: init");
		}
		// Anything still in the book is dumped to the console before being cleared, so each open
		// starts from an empty book.
		if (this.quoteBook.getContractList().size() > 0) {
			this.dumpState();
		}
		this.clearQuotes(false);
		this.started = true;
	}

	@Override
	protected void doStart()
	{
		// Acts only after doOpen: it marks the API stopped, then releases and clears every quote.
		if (!this.started) {
			return;
		}
		if (this.debugLogging) {
			CVS.util.ConsoleLogger.println("[.....]PRC: clear");
		}
		this.started = false;
		this.clearQuotes(true);
	}

	/**
	 * Releases every quote held, proxies included, then empties the book; failures are reported,
	 * not thrown.
	 */
	private void clearQuotes(boolean onClear)
	{
        try {
            synchronized (this.lock) {
                ContractList4 contracts = this.quoteBook.getContractList();

                for (int i = 0; i < contracts.size(); ++i) {
                    CVS.contract.TypedContract contract = contracts.getContract(i);
                    if (contract != null) {
                        PriceQuote quote = this.quoteBook.getQuote(contract);
                        if (quote != null) {
                            quote.release();
                        }
                    }
                }

                this.quoteBook.clearAll();
            }
        } catch (Throwable throwable) {
            CVS.util.ErrorReporter.report(throwable, this.getClass(), "clear price quotes api");
        }

	}

	@Override
	protected void doStop() {
		// When started, this only logs; the book and the started flag are left as they are.
		if (!this.started) {
			return;
		}

		if (this.debugLogging) {
			CVS.util.ConsoleLogger.println("[.....]PRC: skip");
		}

	}

	/**
	 * Prints each entry with the hex hash code and level count of its quote.
	 */
	public void dumpState() {
		CVS.util.ConsoleLogger.println("**********************************");
		CVS.util.ConsoleLogger.println("*    QuotesAPI - Price Quotes    *");
		CVS.util.ConsoleLogger.println("**********************************");
		ContractList4 contracts = this.quoteBook.getContractList();

		for (int i = 0; i < contracts.size(); ++i) {
			CVS.contract.TypedContract contract = contracts.getContract(i);
			PriceQuote quote = this.quoteBook.getQuote(contract);
			CVS.util.ConsoleLogger.println("contract = " + contract);
			CVS.util.ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);

			// For entries that are not PriceQuoteProxy, the cast throws and the extra line is skipped.
			try {
				QuoteModel model = ((PriceQuoteProxy) quote).initKeyMappings();
				CVS.util.ConsoleLogger.println("non-perp quote @ " + Integer.toHexString(model.hashCode()) + " : " + model.getLevelCount() + " : " + model);
			} catch (Exception e) {
			}

			CVS.util.ConsoleLogger.flushLog();
		}

		CVS.util.ConsoleLogger.flushLog();
	}

	/**
	 * Groups underlyings by preferred level into registration lists and by current level into
	 * unregistration lists, and sets each quote to its preferred level. It then sends all
	 * registrations, in BidAskMode order, before any unregistration.
	 */
	private void applyQuoteTypes(final CVS.collections.ObjectList quotes)
	{
		Hashtable toRegister = new Hashtable(BidAskMode.values().length);
		Hashtable toUnregister = new Hashtable(BidAskMode.values().length);
		for (int i = 0; i < quotes.size(); ++i) {
			PriceQuote quote = (PriceQuote) quotes.get(i);
			if (quote.getLevel() != quote.getPreferredLevel()) {
				CVS.collections.ObjectList registerList = (CVS.collections.ObjectList) toRegister
						.get(quote.getPreferredLevel());
				if (registerList == null) {
					registerList = new CVS.collections.ObjectList(quotes.size() - i);
					toRegister.put(quote.getPreferredLevel(), registerList);
				}
				CVS.collections.ObjectList unregisterList = (CVS.collections.ObjectList) toUnregister
						.get(quote.getLevel());
				if (unregisterList == null) {
					unregisterList = new CVS.collections.ObjectList(quotes.size() - i);
					toUnregister.put(quote.getLevel(), unregisterList);
				}
				// A quote without a parent model still changes level, but nothing for it is sent
				// to the server.
				QuoteModel model = quote.getParent();
				if (model != null) {
					registerList.add(model.getUnderlying());
					unregisterList.add(model.getUnderlying());
				}
				quote.setLevel(quote.getPreferredLevel());
			}
		}
		QuotesApi quotesapi = ServerAPI.getInstance().getQuoteHandler();
		BidAskMode[] levels = BidAskMode.values();
		for (int i = 0; i < levels.length; ++i) {
			CVS.collections.ObjectList registerList = (CVS.collections.ObjectList) toRegister
					.get(levels[i]);
			// The returned quotes are not kept; the existing PriceQuote objects stay in quoteBook.
			if (registerList != null)
				quotesapi.fetchQuotes(registerList.getView(),
						levels[i]);
		}
		for (int i = 0; i < levels.length; ++i) {
			CVS.collections.ObjectList unregisterList = (CVS.collections.ObjectList) toUnregister.get(levels[i]);
			if (unregisterList != null)
				quotesapi.unregisterQuotes(unregisterList.getView(), levels[i]);
		}
	}

	/**
	 * Keeps entries that are TypedContract instances, in their order, and drops null entries.
	 * Returns null, not an empty list, when none qualify.
	 */
	public CVS.collections.ObjectList filterContracts(final CVS.collections.ObjectListView contracts)
	{
		CVS.collections.ObjectList result = null;
		for (int i = 0; i < contracts.size(); ++i) {
			CVS.contract.Contract contract = (CVS.contract.Contract) contracts.get(i);
			if (contract instanceof CVS.contract.TypedContract) {
				if (result == null)
					result = new CVS.collections.ObjectList(contracts.size() - i);
				result.add((CVS.contract.TypedContract) contract);
			}
		}
		return result;
	}
}
