/*
 * Serves daily par-yield quotes to callers by reference count. One shared quoteMap holds a
 * ParYieldQuote per contract: register finds or creates quotes and raises each one's level
 * reference for the given mode, unregister lowers it and releases quotes whose count reaches zero,
 * and snapshot does both around a copy. Every access to quoteMap happens under lock. The lifecycle
 * hooks gate everything on started: doOpen clears the quotes and sets it, doStart clears them and
 * resets it, and while it is false register and snapshot return empty maps and unregister does
 * nothing.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.y.yields.ParYield;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class ParYieldService extends EventSourceBase {
	/**
	 * Service-wide quotes, one per contract, whose quote objects are shared with every map
	 * register returns.
	 */
	private ParYieldQuoteMap quoteMap;
	/**
	 * Guards quoteMap and the reference counts; ParYieldQuote.refresh, driven by the scheduler,
	 * does not take it.
	 */
	private Object lock;
	/**
	 * Taken from GUI mode and used only to switch console tracing on.
	 */
	private boolean debugEnabled;
	private boolean started;
	/**
	 * One scheduler is shared by every quote this service creates, so a single daily task serves
	 * them all.
	 */
	private UpdateScheduler scheduler;

	protected ParYieldService() {
		super("DailyParYields");
		this.debugEnabled = CVSApplication.isGuiMode();
		this.lock = new Object();
		this.quoteMap = new ParYieldQuoteMap();
		this.scheduler = new UpdateScheduler();
	}

	/**
	 * started is cleared first so later register calls return empty maps; quotes are released
	 * before the scheduler and the map.
	 */
	@Override
	protected void release() {
		if (!isReleased2()) {
			this.started = false;
			clearQuotes(false);
			this.scheduler.release();
			this.quoteMap.release();
			super.release();
		}
	}

	@Override
	protected void doOpen() {
		if (this.debugEnabled) {
			ConsoleLogger.println("[.....]DPY: init");
		}
		// Contracts still held from an earlier run are printed before they are dropped.
		if (this.quoteMap.getContracts().size() > 0) {
			printStatus();
		}
		clearQuotes(false);
		this.started = true;
	}

	/**
	 * Acts only after doOpen: it drops every quote and clears started, so register and snapshot
	 * return empty maps until doOpen runs again.
	 */
	@Override
	protected void doStart() {
		if (this.started) {
			if (this.debugEnabled) {
				ConsoleLogger.println("[.....]DPY: clear");
			}
			this.started = false;
			clearQuotes(true);
		}
	}

	/**
	 * Releasing each quote takes it off the scheduler; the map is then emptied, discarding all
	 * reference counts with it.
	 */
	private void clearQuotes(boolean unused) {
		try {
			synchronized (this.lock) {
				ParYieldContractList contracts = this.quoteMap.getContracts();
				for (int i = 0; i < contracts.size(); i++) {
					ParYield contract = contracts.get(i);
					if (contract != null) {
						ParYieldQuote quote = this.quoteMap.get(contract);
						if (quote != null) {
							quote.release();
						}
					}
				}
				this.quoteMap.clear();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - clear api");
		}
	}

	/**
	 * Like applySettings and applyProperties below, this only traces while started; held quotes
	 * are kept.
	 */
	@Override
	protected void doStop() {
		if (this.started) {
			if (this.debugEnabled) {
				ConsoleLogger.println("[.....]DPY: skip");
			}
		}
	}

	@Override
	protected void applySettings(TimedFlag flag) {
		if (this.started) {
			if (this.debugEnabled) {
				ConsoleLogger.println("[.....]DPY: reload");
			}
		}
	}

	@Override
	protected void applyProperties(Completable properties) {
		if (this.started) {
			if (this.debugEnabled) {
				ConsoleLogger.println("[.....]DPY: synch");
			}
		}
	}

	/**
	 * Prints each held contract with its quote's identity hash, level count and text; errors are
	 * reported and the log is still flushed.
	 */
	public void printStatus() {
		ConsoleLogger.println("*****************************************");
		ConsoleLogger.println("*    QuotesAPI - Daily Par Yield Quotes    *");
		ConsoleLogger.println("*****************************************");
		try {
			synchronized (this.lock) {
				ParYieldContractList contracts = this.quoteMap.getContracts();
				for (int i = 0; i < contracts.size(); i++) {
					ParYield contract = contracts.get(i);
					ParYieldQuote quote = this.quoteMap.get(contract);
					ConsoleLogger.println("contract = " + contract);
					ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
					ConsoleLogger.flushLog();
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - print status");
		}
		ConsoleLogger.flushLog();
	}

	/**
	 * Returns only the ParYield entries, or null when there are none, while holding the source
	 * list's monitor. The result is created at the first match with room for the rest, e.g. a
	 * first match at index 3 of 10 reserves 7 slots.
	 */
	public ObjectList filterContracts(ObjectListView contracts) {
		ObjectList yields = null;
		try {
			synchronized (contracts.getList()) {
				for (int i = 0; i < contracts.size(); i++) {
					Contract contract = (Contract) contracts.get(i);
					if (contract instanceof ParYield) {
						if (yields == null) {
							yields = new ObjectList(contracts.size() - i);
						}
						yields.add((ParYield) contract);
					}
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - filter contracts");
		}
		return yields;
	}

	/**
	 * A held quote satisfies NO_BID_ASK always, and any other mode only while its current level is
	 * TOP_BID_ASK.
	 */
	public boolean hasQuote(ParYield contract, BidAskMode mode) {
		ParYieldQuote quote = this.quoteMap.get(contract);
		if (quote == null) {
			return false;
		}
		return mode == BidAskMode.NO_BID_ASK || quote.getLevel() == BidAskMode.TOP_BID_ASK;
	}

	/**
	 * Each call raises the reference count of every listed quote, so the caller must later pass
	 * the same contracts and mode to unregister. The returned map is new but shares its quote
	 * objects with quoteMap. An entry that is not a ParYield throws ClassCastException, which is
	 * reported and turns into an empty map.
	 */
	public ParYieldQuoteMap register(ObjectListView contracts, BidAskMode mode) {
		if (!this.started) {
			return new ParYieldQuoteMap(0);
		}
		StringBuilder builder;
		if (this.debugEnabled) {
			builder = StringBuilderPool.borrow();
			builder.append("[.....]DPY:@");
			builder.append(mode);
			builder.append(" registering contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0) {
					builder.append(", ");
				}
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.recycle(builder);
		}
		try {
			ParYieldQuoteMap quotes;
			synchronized (this.lock) {
				ObjectList yields = new ObjectList(contracts.size());
				// Nulls are dropped while duplicates are kept, so a contract listed twice receives
				// two references.
				for (int i = 0; i < contracts.size(); i++) {
					ParYield contract = (ParYield) contracts.get(i);
					if (contract != null) {
						yields.add(contract);
					}
				}
				quotes = getOrCreateQuotes(yields.getView(), mode);
				ParYieldContractList registered = quotes.getContracts();
				ObjectList changed = null;
				// Quotes whose preferred level moved after the reference increase are switched
				// over by pushChanges.
				for (int i = 0; i < registered.size(); i++) {
					ParYieldQuote quote = quotes.get(registered.get(i));
					if (quote.getLevel() != quote.getPreferredLevel()) {
						if (changed == null) {
							changed = new ObjectList(registered.size() - i);
						}
						changed.add(quote);
					}
				}
				if (changed != null) {
					pushChanges(changed.getView());
					changed.release();
				}
				yields.release();
			}
			return quotes;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - register quotes");
			return new ParYieldQuoteMap(0);
		}
	}

	/**
	 * Reverses register: releaseUnused lowers the counts and releases quotes that reach zero, then
	 * any surviving quote whose preferred level changed is switched to it.
	 */
	public void unregister(ObjectListView contracts, BidAskMode mode) {
		if (this.started) {
			StringBuilder builder;
			if (this.debugEnabled) {
				builder = StringBuilderPool.borrow();
				builder.append("[.....]DPY:@");
				builder.append(mode);
				builder.append(" unregistering contracts:");
				for (int i = 0; i < contracts.size(); i++) {
					if (i > 0) {
						builder.append(", ");
					}
					builder.append(contracts.get(i));
				}
				ConsoleLogger.println(builder.toString());
				StringBuilderPool.recycle(builder);
			}
			try {
				synchronized (this.lock) {
					ObjectList yields = new ObjectList(contracts.size());
					for (int i = 0; i < contracts.size(); i++) {
						ParYield contract = (ParYield) contracts.get(i);
						if (contract != null) {
							yields.add(contract);
						}
					}
					releaseUnused(yields.getView(), mode);
					ObjectList changed = null;
					for (int i = 0; i < yields.size(); i++) {
						ParYield contract = (ParYield) yields.get(i);
						ParYieldQuote quote = this.quoteMap.get(contract);
						if (!(quote == null || quote.getPreferredLevel() == quote.getLevel())) {
							if (changed == null) {
								changed = new ObjectList(yields.size() - i);
							}
							changed.add(quote);
						}
					}
					yields.release();
					if (changed != null) {
						pushChanges(changed.getView());
						changed.release();
					}
				}
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "DPY - unregister quotes");
			}
		}
	}

	/**
	 * Registers, copies each quote detached from the scheduler, then unregisters, so the reference
	 * counts end where they began and quotes created just for this call are released again; only
	 * the copies are returned. Releasing the registered map drops its containers, not the shared
	 * quotes.
	 */
	public ParYieldQuoteMap snapshot(ObjectListView contracts, BidAskMode mode) {
		if (!this.started) {
			return new ParYieldQuoteMap(0);
		}
		StringBuilder builder;
		if (this.debugEnabled) {
			builder = StringBuilderPool.borrow();
			builder.append("[.....]DPY:@");
			builder.append(mode);
			builder.append(" snapshoting contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0) {
					builder.append(", ");
				}
				builder.append(contracts.get(i));
			}
			ConsoleLogger.println(builder.toString());
			StringBuilderPool.recycle(builder);
		}
		try {
			ParYieldQuoteMap registered = register(contracts, mode);
			int count = registered.getContracts().size();
			ParYieldQuoteMap snapshot = new ParYieldQuoteMap(count);
			for (int i = 0; i < count; i++) {
				ParYield contract = registered.getContracts().get(i);
				ParYieldQuote quote = registered.get(contract);
				if (quote != null) {
					snapshot.put(contract, (ParYieldQuote) quote.copy());
				}
			}
			registered.release();
			unregister(contracts, mode);
			return snapshot;
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "DPY - snapshot quotes");
			return new ParYieldQuoteMap(0);
		}
	}

	/**
	 * Brings each quote's level in line with its preferred level.
	 */
	private void pushChanges(ObjectListView quotes) {
		ParYieldQuote quote;
		for (int i = 0; i < quotes.size(); i++) {
			quote = (ParYieldQuote) quotes.get(i);
			if (quote.getLevel() != quote.getPreferredLevel()) {
				quote.setLevel(quote.getPreferredLevel());
			}
		}
	}

	/**
	 * Works in three passes: reuse quotes already in quoteMap, create the missing ones in one
	 * batch, then raise the reference count once per input occurrence. indexOfEqual keeps repeats
	 * out of the batch, so a contract gets one quote. Example: input [A, B, B] with only A held
	 * creates one quote for B and leaves B with two references for mode.
	 */
	private ParYieldQuoteMap getOrCreateQuotes(ObjectListView contracts, BidAskMode mode) {
		ParYieldQuoteMap quotes = new ParYieldQuoteMap(contracts.size());
		ObjectList missing = null;
		ParYieldQuote quote;
		for (int i = 0; i < contracts.size(); i++) {
			ParYield contract = (ParYield) contracts.get(i);
			if (contract != null) {
				quote = this.quoteMap.get(contract);
				if (quote != null) {
					quotes.put(contract, quote);
				} else {
					if (missing == null) {
						missing = new ObjectList(contracts.size());
					}
					if (missing.indexOfEqual(contract) < 0) {
						missing.add(contract);
					}
				}
			}
		}
		ParYieldQuoteMap created;
		// New quotes also go into quoteMap so later calls reuse them instead of creating more.
		if (missing != null) {
			created = registerWithServer(missing.getView(), mode);
			if (created != null) {
				ParYieldContractList createdContracts = created.getContracts();
				for (int i = 0; i < createdContracts.size(); i++) {
					ParYield contract = createdContracts.get(i);
					if (contract != null) {
						quote = created.get(contract);
						if (quote != null) {
							this.quoteMap.put(contract, quote);
							quotes.put(contract, quote);
						}
					}
				}
			}
			missing.release();
		}
		for (int i = 0; i < contracts.size(); i++) {
			ParYield contract = (ParYield) contracts.get(i);
			if (contract != null) {
				quote = quotes.get(contract);
				if (quote != null) {
					quote.increaseLevelRef(mode);
				}
			}
		}
		return quotes;
	}

	/**
	 * All counts are lowered in a first pass, and only quotes whose getLevelCount then reads zero
	 * are removed from quoteMap and released in a second pass.
	 */
	private void releaseUnused(ObjectListView contracts, BidAskMode mode) {
		ObjectList unused = null;
		for (int i = 0; i < contracts.size(); i++) {
			ParYield contract = (ParYield) contracts.get(i);
			if (contract != null) {
				ParYieldQuote quote = this.quoteMap.get(contract);
				if (quote != null) {
					quote.decreaseLevelRef(mode);
					if (quote.getLevelCount() == 0) {
						if (unused == null) {
							unused = new ObjectList(contracts.size() - i);
						}
						unused.add(contract);
					}
				}
			}
		}
		if (unused != null) {
			for (int i = 0; i < unused.size(); i++) {
				ParYield contract = (ParYield) unused.get(i);
				if (contract != null) {
					ParYieldQuote quote = this.quoteMap.get(contract);
					if (quote != null) {
						this.quoteMap.remove(contract);
						quote.release();
					}
				}
			}
			unregisterFromServer(unused.getView(), mode);
			unused.release();
		}
	}

	/**
	 * Returns null for a null or empty list. Each new quote fetches its first data in its
	 * constructor and joins the shared scheduler; joining an empty scheduler starts its daily
	 * task.
	 */
	private ParYieldQuoteMap registerWithServer(ObjectListView contracts, BidAskMode mode) {
		if (contracts == null) {
			return null;
		}
		if (contracts.size() == 0) {
			return null;
		}
		if (this.debugEnabled) {
			ConsoleLogger.print("[......]DPY:@" + mode + " registering to server:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0) {
					ConsoleLogger.print(", ");
				}
				ConsoleLogger.print(contracts.get(i));
			}
			ConsoleLogger.flushLog();
		}
		ParYieldQuoteMap quotes = new ParYieldQuoteMap(contracts.size());
		for (ParYield contract : (Iterable<ParYield>) contracts) {
			quotes.put(contract, new ParYieldQuote(contract, this.scheduler));
		}
		return quotes;
	}

	/**
	 * Only traces the contracts in debug mode; the caller has already removed and released their
	 * quotes.
	 */
	private void unregisterFromServer(ObjectListView contracts, BidAskMode mode) {
		if (contracts != null) {
			if (contracts.size() != 0) {
				if (this.debugEnabled) {
					ConsoleLogger.print("[......]DPY:unregistering from server: ");
					for (int i = 0; i < contracts.size(); i++) {
						if (i > 0) {
							ConsoleLogger.print(", ");
						}
						ConsoleLogger.print(contracts.get(i));
					}
					ConsoleLogger.flushLog();
				}
			}
		}
	}
}
