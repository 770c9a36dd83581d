/*
 * Keeps a shared table of CFD quote descriptors, each reference-counted per bid/ask level and
 * wired to a trade feed plus, at TOP_BID_ASK, a bid/ask feed obtained from per-data-source
 * providers. Registration first reclaims contracts still waiting in the deferred unregister queue.
 * It then sends synthetic contracts (no explicit exchange) through SyntheticQuote wrappers over
 * their resolved counterparts and fetches regular ones from the providers, tagging them per thread
 * while in flight. Unregistration is queued in serverRouter, whose callback lowers counts and
 * detaches feeds at zero. Table changes happen under quoteLock, and requestGate brackets
 * registration, snapshots and settings reloads.
 */
package CVS.quotes;

import CVS.A.subscription.SubscriptionManager;
import CVS.A.subscription.UnregisterTask;
import CVS.A.subscription.DataIndex;
import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contract.CfdContract;
import CVS.contract.CfdContracts;
import CVS.contract.Contract;
import CVS.xml.XmlNode;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Runs as an EventSourceBase named CFDQuotesAPI and overrides its open, start, stop, settings,
 * properties and release hooks. The collaborators are built once in the constructor and torn down
 * in release, while the quote table and provider list are emptied by clearState and refilled by
 * doOpen and later registrations.
 */
public class CFDQuotesApi extends EventSourceBase {
	// the table of quotes
	private QuoteTable quotes;
	// the list of update listeners (exchange DS pools)
	private ObjectList providers;
	// the system data sources settings
	private DataSourceSettings dataSourceSettings;
	// the lock object for hash operations
	private Object quoteLock;
	// whether the debug mode is on
	private boolean debugEnabled = CVSApplication.isGuiMode();
	// the set of currently active contracts
	private Set activeContracts;
	// the set of currently active symbols
	private Set activeSymbols;
	// the gate controller
	private RegistrationGate requestGate;
	// the server listeners
	private ObjectList serverListeners;
	// the register/unregister request buffer & dispatcher
	private UnregisterTask serverRouter;
	// the server registration tracker (sync multithreaded registrations)
	private ThreadTagRegistry contractTracker;
	// the running flag
	private boolean running;

	/**
	 * Builds every collaborator in one try block; a failure is only reported, not thrown, so
	 * construction itself never fails. serverRouter receives requestGate and unregisterQuotes as
	 * its callback, so it must be created after requestGate.
	 */
	CFDQuotesApi() {
		super("CFDQuotesAPI");
		try {
			quoteLock = new Object();
			quotes = new QuoteTable();
			providers = new ObjectList(1);
			dataSourceSettings = new DataSourceSettings();
			// Each set is wrapped with Collections.synchronizedSet, so every single call on it is
			// synchronized; within this class they are only cleared, in clearState.
			activeContracts = Collections.synchronizedSet(new HashSet());
			activeSymbols = Collections.synchronizedSet(new HashSet());
			requestGate = new RegistrationGate();
			// The method reference binds the private unregister routine to the router;
			// unregisterContracts only hands contracts to the router, and the reference counts
			// drop when the router calls back into unregisterQuotes.
			serverRouter = new UnregisterTask(requestGate, this::unregisterQuotes);
			contractTracker = new ThreadTagRegistry();
			serverListeners = new ObjectList(1);
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - create");
		}
	}

	/**
	 * Returns at once when isReleased2 reports an earlier release. Clearing running first makes
	 * the public entry points return early while the rest is torn down; clearState then drops
	 * descriptors and providers before each helper is released.
	 */
	@Override
	protected void release() {
		if (isReleased2())
			return;
		try {
			running = false;
			// Passing false skips serverRouter.execute, so queued unregistrations are dropped by
			// clearAll instead of being run.
			clearState(false);
			serverListeners.release();
			contractTracker.release();
			serverRouter.cancelSafely();
			requestGate.release();
			dataSourceSettings.release();
			// Same release-then-drop sequence as releaseProviders, under the monitor of the
			// providers list.
			synchronized (providers) {
				for (int i = 0; i < providers.size(); i++)
					((LegQuote)providers.get(i)).release();
				providers.release();
			}
			quotes.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - release");
		}
		// Reached even when teardown threw, because the catch above only reports.
		super.release();
	}

	/**
	 * Answers from the shared table alone. No descriptor gives false; a NO_BID_ASK request is met
	 * by any descriptor; any other request is met only when the descriptor is currently at
	 * TOP_BID_ASK. Example: a descriptor at NO_BID_ASK asked about TOP_BID_ASK gives false.
	 */
	public boolean hasQuoteAtLevel(CfdContract contract, BidAskMode level) {
		CopyableSource quote = quotes.get(contract);
		if (quote == null)
			return false;
		else if (level == BidAskMode.NO_BID_ASK)
			return true;
		else if (quote.getLevel() == BidAskMode.TOP_BID_ASK)
			return true;
		else
			return false;
	}

	/**
	 * Public registration entry point. Returns an empty table when not running; otherwise returns
	 * the descriptors it could provide, or null when none resolved or an error was caught.
	 * Contracts found in the deferred unregister queue are reclaimed without a new count; the rest
	 * go through registerOnSyntheticOrRegular, which raises counts at level.
	 */
	public QuoteTable registerContracts(ObjectListView contracts, BidAskMode level) {
		if (running == false)
			return new QuoteTable(0);
		// Trace output is built only when debugEnabled, which is set from
		// CVSApplication.isGuiMode(); each StringBuilder is borrowed from StringBuilderPool and
		// recycled after printing.
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[.....]CFD:@");
			text.append(level);
			text.append(" registering contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		// Opens the gate before any table work. The matching endRegister sits after the try/catch,
		// so it runs even when an error was caught; the early not-running return happens before
		// this call, so no end is needed there.
		requestGate.register();
		QuoteTable descriptors = null;
		try {
			QuoteTable existingQuotes = null;
			ObjectList contractsToSynch = null;
			// sync start
			synchronized (quoteLock) {
				// 1. filter out contracts/symbols that need to be registered,
				//    if there are quote descriptors that were created but are yet to be registered,
				//    add/append them to the descriptor table
				for (int i = 0; i < contracts.size(); i++) {
					// Null entries are skipped here and in every other loop over caller lists.
					CfdContract contract = (CfdContract)contracts.get(i);
					if (contract == null)
						continue;
					// A true result means the contract was still queued for deferred
					// unregistration and has now been taken out of the queue. Cancelling that
					// pending decrement lets the existing count cover this request, so the
					// descriptor is returned without being incremented.
					if (serverRouter.removeContract(contract, level)) {
						// check if the quote is already present in the quote hash
						CopyableSource quote = quotes.get(contract);
						// A reclaimed contract with no descriptor in the table is traced and then
						// handled like a new contract on the full registration path.
						if (quote != null) {
							if (existingQuotes == null)
								existingQuotes = new QuoteTable(contracts.size() - i);
							existingQuotes.put(contract, quote);
						} else  {
							if (debugEnabled) {
								StringBuilder text = StringBuilderPool.borrow();
								text.append("[......]CFD:@");
								text.append(level);
								text.append(" no registered quote in hash while the contract was present in the unregister task: ");
								text.append(contract);
								ConsoleLogger.println(text.toString());
								StringBuilderPool.recycle(text);
							}
							if (contractsToSynch == null)
								contractsToSynch = new ObjectList(contracts.size() - i);
							contractsToSynch.add(contract);
						}
						if (debugEnabled) {
							StringBuilder text = StringBuilderPool.borrow();
							text.append("[......]CFD:@");
							text.append(level);
							text.append(" contract recovered: ");
							text.append(contract);
							ConsoleLogger.println(text.toString());
							StringBuilderPool.recycle(text);
						}
					} else {
						if (contractsToSynch == null)
							contractsToSynch = new ObjectList(contracts.size() - i);
						contractsToSynch.add(contract);
					}
				}
			}
			// Provider work runs after quoteLock is left; the called methods take the lock
			// themselves for their table changes.
			if (contractsToSynch != null) {
				descriptors = registerOnSyntheticOrRegular(contractsToSynch.getView(), level);
				contractsToSynch.release();
			}
			// Reclaimed descriptors become the result directly when nothing else resolved;
			// otherwise they are merged in and their temporary table is released.
			if (existingQuotes != null) {
				if (descriptors == null)
					descriptors = existingQuotes;
				else {
					descriptors.putAll(existingQuotes);
					existingQuotes.release();
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register contracts");
		}
		requestGate.endRegister();
		return descriptors;
	}

	/**
	 * Registers synthetic contracts by first registering their resolved explicit-exchange
	 * counterparts as regular contracts. Each counterpart descriptor is then wrapped in a
	 * SyntheticQuote stored under the synthetic contract. A synthetic descriptor already in the
	 * table is reused, and in both cases its count at level is raised. Contracts without a mapping
	 * or a counterpart descriptor are left out of the result.
	 */
	private QuoteTable registerSyntheticContracts(ObjectListView contracts, BidAskMode level) {
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[......]CFD:@");
			text.append(level);
			text.append(" registering synthetical contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		QuoteTable descriptors = null;
		try {
			// match each of the synthetical quotes with their corresponding equivalent quotes
			Hashtable synthContracts = syntheticContractMapping(contracts);
			if (synthContracts != null) {
				ObjectList equivalentContracts = new ObjectList(contracts.size());
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					if (contract != null) {
						// Contracts that did not resolve add no counterpart and are dropped from
						// the later wrapping pass as well.
						CfdContract equivContract = (CfdContract)synthContracts.get(contract);
						if (equivContract != null) {
							equivalentContracts.add(equivContract);
							if (debugEnabled) {
								StringBuilder text = StringBuilderPool.borrow();
								text.append("[.......]CFD: ");
								text.append(contract);
								text.append(" <-> ");
								text.append(equivContract);
								ConsoleLogger.println(text.toString());
								StringBuilderPool.recycle(text);
							}
						}
					}
				}
				// register the equivalent quotes
				QuoteTable quotes = registerRegularContracts(equivalentContracts.getView(), level);
				if (quotes != null) {
					// for each of the synthetical contracts add an indirect feed to the bid/ask and trade quotes
					synchronized (quoteLock) {
						for (int i = 0; i < contracts.size(); i++) {
							CfdContract contract = (CfdContract)contracts.get(i);
							if (contract != null) {
								// Looks in the shared table, not in the local result of the
								// regular registration.
								CopyableSource quote = this.quotes.get(contract);
								if (quote == null) {
									CfdContract equivContract = (CfdContract)synthContracts.get(contract);
									if (equivContract == null)
										continue;
									CopyableSource syntheticQuote = quotes.get(equivContract);
									if (syntheticQuote == null)
										continue;
									// The wrapper is created and stored only when no synthetic
									// descriptor exists yet; a later request for the same contract
									// reuses it.
									quote = new SyntheticQuote(contract, syntheticQuote);
									this.quotes.put(contract, quote);
								}
								// This raises the synthetic descriptor's own count. The resolved
								// regular descriptor was already raised by
								// registerRegularContracts, and unregisterQuotes later lowers
								// both.
								quote.increaseLevelRef(level);
								if (descriptors == null)
									descriptors = new QuoteTable(contracts.size() - i);
								descriptors.put(contract, quote);
							}
						}
					}
					// Only the temporary result table is released; the wrapped regular descriptors
					// are still referenced by the SyntheticQuote objects.
					quotes.release();
				}
				equivalentContracts.release();
				// Trace line per requested contract with both counts; a plus marks the level just
				// raised, e.g. (+TD=2, BA=0) after a NO_BID_ASK request.
				if (debugEnabled) {
					for (int i = 0; i < contracts.size(); i++) {
						CfdContract contract = (CfdContract)contracts.get(i);
						CopyableSource quote = (descriptors == null) ? null : descriptors.get(contract);
						StringBuilder text = StringBuilderPool.borrow();
						text.append("[.......]CFD: ");
						text.append(contract);
						if (quote != null) {
							text.append(" (");
							if (level == BidAskMode.NO_BID_ASK)
								text.append('+');
							text.append("TD=");
							text.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));
							text.append(", ");
							if (level == BidAskMode.TOP_BID_ASK)
								text.append('+');
							text.append("BA=");
							text.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));
							text.append(')');
						} else
							text.append(" null");
						ConsoleLogger.println(text.toString());
						StringBuilderPool.recycle(text);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register synthetical quotes");
		}
		return descriptors;
	}

	/**
	 * Sorts each regular contract under quoteLock into one of five groups. A contract tagged by
	 * this thread is snapshotted, and one tagged by another thread is waited on. One already at
	 * its preferred level is reused, and one whose level differs is re-levelled; an absent one is
	 * registered with the providers. Each group is handled outside the lock, and all results are
	 * merged into one table, or null when nothing resolved.
	 */
	private QuoteTable registerRegularContracts(ObjectListView contracts, BidAskMode level) {
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[......]CFD:@");
			text.append(level);
			text.append(" registering regular contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		// the quotes of the requested contracts are returned in this table
		QuoteTable descriptors = null;
		try {
			// quotes for which there already descriptors which give the same data as the requested data
			QuoteTable reusedDescriptors = null;
			// quotes for which there already descriptors which give different data as the requested data
			QuoteTable modifiedDescriptors = null;
			// contracts for which there is no descriptor present
			ObjectList contractsToRegister = null;
			// contracts tagged for registration by another thread, to be waited for
			ObjectList contractsToSkip = null;
			// contracts tagged for registration in the current thread
			ObjectList contractsToTransmit = null;
			// sync start
			synchronized (quoteLock) {
				// 1. filter out contracts/symbols that need to be registered,
				//    if there are contract that are currently in the process of being registered
				//    put them on a special list which will be synched after the mainstream
				//    register has been executed
				//    if there are quote descriptors that were created but are yet to be registered,
				//    add/append them to the descriptor table
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					if (contract == null)
						continue;
					// A tag held by the current thread cannot clear while this thread polls for
					// it, so these contracts get a fresh snapshot instead of a registered
					// descriptor.
					if (contractTracker.isTaggedHere(contract)) {
						if (contractsToTransmit == null)
							contractsToTransmit = new ObjectList(contracts.size() - i);
						contractsToTransmit.add(contract);
					} else if (contractTracker.isTagged(contract)) {
						if (contractsToSkip == null)
							contractsToSkip = new ObjectList(contracts.size() - i);
						contractsToSkip.add(contract);
					} else { // regular processing
						// check if the quote is already present in the quote hash
						CopyableSource quote = quotes.get(contract);
						// if so, increase its reference count
						if (quote != null) {
							// The count is raised before the level comparison, so a descriptor
							// whose preferred level then differs from its current level goes to
							// the re-level group.
							quote.increaseLevelRef(level);
							if (quote.getPreferredLevel() == quote.getLevel()) {
								if (reusedDescriptors == null)
									reusedDescriptors = new QuoteTable(contracts.size() - i);
								reusedDescriptors.put(contract, quote);
							} else {
								if (modifiedDescriptors == null)
									modifiedDescriptors = new QuoteTable(contracts.size() - i);
								modifiedDescriptors.put(contract, quote);
							}
						} else { // if not, ask the server to add it to its lists
							if (contractsToRegister == null)
								contractsToRegister = new ObjectList(contracts.size() - i);
							contractsToRegister.add(contract);
						}
					}
				}
				// mark as tagged for register all contracts for which there was no quote descriptor
				if (contractsToRegister != null) {
					for (int i = 0; i < contractsToRegister.size(); i++) {
						CfdContract contract = (CfdContract)contractsToRegister.get(i);
						contractTracker.tag(contract);
					}
				}
				// mark as tagged for register all contracts for which there was a quote descriptor with a different level
				if (modifiedDescriptors != null) {
					ContractList keys = modifiedDescriptors.keys();
					for (int i = 0; i < keys.size(); i++) {
						CfdContract contract = keys.get(i);
						contractTracker.tag(contract);
					}
				}
			}
			// register all contracts for which there was no quote descriptor
			if (contractsToRegister != null) {
				// The provider calls happen outside the lock; the returned descriptors carry no
				// counts yet.
				descriptors = registerWithServer(contractsToRegister.getView(), level);
				// for each of the just registered contracts,
				// increase the corresponding quote descriptor's reference count (if any)
				// and remove its tag
				synchronized (quoteLock) {
					// New descriptors enter the shared table, are counted and are untagged in one
					// locked block, so a thread that sees the tag gone also finds the descriptor.
					quotes.putAll(descriptors);
					for (int i = 0; i < contractsToRegister.size(); i++) {
						CfdContract contract = (CfdContract)contractsToRegister.get(i);
						CopyableSource quote = (descriptors == null) ? null : descriptors.get(contract);
						if (quote != null)
							quote.increaseLevelRef(level);
						// The tag is removed even when no descriptor came back, so waiting threads
						// stop polling and simply find no quote.
						contractTracker.untag(contract);
					}
				}
				contractsToRegister.release();
			}
			// for the contracts that are currently in the process of being registered
			// snapshot their quotes from the server
			if (contractsToTransmit != null) {
				if (debugEnabled) {
					StringBuilder text = StringBuilderPool.borrow();
					text.append("[......]CFD:@");
					text.append(level);
					text.append(" registering calls in the same thread:");
					for (int i = 0; i < contractsToTransmit.size(); i++) {
						if (i > 0)
							text.append(", ");
						text.append(contractsToTransmit.get(i));
					}
					ConsoleLogger.println(text.toString());
					StringBuilderPool.recycle(text);
				}
				// collect the quotes from the server
				QuoteTable snapshotDescriptors = snapshotFromServer(contractsToTransmit.getView(), level);
				// and dupe them out
				if (descriptors == null)
					descriptors = new QuoteTable(contractsToTransmit.size());
				descriptors.putAll(snapshotDescriptors);
				contractsToTransmit.release();
			}
			// for the contract quotes whose level differs from their preferred level, reset their level
			if (modifiedDescriptors != null) {
				// Tags stay set while resetQuotesLevel swaps feeds, so other threads keep waiting
				// until the descriptor matches its new level; they are cleared only afterwards.
				ContractList keys = modifiedDescriptors.keys();
				ObjectList sortedQuotes = new ObjectList(keys.size());
				for (int i = 0; i < keys.size(); i++)
					sortedQuotes.add(modifiedDescriptors.get(keys.get(i)));
				resetQuotesLevel(sortedQuotes.getView());
				sortedQuotes.release();
				if (descriptors == null)
					descriptors = new QuoteTable(keys.size());
				descriptors.putAll(modifiedDescriptors);
				synchronized (quoteLock) {
					for (int i = 0; i < keys.size(); i++) {
						CfdContract contract = keys.get(i);
						contractTracker.untag(contract);
					}
				}
				modifiedDescriptors.release();
			}
			// for the contracts which are marked as taged
			// wait until they are untagged and refetch their quotes
			if (contractsToSkip != null) {
				// run this as long as any of the contracts is still tagged
				while (true) {
					try {
						long timeout = 10;
						Thread.sleep(timeout);
					} catch (Throwable t) {
						break;
					}
					boolean found = false;
					for (int i = 0; i < contractsToSkip.size(); i++) {
						CfdContract contract = (CfdContract)contractsToSkip.get(i);
						if (contractTracker.isTagged(contract)) {
							found = true;
							break;
						}
					}
					if (found == false)
						break;
				}
				// lock sync from now on
				modifiedDescriptors = null;
				// Waited-for contracts are classified again as in the main pass, but a contract
				// still missing a descriptor, e.g. after a failed registration in the other
				// thread, is left out rather than registered again.
				synchronized (quoteLock) {
					for (int i = 0; i < contractsToSkip.size(); i++) {
						CfdContract contract = (CfdContract)contractsToSkip.get(i);
						CopyableSource quote = quotes.get(contract);
						if (quote != null) {
							quote.increaseLevelRef(level);
							if (quote.getPreferredLevel() == quote.getLevel()) {
								if (descriptors == null)
									descriptors = new QuoteTable(contractsToSkip.size() - i);
								descriptors.put(contract, quote);
							} else {
								if (modifiedDescriptors == null)
									modifiedDescriptors = new QuoteTable(contractsToSkip.size() - i);
								modifiedDescriptors.put(contract, quote);
							}
						}
					}
					if (modifiedDescriptors != null) {
						ContractList keys = modifiedDescriptors.keys();
						for (int i = 0; i < keys.size(); i++) {
							CfdContract contract = keys.get(i);
							contractTracker.tag(contract);
						}
					}
				}
				if (modifiedDescriptors != null) {
					ContractList keys = modifiedDescriptors.keys();
					ObjectList sortedQuotes = new ObjectList(keys.size());
					for (int i = 0; i < keys.size(); i++)
						sortedQuotes.add(modifiedDescriptors.get(keys.get(i)));
					resetQuotesLevel(sortedQuotes.getView());
					sortedQuotes.release();
					if (descriptors == null)
						descriptors = new QuoteTable(keys.size());
					descriptors.putAll(modifiedDescriptors);
					synchronized (quoteLock) {
						for (int i = 0; i < keys.size(); i++) {
							CfdContract contract = keys.get(i);
							contractTracker.untag(contract);
						}
					}
					modifiedDescriptors.release();
				}
				contractsToSkip.release();
			}
			// add the quotes of the contracts which were already registered
			if (reusedDescriptors != null) {
				if (descriptors == null)
					descriptors = new QuoteTable(reusedDescriptors.keys().size());
				descriptors.putAll(reusedDescriptors);
				reusedDescriptors.release();
			}
			// Same per-contract trace of both counts as the synthetic path.
			if (debugEnabled) {
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					CopyableSource quote = (descriptors == null) ? null : descriptors.get(contract);
					StringBuilder text = StringBuilderPool.borrow();
					text.append("[.......]CFD: ");
					text.append(contract);
					if (quote != null) {
						text.append(" (");
						if (level == BidAskMode.NO_BID_ASK)
							text.append('+');
						text.append("TD=");
						text.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));
						text.append(", ");
						if (level == BidAskMode.TOP_BID_ASK)
							text.append('+');
						text.append("BA=");
						text.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));
						text.append(')');
					} else
						text.append(" null");
					ConsoleLogger.println(text.toString());
					StringBuilderPool.recycle(text);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register regular quotes");
		}
		return descriptors;
	}

	/**
	 * Splits the list with isSyntheticContract, registers the regular group first and then the
	 * synthetic group, and merges the two tables. Either half may be null; the result is null only
	 * when both are.
	 */
	private QuoteTable registerOnSyntheticOrRegular(ObjectListView contracts, BidAskMode level) {
		QuoteTable descriptors = null;
		try {
			// synthetic contracts
			ObjectList syntheticContracts = null;
			// regular contracts
			ObjectList regularQuotes = null;
			// separate the two types (regular & synthetic)
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				if (contract != null) {
					if (isSyntheticContract(contract)) {
						if (syntheticContracts == null)
							syntheticContracts = new ObjectList(contracts.size() - i);
						syntheticContracts.add(contract);
					} else {
						if (regularQuotes == null)
							regularQuotes = new ObjectList(contracts.size() - i);
						regularQuotes.add(contract);
					}
				}
			}
			// register the entries in each set & gather the data
			// register regular quotes
			if (regularQuotes != null) {
				descriptors = registerRegularContracts(regularQuotes.getView(), level);
				regularQuotes.release();
			}
			// register synthetical quote
			if (syntheticContracts != null) {
				QuoteTable syntheticDescriptors = registerSyntheticContracts(syntheticContracts.getView(), level);
				if (syntheticDescriptors != null) {
					if (descriptors == null)
						descriptors = syntheticDescriptors;
					else {
						descriptors.putAll(syntheticDescriptors);
						syntheticDescriptors.release();
					}
				}
				syntheticContracts.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register quotes");
		}
		return descriptors;
	}

	/**
	 * Returns null when not running or for a null or empty list. Otherwise it builds a new
	 * CopyableSource per contract at the given level and attaches the trade feed and, only at
	 * TOP_BID_ASK, the bid/ask feed returned by the providers. A contract missing from a provider
	 * result gets a null feed. The shared table and counts are left to the caller; listeners are
	 * then told through onPreChange.
	 */
	private QuoteTable registerWithServer(ObjectListView contracts, BidAskMode level) {
		if ((running == false) || (contracts == null) || (contracts.size() == 0))
			return null;
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[......]CFD:@");
			text.append(level);
			text.append(" registering to server:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		QuoteTable descriptors = null;
		try {
			HashMap bidAskHash = null;
			if (level == BidAskMode.TOP_BID_ASK)
				bidAskHash = bidAskSourcesForRegister(contracts);
			HashMap tradeHash = tradeSourcesForRegister(contracts);
			// for each of the entries in the list add a listener to the feeds
			// build a list of quotes
			descriptors = new QuoteTable(contracts.size());
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				// Either map may be null after a caught error or a missing provider, hence the
				// guarded lookups.
				MarketDepthFeed tradeFeed = (tradeHash == null) ? null : (MarketDepthFeed)tradeHash.get(contract);
				ObservableDataSet volumeFeed = (bidAskHash == null) ? null : (ObservableDataSet)bidAskHash.get(contract);
				CopyableSource quote = new CopyableSource(contract);
				quote.setLevel(level);
				quote.setTradeFeed(tradeFeed);
				quote.setBidAskFeed(volumeFeed);
				descriptors.put(contract, quote);
			}
			// broadcast the pre-change events
			for (int i = 0; i < serverListeners.size(); i++) {
				QuoteListener3 listener = (QuoteListener3)serverListeners.get(i);
				listener.onPreChange(contracts, level);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register to server");
		}
		return descriptors;
	}

	/**
	 * Routes each contract to a data source for BIDS_ASKS. When every contract routes to the same
	 * source, one provider call covers the list; otherwise the contracts are grouped per source
	 * and fetched group by group, merging the results. Example: X and Y on source S1 and Z on S2
	 * give a call for X and Y to S1 and one for Z to S2. Sources are compared by identity, and an
	 * empty list returns an empty map.
	 */
	private HashMap bidAskSourcesForRegister(ObjectListView contracts) {
		HashMap bidAskHash = null;
		try {
			DataSource2 dataSource = null;
			// analyze the requested group of contracts and check if the data source mapping group is the same
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				DataSource2 contractDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
				// The first contract sets the candidate source and the first mismatch clears it
				// and stops the scan. Contracts that all route to null also leave it null and fall
				// through to grouping, where the null-source helper returns nothing.
				if (i == 0)
					dataSource = contractDataSource;
				else if (contractDataSource != dataSource) { // different data sources for different contracts
					dataSource = null;
					break;
				}
			}
			// if there is a unique data source for all the contracts, fast register
			if (dataSource != null)
				return bidAskSourceForRegister(contracts, dataSource);
			// prepare all the contracts to be registered per data source
			// dataSource --> ObjectList(contracts)
			HashMap dsHash = new HashMap(DataSource2.count());
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				// get the data source for registration
				DataSource2 curDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
				ObjectList dsContracts = (ObjectList)dsHash.get(curDataSource);
				if (dsContracts == null) {
					dsContracts = new ObjectList(contracts.size() - i);
					dsHash.put(curDataSource, dsContracts);
				}
				dsContracts.add(contract);
			}
			bidAskHash = new HashMap(contracts.size());
			// iterate through all the data sources
			for (Iterator it = dsHash.entrySet().iterator(); it.hasNext();) {
				Map.Entry dsEntry = (Map.Entry)it.next();
				DataSource2 curDataSource = (DataSource2)dsEntry.getKey();
				ObjectList dsContracts = (ObjectList)dsEntry.getValue();
				HashMap ba = bidAskSourceForRegister(dsContracts.getView(), curDataSource);
				if (ba != null)
					bidAskHash.putAll(ba);
				// Each per-source list is released once its result is merged.
				dsContracts.release();
			}
			dsHash.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register bid/ask data source");
		}
		return bidAskHash;
	}

	/**
	 * Logs the contract list under the register tag with the source code, asks the active provider
	 * for that source through getBids, and logs the keys it returned under the success tag. Gives
	 * null for a null source or when no active provider matches.
	 */
	private HashMap bidAskSourceForRegister(ObjectListView contracts, DataSource2 dataSource) {
		if (dataSource == null) {
			DataSourcesLogger.log(contracts, "CFD - BA - RG - " + "NULL");
			return null;
		}
		DataSourcesLogger.log(contracts, "CFD - BA - RG - " + dataSource.getCode());
		DataIndex provider = providerFor(dataSource);
		HashMap bids = (provider == null) ? null : provider.getBids(contracts);
		DataSourcesLogger.log((bids == null) ? null : bids.keySet().iterator(), "CFD - BA - RG - " + "SCS");
		return bids;
	}

	/**
	 * Trade counterpart of the bid/ask registration grouping: routes with DataSetType.TRADES,
	 * takes one call when all contracts share a source and otherwise groups per source and merges
	 * the per-source maps.
	 */
	private HashMap tradeSourcesForRegister(ObjectListView contracts) {
		HashMap tradeHash = null;
		try {
			DataSource2 dataSource = null;
			// analyze the requested group of contracts and check if the data source mapping group is the same
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				DataSource2 contractDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
				if (i == 0)
					dataSource = contractDataSource;
				else if (contractDataSource != dataSource) { // different data sources for different contracts
					dataSource = null;
					break;
				}
			}
			// if there is a unique data source for all the contracts, fast register and bail out
			if (dataSource != null)
				return tradeSourceForRegister(contracts, dataSource);
			// prepare all the contracts to be registered per data source
			// dataSource --> ObjectList(contracts)
			HashMap dsHash = new HashMap(DataSource2.count());
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				// get the data source for registration
				DataSource2 curDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
				ObjectList dsContracts = (ObjectList)dsHash.get(curDataSource);
				if (dsContracts == null) {
					dsContracts = new ObjectList(contracts.size() - i);
					dsHash.put(curDataSource, dsContracts);
				}
				dsContracts.add(contract);
			}
			tradeHash = new HashMap(contracts.size());
			// iterate through all the data sources
			for (Iterator it = dsHash.entrySet().iterator(); it.hasNext();) {
				Map.Entry dsEntry = (Map.Entry)it.next();
				DataSource2 curDataSource = (DataSource2)dsEntry.getKey();
				ObjectList dsContracts = (ObjectList)dsEntry.getValue();
				HashMap trades = tradeSourceForRegister(dsContracts.getView(), curDataSource);
				if (trades != null)
					tradeHash.putAll(trades);
				dsContracts.release();
			}
			dsHash.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - register trades data source");
		}
		return tradeHash;
	}

	/**
	 * Logs under the trade register tag and fetches through the provider's getTrades; null for a
	 * null source or when no active provider matches.
	 */
	private HashMap tradeSourceForRegister(ObjectListView contracts, DataSource2 dataSource) {
		if (dataSource == null) {
			DataSourcesLogger.log(contracts, "CFD - TD - RG - " + "NULL");
			return null;
		}
		DataSourcesLogger.log(contracts, "CFD - TD - RG - " + dataSource.getCode());
		DataIndex provider = providerFor(dataSource);
		HashMap asks = (provider == null) ? null : provider.getTrades(contracts);
		DataSourcesLogger.log((asks == null) ? null : asks.keySet().iterator(), "CFD - TD - RG - " + "SCS");
		return asks;
	}

	/**
	 * Only queues the contracts with serverRouter and returns; no count changes here. Because
	 * registerContracts takes queued contracts back out of the queue, an unregister followed by a
	 * register before the queue is flushed keeps the existing descriptor and its feeds.
	 */
	public void unregisterContracts(ObjectListView contracts, BidAskMode level) {
		if (running == false)
			return;
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[.....]CFD:@");
			text.append(level);
			text.append(" unregistering contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		serverRouter.addContracts(contracts, level);
	}

	/**
	 * Callback run by serverRouter for a batch. For synthetic contracts it lowers the
	 * SyntheticQuote count, discards the wrapper at zero and substitutes the resolved contract,
	 * while regular contracts pass through unchanged. The combined list then lowers the regular
	 * counts, and any descriptor left whose level now differs from its preferred level is
	 * re-levelled.
	 */
	private void unregisterQuotes(ObjectListView contracts, BidAskMode level) {
		try {
			CfdContract syntheticContract = null;
			Hashtable synthContracts = syntheticContractMapping(contracts);
			ObjectList allContracts = new ObjectList(contracts.size());
			synchronized (quoteLock) {
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					if (contract == null)
						continue;
					// A synthetic contract without a mapping is skipped entirely, so no resolved
					// counterpart is lowered for it.
					if (isSyntheticContract(contract)) {
						if (synthContracts == null)
							continue;
						CfdContract synthContract = (CfdContract)synthContracts.get(contract);
						if (synthContract == null)
							continue;
						// decrement the reference count for the corresponding synthetic quote (if available)
						SyntheticQuote syntheticQuote = (SyntheticQuote)quotes.get(contract);
						if (syntheticQuote != null) {
							syntheticQuote.decreaseLevelRef(level);
							if (debugEnabled) {
								StringBuilder text = StringBuilderPool.borrow();
								text.append("[.......]CFD: ");
								text.append(contract);
								text.append(" (");
								if (level == BidAskMode.NO_BID_ASK)
									text.append('-');
								text.append("TD=");
								text.append(syntheticQuote.getLevelRef(BidAskMode.NO_BID_ASK));
								text.append(", ");
								if (level == BidAskMode.TOP_BID_ASK)
									text.append('-');
								text.append("BA=");
								text.append(syntheticQuote.getLevelRef(BidAskMode.TOP_BID_ASK));
								text.append(')');
								ConsoleLogger.println(text.toString());
								StringBuilderPool.recycle(text);
							}
							// At zero references the wrapper is removed and released, while the
							// resolved regular descriptor is lowered separately below.
							if (syntheticQuote.getLevelCount() == 0) {
								this.quotes.remove(contract);
								syntheticQuote.release();
							}
						}
						syntheticContract = synthContract;
					} else
						syntheticContract = contract;
					// The resolved contract is queued even when no synthetic wrapper existed, so
					// the regular count is lowered regardless.
					allContracts.add(syntheticContract);
				}
			}
			// unregister quotes from the server
			unregisterRegularQuotes(allContracts.getView(), level);
			// gather the quotes whose level differs from their preferred level
			ObjectList resetQuotes = null;
			synchronized (quoteLock) {
				for (int i = 0; i < allContracts.size(); i++) {
					CfdContract contract = (CfdContract)allContracts.get(i);
					CopyableSource quote = quotes.get(contract);
					if ((quote != null) && (quote.getPreferredLevel() != quote.getLevel())) {
						if (resetQuotes == null)
							resetQuotes = new ObjectList(allContracts.size() - i);
						// indexOf removes repeats, so two entries resolving to one contract
						// re-level their shared descriptor once.
						if (resetQuotes.indexOf(quote) < 0)
							resetQuotes.add(quote);
					}
				}
			}
			allContracts.release();
			if (resetQuotes != null) {
				resetQuotesLevel(resetQuotes.getView());
				resetQuotes.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister quotes");
		}
	}

	/**
	 * Lowers each descriptor's count at level under quoteLock. Descriptors that reach zero are
	 * removed from the table and released in the same locked block, and their feeds are cleared at
	 * the providers after the lock is left.
	 */
	private void unregisterRegularQuotes(ObjectListView contracts, BidAskMode level) {
		ObjectList contractsToUnregister = null;
		try {
			synchronized (quoteLock) {
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					if (contract == null)
						continue;
					CopyableSource quote = quotes.get(contract);
					if (quote != null) {
						quote.decreaseLevelRef(level);
						if (debugEnabled) {
							StringBuilder text = StringBuilderPool.borrow();
							text.append("[.......]CFD: ");
							text.append(contract);
							text.append(" (");
							if (level == BidAskMode.NO_BID_ASK)
								text.append('-');
							text.append("TD=");
							text.append(quote.getLevelRef(BidAskMode.NO_BID_ASK));
							text.append(", ");
							if (level == BidAskMode.TOP_BID_ASK)
								text.append('-');
							text.append("BA=");
							text.append(quote.getLevelRef(BidAskMode.TOP_BID_ASK));
							text.append(')');
							ConsoleLogger.println(text.toString());
							StringBuilderPool.recycle(text);
						}
						if (quote.getLevelCount() == 0) {
							if (contractsToUnregister == null)
								contractsToUnregister = new ObjectList(contracts.size() - i);
							contractsToUnregister.add(contract);
						}
					}
				}
				// Nothing reached zero, so there is no provider work and the method returns from
				// inside the lock.
				if (contractsToUnregister == null)
					return;
				for (int i = 0; i < contractsToUnregister.size(); i++) {
					CfdContract contract = (CfdContract)contractsToUnregister.get(i);
					if (contract == null)
						continue;
					CopyableSource quote = quotes.get(contract);
					if (quote != null) {
						// Because the descriptor is removed first, the source lookups in
						// unregisterFromServer fall back to the routing table for these contracts.
						this.quotes.remove(contract);
						quote.release();
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister regular quotes");
		}
		if (contractsToUnregister != null) {
			unregisterFromServer(contractsToUnregister.getView(), level);
			contractsToUnregister.release();
		}
	}

	/**
	 * Does nothing for a null or empty list. Bid/ask feeds are cleared only for TOP_BID_ASK and
	 * trade feeds always, after which listeners get onPostChange with the same list and level.
	 */
	private void unregisterFromServer(ObjectListView contracts, BidAskMode level) {
		if ((contracts == null) || (contracts.size() == 0))
			return;
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[......]CFD:@");
			text.append(level);
			text.append(" unregistering from server: ");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		try {
			// remove from the trade source listener & remove from the bid/ask source listener (depending on the level)
			if (level == BidAskMode.TOP_BID_ASK)
				unregisterBidAskSources(contracts);
			unregisterTradeSources(contracts);
			// broadcast the post-change events
			for (int i = 0; i < serverListeners.size(); i++) {
				QuoteListener3 listener = (QuoteListener3)serverListeners.get(i);
				listener.onPostChange(contracts, level);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister from server");
		}
	}

	/**
	 * Prefers the source of the trade feed actually attached to the cached descriptor, so
	 * contracts registered under older settings are cleared from the source they used; the routing
	 * table is used only when no such feed is found.
	 */
	private DataSource2 tradeSourceOf(CfdContract contract) {
		CopyableSource quote = quotes.get(contract);
		MarketDepthFeed qTrades = (quote != null) ? quote.getTradeFeed() : null;
		DataSource2 dataSource = (qTrades != null) ? qTrades.getSource() : null;
		// if we don't have the data source in the quote cache, fall back to the routing table
		if (dataSource == null)
			dataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
		return dataSource;
	}

	/**
	 * Bid/ask version of the same lookup: the attached feed's source first, then BIDS_ASKS
	 * routing.
	 */
	private DataSource2 bidAskSourceOf(CfdContract contract) {
		CopyableSource quote = quotes.get(contract);
		ObservableDataSet contractVolume = (quote != null) ? quote.getBidAskFeed() : null;
		DataSource2 dataSource = (contractVolume != null) ? contractVolume.getSource() : null;
		// if we don't have the data source in the quote cache, fall back to the routing table
		if (dataSource == null)
			dataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
		return dataSource;
	}

	/**
	 * Groups contracts by their current bid/ask source, as the registration grouping does, and
	 * clears them in one batch when every contract shares a source, or per source otherwise.
	 */
	private void unregisterBidAskSources(ObjectListView contracts) {
		try {
			DataSource2 dataSource = null;
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				DataSource2 contractDataSource = bidAskSourceOf(contract);
				if (i == 0)
					dataSource = contractDataSource;
				else if (contractDataSource != dataSource) { // different contracts on different master data sources
					dataSource = null;
					break;
				}
			}
			// if all contracts are on the same data source, fast remove all in a batch
			if (dataSource != null)
				unregisterBidAskSource(contracts, dataSource);
			else { // for each data source, separate the contracts and remove them in a separate list
				HashMap dsHash = new HashMap(DataSource2.count());
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					DataSource2 contractDataSource = bidAskSourceOf(contract);
					ObjectList dsContracts = (ObjectList)dsHash.get(contractDataSource);
					if (dsContracts == null) {
						dsContracts = new ObjectList(contracts.size() - i);
						dsHash.put(contractDataSource, dsContracts);
					}
					dsContracts.add(contract);
				}
				for (Iterator it = dsHash.entrySet().iterator(); it.hasNext();) {
					Map.Entry dsEntry = (Map.Entry)it.next();
					DataSource2 contracteDataSource = (DataSource2)dsEntry.getKey();
					ObjectList dsContracts = (ObjectList)dsEntry.getValue();
					unregisterBidAskSource(dsContracts.getView(), contracteDataSource);
					dsContracts.release();
				}
				dsHash.clear();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister bid/ask data source");
		}
	}

	/**
	 * Logs a null source without clearing anything; for a non-empty list it calls clearBids on the
	 * matching active provider, if any. Errors are reported here, so one failing group does not
	 * stop the others.
	 */
	private void unregisterBidAskSource(ObjectListView contracts, DataSource2 dataSource) {
		try {
			if (dataSource == null)
				DataSourcesLogger.log(contracts, "CFD - BA - UR - " + "NULL");
			else if (contracts.size() > 0) {
				DataSourcesLogger.log(contracts, "CFD - BA - UR - " + dataSource.getCode());
				DataIndex provider = providerFor(dataSource);
				if (provider != null)
					provider.clearBids(contracts);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister bid/ask data source");
		}
	}

	/**
	 * Trade counterpart of the bid/ask clearing, grouping by tradeSourceOf.
	 */
	private void unregisterTradeSources(ObjectListView contracts) {
		try {
			DataSource2 dataSource = null;
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				DataSource2 contractDataSource = tradeSourceOf(contract);
				if (i == 0)
					dataSource = contractDataSource;
				else if (contractDataSource != dataSource) { // different contracts on different master data sources
					dataSource = null;
					break;
				}
			}
			// if all contracts are on the same data source, fast remove all in a batch
			if (dataSource != null)
				unregisterTradeSource(contracts, dataSource);
			else { // for each data source, separate the contracts and remove them in a separate list
				HashMap dsHash = new HashMap(DataSource2.count());
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					DataSource2 contractDataSource = tradeSourceOf(contract);
					ObjectList dsContracts = (ObjectList)dsHash.get(contractDataSource);
					if (dsContracts == null) {
						dsContracts = new ObjectList(contracts.size() - i);
						dsHash.put(contractDataSource, dsContracts);
					}
					dsContracts.add(contract);
				}
				for (Iterator it = dsHash.entrySet().iterator(); it.hasNext();) {
					Map.Entry dsEntry = (Map.Entry)it.next();
					DataSource2 contracteDataSource = (DataSource2)dsEntry.getKey();
					ObjectList dsContracts = (ObjectList)dsEntry.getValue();
					unregisterTradeSource(dsContracts.getView(), contracteDataSource);
					dsContracts.release();
				}
				dsHash.clear();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister trades data source");
		}
	}

	/**
	 * Clears through the provider's clearVolumes; a null source is only logged.
	 */
	private void unregisterTradeSource(ObjectListView contracts, DataSource2 dataSource) {
		try {
			if (dataSource == null)
				DataSourcesLogger.log(contracts, "CFD - TD - UR - " + "NULL");
			else if (contracts.size() > 0) {
				DataSourcesLogger.log(contracts, "CFD - TD - UR - " + dataSource.getCode());
				DataIndex provider = providerFor(dataSource);
				if (provider != null)
					provider.clearVolumes(contracts);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - unregister trades data source");
		}
	}

	/**
	 * Returns independent copies and never changes counts. A descriptor in the table whose level
	 * compares at least equal to the requested one in BidAskMode order is copied; every other
	 * contract goes to one provider snapshot, synthetic ones replaced by their resolved contract.
	 * Returns an empty table when not running.
	 */
	public QuoteTable snapshotQuotes(ObjectListView contracts, BidAskMode level) {
		if (running == false)
			return new QuoteTable(0);
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[.....]CFD:@");
			text.append(level);
			text.append(" snapshoting contracts:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		requestGate.register();
		QuoteTable descriptors = null;
		try {
			ObjectList contractsToSnapshot = new ObjectList(contracts.size());
			Hashtable synthContracts = syntheticContractMapping(contracts);
			descriptors = new QuoteTable(contracts.size());
			// map contracts and collect all of the quotes from the quote map
			// for each contract not found in the quote map, place on a special list before starting to snapshot them
			synchronized (quoteLock) {
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					if (contract == null)
						continue;
					CopyableSource quote = quotes.get(contract);
					// if quote is present in the map and has a level at least as large as the one given for the search
					if ((quote != null) && (quote.getLevel().compareTo(level) >= 0)) {
						// dupe the quote
						CopyableSource newQuote = new CopyableSource(contract);
						newQuote.copyFrom(quote);
						descriptors.put(contract, newQuote);
					} else {
						// A synthetic contract without a usable descriptor is snapshotted through
						// its resolved contract when a mapping exists.
						if ((synthContracts != null) && (synthContracts.get(contract) != null))
							contract = (CfdContract)synthContracts.get(contract);
						contractsToSnapshot.add(contract);
					}
				}
			}
			// snapshot all of the contracts on the snapshot list
			if (contractsToSnapshot.size() > 0) {
				// snapshot the server for all of the contracts without a quote table entry (if any)
				QuoteTable serverQuotes = snapshotFromServer(contractsToSnapshot.getView(), level);
				// and dupe the quotes from server
				for (int i = 0; i < contracts.size(); i++) {
					CfdContract contract = (CfdContract)contracts.get(i);
					// Skips contracts already served by a copy from the table.
					if ((contract == null) || (descriptors.get(contract) != null))
						continue;
					if (isSyntheticContract(contract)) {
						if (synthContracts == null)
							continue;
						CfdContract synthContract = (CfdContract)synthContracts.get(contract);
						if (synthContract == null)
							continue;
						CopyableSource serverQuote = serverQuotes.get(synthContract);
						if (serverQuote == null)
							continue;
						CopyableSource newQuote = new SyntheticQuote(contract, serverQuote);
						descriptors.put(contract, newQuote);
					} else {
						CopyableSource serverQuote = serverQuotes.get(contract);
						descriptors.put(contract, serverQuote);
					}
				}
			}
			contractsToSnapshot.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - snapshot");
		}
		requestGate.endRegister();
		return descriptors;
	}

	/**
	 * Same construction as registerWithServer but through the snapshot provider calls and without
	 * listener events. The result is always a table, empty when not running or for an empty list,
	 * which lets callers merge or read it without a null check.
	 */
	private QuoteTable snapshotFromServer(ObjectListView contracts, BidAskMode level) {
		if (debugEnabled) {
			StringBuilder text = StringBuilderPool.borrow();
			text.append("[......]CFD:@");
			text.append(level);
			text.append(" snapshoting from server:");
			for (int i = 0; i < contracts.size(); i++) {
				if (i > 0)
					text.append(", ");
				text.append(contracts.get(i));
			}
			ConsoleLogger.println(text.toString());
			StringBuilderPool.recycle(text);
		}
		QuoteTable descriptors = new QuoteTable(contracts.size());
		if ((running == false) || (contracts.size() == 0))
			return descriptors;
		try {
			HashMap bidAskHash = null;
			if (level == BidAskMode.TOP_BID_ASK)
				bidAskHash = bidAskSnapshotSources(contracts);
			HashMap tradeHash = tradeSnapshotSources(contracts);
			// build a list of quotes from the snapshot feeds
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				MarketDepthFeed tradesFeed = (tradeHash == null) ? null : (MarketDepthFeed)tradeHash.get(contract);
				ObservableDataSet volumeFeed = (bidAskHash == null) ? null : (ObservableDataSet)bidAskHash.get(contract);
				CopyableSource quote = new CopyableSource(contract);
				quote.setLevel(level);
				quote.setTradeFeed(tradesFeed);
				quote.setBidAskFeed(volumeFeed);
				descriptors.put(contract, quote);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - snapshot from server");
		}
		return descriptors;
	}

	/**
	 * Snapshot counterpart of the bid/ask registration grouping, with the same single-source
	 * shortcut and per-source merge.
	 */
	private HashMap bidAskSnapshotSources(ObjectListView contracts) {
		HashMap bidAskHash = null;
		try {
			DataSource2 dataSource = null;
			// analyze the requested group of contracts and check if the data source mapping group is the same
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				DataSource2 contractDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
				if (i == 0)
					dataSource = contractDataSource;
				else if (contractDataSource != dataSource) { // different data sources for different contracts
					dataSource = null;
					break;
				}
			}
			// if there is a unique data source for all the contracts, fast snapshot
			if (dataSource != null)
				return bidAskSnapshotSource(contracts, dataSource);
			// group the contracts per data source
			// dataSource --> ObjectList(contracts)
			HashMap dsHash = new HashMap(DataSource2.count());
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				// get the data source of the contract
				DataSource2 curDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
				ObjectList dsContracts = (ObjectList)dsHash.get(curDataSource);
				if (dsContracts == null) {
					dsContracts = new ObjectList(contracts.size() - i);
					dsHash.put(curDataSource, dsContracts);
				}
				dsContracts.add(contract);
			}
			bidAskHash = new HashMap(contracts.size());
			// iterate through all the data sources
			for (Iterator it = dsHash.entrySet().iterator(); it.hasNext();) {
				Map.Entry dsEntry = (Map.Entry)it.next();
				DataSource2 curDataSource = (DataSource2)dsEntry.getKey();
				ObjectList dsContracts = (ObjectList)dsEntry.getValue();
				HashMap ba = bidAskSnapshotSource(dsContracts.getView(), curDataSource);
				if (ba != null)
					bidAskHash.putAll(ba);
				dsContracts.release();
			}
			dsHash.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - snapshot Bid/Ask data source");
		}
		return bidAskHash;
	}

	/**
	 * Logs under the bid/ask snapshot tag and fetches through the provider's getAsks; null for a
	 * null source or when no active provider matches.
	 */
	private HashMap bidAskSnapshotSource(ObjectListView contracts, DataSource2 dataSource) {
		if (dataSource == null) {
			DataSourcesLogger.log(contracts, "CFD - BA - SN - " + "NULL");
			return null;
		}
		DataSourcesLogger.log(contracts, "CFD - BA - SN - " + dataSource.getCode());
		DataIndex provider = providerFor(dataSource);
		HashMap bids = (provider == null) ? null : provider.getAsks(contracts);
		DataSourcesLogger.log((bids == null) ? null : bids.keySet().iterator(), "CFD - BA - SN - " + "SCS");
		return bids;
	}

	/**
	 * Snapshot counterpart of the trade grouping, routed with DataSetType.TRADES.
	 */
	private HashMap tradeSnapshotSources(ObjectListView contracts) {
		HashMap tradeHash = null;
		try {
			DataSource2 dataSource = null;
			// analyze the requested group of contracts and check if the data source mapping group is the same
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				DataSource2 contractDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
				if (i == 0)
					dataSource = contractDataSource;
				else if (contractDataSource != dataSource) { // different data sources for different contracts
					dataSource = null;
					break;
				}
			}
			// if there is a unique data source for all the contracts, fast snapshot and bail out
			if (dataSource != null)
				return tradeSnapshotSource(contracts, dataSource);
			// group the contracts per data source
			// dataSource --> ObjectList(contracts)
			HashMap dsHash = new HashMap(DataSource2.count());
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				// get the data source of the contract
				DataSource2 curDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
				ObjectList dsContracts = (ObjectList)dsHash.get(curDataSource);
				if (dsContracts == null) {
					dsContracts = new ObjectList(contracts.size() - i);
					dsHash.put(curDataSource, dsContracts);
				}
				dsContracts.add(contract);
			}
			tradeHash = new HashMap(contracts.size());
			// iterate through all the data sources
			for (Iterator it = dsHash.entrySet().iterator(); it.hasNext();) {
				Map.Entry dsEntry = (Map.Entry)it.next();
				DataSource2 curDataSource = (DataSource2)dsEntry.getKey();
				ObjectList dsContracts = (ObjectList)dsEntry.getValue();
				HashMap trades = tradeSnapshotSource(dsContracts.getView(), curDataSource);
				if (trades != null)
					tradeHash.putAll(trades);
				dsContracts.release();
			}
			dsHash.clear();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - snapshot trades data source");
		}
		return tradeHash;
	}

	/**
	 * Logs under the trade snapshot tag and fetches through the provider's getVolumes.
	 */
	private HashMap tradeSnapshotSource(ObjectListView contracts, DataSource2 dataSource) {
		if (dataSource == null) {
			DataSourcesLogger.log(contracts, "CFD - TD - SN - " + "NULL");
			return null;
		}
		DataSourcesLogger.log(contracts, "CFD - TD - SN - " + dataSource.getCode());
		DataIndex provider = providerFor(dataSource);
		HashMap asks = (provider == null) ? null : provider.getVolumes(contracts);
		DataSourcesLogger.log((asks == null) ? null : asks.keySet().iterator(), "CFD - TD - SN - " + "SCS");
		return asks;
	}

	/**
	 * A contract counts as synthetic when CfdContracts.hasExplicitExchange reports no explicit
	 * exchange.
	 */
	private boolean isSyntheticContract(CfdContract contract) {
		return !CfdContracts.hasExplicitExchange(contract);
	}

	private CfdContract resolveSyntheticContract(CfdContract contract) {
		// May give null; syntheticContractMapping leaves such contracts out.
		return CfdContracts.toExplicitExchange(contract);
	}

	/**
	 * Maps each synthetic contract to its resolved explicit-exchange contract. Returns null when
	 * no contract maps, including for an empty list, so callers check for null before lookups.
	 */
	private Hashtable syntheticContractMapping(ObjectListView contracts) {
		Hashtable contractHash = null;
		try {
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = (CfdContract)contracts.get(i);
				if (isSyntheticContract(contract)) {
					CfdContract synthContract = resolveSyntheticContract(contract);
					// Hashtable rejects null values, so unresolved contracts are skipped instead
					// of stored.
					if (synthContract != null) {
						if (contractHash == null)
							contractHash = new Hashtable(contracts.size() - i);
						contractHash.put(contract, synthContract);
					}
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - resolve synthetical contracts");
		}
		return contractHash;
	}

	// the update listener

	boolean isCfdUpdate(XmlNode update) {
		// True when any active provider reports the update as relevant; a caught error gives
		// false.
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive() && poolListener.isRelevant(update))
					return true;
			}
			return false;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - is CFD update");
			return false;
		}
	}

	/**
	 * Ignores updates after release, null updates and updates while not running. Only the first
	 * active provider that finds the update relevant gets it queued; later providers are not
	 * asked.
	 */
	void onUpdateReceived(XmlNode update) {
		if (isReleased2())
			return;
		if (update == null)
			return;
		if (running == false)
			return;
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive() && poolListener.isRelevant(update)) {
					poolListener.enqueue(update);
					return;
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - update received");
		}
	}

	// operation

	private void releaseProviders() {
		// Releases each provider and empties the list under the list's monitor, the same monitor
		// createProviders uses.
		try {
			synchronized (providers) {
				for (int i = 0; i < providers.size(); i++)
					((LegQuote)providers.get(i)).release();
				providers.clear();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - release exchange DS providers");
		}
	}

	/**
	 * Loads the source list from the SubscriptionManager singleton and appends one LegQuote per
	 * source. The list is appended to, not replaced, so doOpen empties it through clearState
	 * first.
	 */
	private void createProviders() {
		try {
			SubscriptionManager manager = SubscriptionManager.getInstance();
			manager.loadSources();
			ObjectListView baSources = manager.getSourceList();
			synchronized (providers) {
				for (int i = 0; i < baSources.size(); i++) {
					DataSource2 source = (DataSource2)baSources.get(i);
					LegQuote pool = new LegQuote(source);
					providers.add(pool);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - create exchange DS providers");
		}
	}

	/**
	 * Order matters: leftover descriptors are printed, the state is cleared, providers are rebuilt
	 * and the active ones restarted, and only then is running set and the tracker enabled, so no
	 * registration reaches the providers before they exist.
	 */
	@Override
	protected void doOpen() {
		if (debugEnabled)
			ConsoleLogger.println("[.....]CFD: init");
		try {
			// Descriptors still in the table at open time are dumped to the console before being
			// cleared.
			if (quotes.keys().size() > 0)
				printStatus();

			clearState(false);

			createProviders();
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive())
					poolListener.restart();
			}
			running = true;

			contractTracker.enable();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - init");
		}
	}

	/**
	 * Runs only while running. It disables the tracker, clears running, and clears the state with
	 * the restart flag. Every running check then fails until doOpen sets running again.
	 */
	@Override
	protected void doStart() {
		if (running == false)
			return;
		if (debugEnabled)
			ConsoleLogger.println("[.....]CFD: clear");
		try {
			contractTracker.disable();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - clear");
		}
		running = false;
		clearState(true);
	}

	/**
	 * Under quoteLock: with restart set, serverRouter.execute runs before clearAll drops queued
	 * requests. Every descriptor is then released and the table and active sets emptied, and each
	 * active provider is cleared before all providers are released and removed.
	 */
	private void clearState(boolean restart) {
		try {
			synchronized (quoteLock) {
				// reset the unregister task
				if (restart)
					serverRouter.execute();
				// remove all the requests
				serverRouter.clearAll();
				// clear all the quotes from the hash
				try {
					ContractList contracts = quotes.keys();
					for (int i = 0; i < contracts.size(); i++) {
						CfdContract contract = contracts.get(i);
						CopyableSource quote = quotes.get(contract);
						if (quote != null)
							quote.release();
					}
				} catch (Throwable t) {
					ErrorReporter.report(t, getClass(), "CFD: clear - release quotes");
				}
				quotes.clear();
				activeContracts.clear();
				activeSymbols.clear();
				// clear all the providers
				for (int i = 0; i < providers.size(); i++) {
					LegQuote poolListener = (LegQuote)providers.get(i);
					if (poolListener.isActive())
						poolListener.clear();
				}
				releaseProviders();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - clear api");
		}
	}

	/**
	 * Calls resetTrades on every descriptor the table iterator yields; descriptors, counts and
	 * feeds stay in place.
	 */
	void clearOfflineDescriptors() {
		try {
			Iterator quoteSet = quotes.iterator();
			while (quoteSet.hasNext()) {
				CopyableSource quote = (CopyableSource)quoteSet.next();
				quote.resetTrades();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - clear offline descriptors");
		}
	}

	/**
	 * Runs only while running and asks each active provider to skip; the descriptors and the
	 * running flag are left as they are.
	 */
	@Override
	protected void doStop() {
		if (running == false)
			return;
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive())
					poolListener.skip();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - skip providers");
		}
	}

	/**
	 * Forwards the flag to reload on each active provider; ignored while not running.
	 */
	@Override
	protected void applySettings(TimedFlag f) {
		if (running == false)
			return;
		try {
			if (debugEnabled)
				ConsoleLogger.println("[.....]CFD: reload");
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive())
					poolListener.reload(f);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - reload providers");
		}
	}

	/**
	 * Forwards r to synch on each active provider; ignored while not running.
	 */
	@Override
	protected void applyProperties(Completable r) {
		if (running == false)
			return;
		try {
			if (debugEnabled)
				ConsoleLogger.println("[.....]CFD: synch");
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive())
					poolListener.synch(r);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - synch providers");
		}
	}

	// debugging

	public void printStatus() {
		// Prints every table key with the descriptor's identity hash in hex, its level count and
		// its text. The SyntheticQuote cast throws for regular descriptors and the exception is
		// swallowed, so the resolved-quote line appears only for synthetic ones.
		try {
			ConsoleLogger.println("**********************************");
			ConsoleLogger.println("*   QuotesAPI - CVS CFD           *");
			ConsoleLogger.println("**********************************");
			ContractList cfdContracts = quotes.keys();
			for (int i = 0; i < cfdContracts.size(); i++) {
				CfdContract contract = cfdContracts.get(i);
				CopyableSource quote = quotes.get(contract);
				ConsoleLogger.println("contract = " + contract);
				ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
				try {
					CopyableSource resolvedQuote = ((SyntheticQuote)quote).getResolvedQuote();
					ConsoleLogger.println("resolved quote @ " + Integer.toHexString(resolvedQuote.hashCode()) + " : " + resolvedQuote.getLevelCount() + " : " + resolvedQuote);
				} catch (Exception cve) {
				}
				ConsoleLogger.flushLog();
			}
			ConsoleLogger.flushLog();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - print status");
		}
	}

	// refresh of quotes on the fly

	private void resetQuotesLevel(ObjectListView resetQuotes) {
		// Groups the quotes by preferred level over every BidAskMode value and calls
		// resetQuotesLevelFor once per non-empty group. Example: three quotes preferring
		// TOP_BID_ASK and one preferring NO_BID_ASK give two calls. The capacity of half the list
		// is only a starting size.
		try {
			BidAskMode[] levels = BidAskMode.values();
			for (int i = 0; i < levels.length; i++) {
				BidAskMode level = levels[i];
				ObjectList levelQuotes = new ObjectList(resetQuotes.size() / 2);
				for (int j = 0; j < resetQuotes.size(); j++) {
					CopyableSource quote = (CopyableSource)resetQuotes.get(j);
					if (quote.getPreferredLevel() == level)
						levelQuotes.add(quote);
				}
				if (levelQuotes.size() > 0)
					resetQuotesLevelFor(levelQuotes.getView(), level);
				levelQuotes.release();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - reset quotes level");
		}
	}

	/**
	 * Moves a group of quotes to the given level. Regular quotes not yet there get a bid/ask feed
	 * attached for TOP_BID_ASK or cleared for NO_BID_ASK, and every quote in the group is then set
	 * to the level. Trade feeds are untouched.
	 */
	private void resetQuotesLevelFor(ObjectListView resetQuotes, BidAskMode level) {
		try {
			if (debugEnabled) {
				StringBuilder text = StringBuilderPool.borrow();
				text.append("[......]CFD:@");
				text.append(level);
				text.append(" resettings quotes level for:");
				for (int i = 0; i < resetQuotes.size(); i++) {
					if (i>0)
						text.append(", ");
					CopyableSource quote = (CopyableSource)resetQuotes.get(i);
					int td = quote.getLevelRef(BidAskMode.NO_BID_ASK);
					int ba = quote.getLevelRef(BidAskMode.TOP_BID_ASK);
					text.append(quote.getUnderlying());
					text.append("(TD=");
					text.append(td);
					text.append(", BA=");
					text.append(ba);
					text.append(')');
				}
				ConsoleLogger.println(text.toString());
				StringBuilderPool.recycle(text);
			}
			Hashtable originalQuotes = new Hashtable(resetQuotes.size());
			ObjectList resetContracts = new ObjectList(resetQuotes.size());
			for (int i = 0; i < resetQuotes.size(); i++) {
				CopyableSource quote = (CopyableSource)resetQuotes.get(i);
				// A quote already at its preferred level needs no feed change.
				if (quote.getLevel() == quote.getPreferredLevel())
					continue;
				CfdContract contract = (CfdContract)quote.getUnderlying();
				if (isSyntheticContract(contract) == false) {
					resetContracts.add(contract);
					originalQuotes.put(contract, quote);
				}
			}
			if (debugEnabled) {
				StringBuilder text = StringBuilderPool.borrow();
				text.append("[......]CFD:@");
				text.append(level);
				text.append(" resettings quotes level for resolved:");
				for (int i = 0; i < resetContracts.size(); i++) {
					if (i > 0)
						text.append(", ");
					text.append(resetContracts.get(i));
				}
				ConsoleLogger.println(text.toString());
				StringBuilderPool.recycle(text);
			}
			// With no regular contract needing feed work this returns early, which also skips the
			// level assignment below.
			if (resetContracts.size() == 0) {
				resetContracts.release();
				return;
			}
			// register or unregister the bid/ask feeds depending on the new level
			if (level == BidAskMode.TOP_BID_ASK) {
				HashMap bidAskHash = bidAskSourcesForRegister(resetContracts.getView());
				for (int i = 0; i < resetContracts.size(); i++) {
					CfdContract contract = (CfdContract)resetContracts.get(i);
					ObservableDataSet contractVolume = (bidAskHash != null) ? (ObservableDataSet)bidAskHash.get(contract) : null;
					CopyableSource quote = (CopyableSource)originalQuotes.get(contract);
					if (quote != null)
						quote.setBidAskFeed(contractVolume);
				}
			} else if (level == BidAskMode.NO_BID_ASK) {
				// For NO_BID_ASK the provider feeds are cleared first and then detached from each
				// descriptor.
				unregisterBidAskSources(resetContracts.getView());
				for (int i = 0; i < resetContracts.size(); i++) {
					CfdContract contract = (CfdContract)resetContracts.get(i);
					CopyableSource quote = (CopyableSource)originalQuotes.get(contract);
					if (quote != null)
						quote.setBidAskFeed((ObservableDataSet)null);
				}
			}
			originalQuotes.clear();
			resetContracts.release();
			// apply the new level to all the quotes
			for (int i = 0; i < resetQuotes.size(); i++) {
				CopyableSource quote = (CopyableSource)resetQuotes.get(i);
				quote.setLevel(level);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - reset quotes level");
		}
	}

	/**
	 * Keeps only the CfdContract instances of a mixed contract list, in order. Returns null when
	 * none match, including for an empty list.
	 */
	public ObjectList filterContracts(ObjectListView contracts) {
		ObjectList cfdContracts = null;
		try {
			for (int i = 0; i < contracts.size(); i++) {
				Contract contract = (Contract)contracts.get(i);
				if (contract instanceof CfdContract) {
					if (cfdContracts == null)
						cfdContracts = new ObjectList(contracts.size() - i);
					cfdContracts.add((CfdContract)contract);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - filter contracts");
		}
		return cfdContracts;
	}

	/**
	 * Ignores null and the very same settings object. Inside a requestGate reload bracket it
	 * compares old and new routes for each regular descriptor. Changed routes are cleared under
	 * the old settings and fetched again under the new ones, and descriptors missing a feed on an
	 * unchanged route are fetched again.
	 */
	public void setDataSourceSettings(DataSourceSettings settings) {
		if (settings == null)
			return;
		if (settings == dataSourceSettings)
			return;
		if (debugEnabled)
			ConsoleLogger.println("[.....]CFD: set data source settings");
		DataSourcesLogger.logText("CFD - set data source settings - START");
		requestGate.reload();
		try {
			// The incoming settings drop their cache before any route is computed from them.
			settings.clearCache();
			// for each active contract/symbol pair compare old and new data source
			// decide in group
			ObjectList tdUnregisters = new ObjectList();
			ObjectList baUnregisters = new ObjectList();
			ObjectList tdRegisters = new ObjectList(0);
			ObjectList baRegisters = new ObjectList(0);
			ContractList contracts = quotes.keys();
			for (int i = 0; i < contracts.size(); i++) {
				CfdContract contract = contracts.get(i);
				// Synthetic keys are skipped; their data comes through the resolved regular
				// descriptor, which is checked on its own.
				if (isSyntheticContract(contract))
					continue;
				CopyableSource quote = quotes.get(contract);
				if (quote == null)
					continue;
				DataSource2 currentDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.TRADES);
				DataSource2 newDataSource = OrderRouter.routeOrder(settings, contract, DataSetType.TRADES);
				if (currentDataSource != newDataSource) // new data source; unregister and re-register
					tdUnregisters.add(contract);
				else { // check if there is a data source
					if (quote.getTradeFeed() == null) // no data source; add to the re-register list
						tdRegisters.add(contract);
					else { // data source present; determine if the actual source has been changed
						// When the route is DataSource2.OPTIONS on both sides, the attached trade
						// feed's source is also compared with OrderRouter.routeTrade, and a
						// mismatch re-routes the contract.
						if (newDataSource == DataSource2.OPTIONS) {
							DataSource2 cvsDataSource = OrderRouter.routeTrade(contract);
							if (quote.getTradeFeed().getSource() != cvsDataSource)
								tdUnregisters.add(contract);
						}
					}
				}
				// Bid/ask routes are checked only for descriptors currently at TOP_BID_ASK, using
				// OrderRouter.routeBackOffice for the OPTIONS comparison.
				if (quote.getLevel() == BidAskMode.TOP_BID_ASK) { // bid/ask level
					currentDataSource = OrderRouter.routeOrder(dataSourceSettings, contract, DataSetType.BIDS_ASKS);
					newDataSource = OrderRouter.routeOrder(settings, contract, DataSetType.BIDS_ASKS);
					if (currentDataSource != newDataSource)
						baUnregisters.add(contract);
					else {
						if (quote.getBidAskFeed() == null) // no data source
							baRegisters.add(contract);
						else {
							if (newDataSource == DataSource2.OPTIONS) {
								DataSource2 cvsDataSource = OrderRouter.routeBackOffice(contract);
								if (quote.getBidAskFeed().getSource() != cvsDataSource)
									baUnregisters.add(contract);
							}
						}
					}
				}
			}
			// send to unregister any contract that need to have their data sources changed
			if (baUnregisters.size() > 0)
				unregisterBidAskSources(baUnregisters.getView());
			if (tdUnregisters.size() > 0)
				unregisterTradeSources(tdUnregisters.getView());
			// Copies into the existing settings object instead of replacing it, so the identity
			// check at the top compares against the same object after every call.
			dataSourceSettings.copyFrom(settings);
			// send to register any contract that need to have their data sources changed
			if (baUnregisters.size() > 0) {
				// Changed bid/ask routes are fetched under the new settings; a contract the
				// providers did not return gets a null feed.
				HashMap bidAskHash = bidAskSourcesForRegister(baUnregisters.getView());
				for (int i = 0; i < baUnregisters.size(); i++) {
					CfdContract contract = (CfdContract)baUnregisters.get(i);
					ObservableDataSet contractVolume = (bidAskHash == null) ? null : (ObservableDataSet)bidAskHash.get(contract);
					CopyableSource quote = quotes.get(contract);
					if (quote != null)
						quote.setBidAskFeed(contractVolume);
				}
			}
			baUnregisters.release();
			if (tdUnregisters.size() > 0) {
				// Changed trade routes are fetched and attached the same way.
				HashMap tradeHash = tradeSourcesForRegister(tdUnregisters.getView());
				for (int i = 0; i < tdUnregisters.size(); i++) {
					CfdContract contract = (CfdContract)tdUnregisters.get(i);
					MarketDepthFeed tradeFeed = (tradeHash == null) ? null : (MarketDepthFeed)tradeHash.get(contract);
					CopyableSource quote = quotes.get(contract);
					if (quote != null)
						quote.setTradeFeed(tradeFeed);
				}
			}
			tdUnregisters.release();
			// Descriptors that had no bid/ask feed on an unchanged route get another fetch
			// attempt.
			if (baRegisters.size() > 0) {
				HashMap bidAskHash = bidAskSourcesForRegister(baRegisters.getView());
				for (int i = 0; i < baRegisters.size(); i++) {
					CfdContract contract = (CfdContract)baRegisters.get(i);
					ObservableDataSet contractVolume = (bidAskHash == null) ? null : (ObservableDataSet)bidAskHash.get(contract);
					CopyableSource quote = quotes.get(contract);
					if (quote != null)
						quote.setBidAskFeed(contractVolume);
				}
			}
			baRegisters.release();
			// Same retry for descriptors lacking a trade feed.
			if (tdRegisters.size() > 0) {
				HashMap tradeHash = tradeSourcesForRegister(tdRegisters.getView());
				for (int i = 0; i < tdRegisters.size(); i++) {
					CfdContract contract = (CfdContract)tdRegisters.get(i);
					MarketDepthFeed tradeFeed = (tradeHash == null) ? null : (MarketDepthFeed)tradeHash.get(contract);
					CopyableSource quote = quotes.get(contract);
					if (quote != null)
						quote.setTradeFeed(tradeFeed);
				}
			}
			tdRegisters.release();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - set data source settings");
		}
		// Closed after the try/catch, so the reload bracket ends even when an error was reported.
		requestGate.endReload();
		DataSourcesLogger.logText("CFD - set data source settings - STOP");
	}

	// returns index provider for the data source
	private DataIndex providerFor(DataSource2 dataSource) {
		// Returns the first active provider whose source is the identical object; null when none
		// matches, which the register, snapshot and clear helpers treat as no data.
		for (int i = 0; i < providers.size(); i++) {
			LegQuote exchangePool = (LegQuote)providers.get(i);
			if (exchangePool.isActive() && (exchangePool.getSource() == dataSource))
				return exchangePool;
		}
		return null;
	}

	// returns the data source of the first active provider
	public DataSource2 getDefaultDataSource() {
		// Takes the source of the first active provider in list order; null when none is active or
		// on error.
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive())
					return poolListener.getSource();
			}
			return null;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - get default data source");
			return null;
		}
	}

	/**
	 * Asks each active provider to dump its queue.
	 */
	void dumpQueueToFile() {
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive())
					poolListener.dumpQueue();
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - dump queue to file");
		}
	}

	/**
	 * True when any active provider reports the contract as available through isAvailable; the
	 * dataSource argument is used only in the error message.
	 */
	public boolean isContractRegistered(DataSource2 dataSource, CfdContract contract) {
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote poolListener = (LegQuote)providers.get(i);
				if (poolListener.isActive() && poolListener.isAvailable(contract))
					return true;
			}
			return false;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - is contract " + contract + " registered to data source " + dataSource);
			return false;
		}
	}

	/**
	 * False while not running; otherwise true only when a provider for the identical source is
	 * both active and connected.
	 */
	public boolean isDataSourceOnline(DataSource2 dataSource) {
		if (running == false)
			return false;
		try {
			for (int i = 0; i < providers.size(); i++) {
				LegQuote exchangePool = (LegQuote)providers.get(i);
				if ((dataSource == exchangePool.getSource()) && exchangePool.isActive() && exchangePool.isConnected())
					return true;
			}
			return false;
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "CFD API - is ds online: " + dataSource);
			return false;
		}
	}
}
