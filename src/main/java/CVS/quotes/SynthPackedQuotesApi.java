/*
 * Builds price quotes for session contracts from a formula spread quote plus the strategy's quote
 * and keeps them in a shared cache with per-level reference counts, guarded by lock.
 * registerContracts swaps alias contracts for the contracts ContractFactory resolves them to, lets
 * collectQuotes reuse cached quotes or register the rest, moves quotes off non-preferred levels
 * through updateSpreads, then gives each alias a LinkedQuoteView over its resolved quote.
 * unregisterContracts gives those references back and drops quotes that reach zero, while
 * snapshotContracts builds one-off quotes outside the cache. Public calls return empty results or
 * do nothing until doOpen sets started.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Cadence;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ContractUtils2;
import CVS.contract.FormulaInstrument;
import CVS.contract.SessionContract;
import CVS.contract.Strategies;
import CVS.contract.Strategy;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Hashtable;

public class SynthPackedQuotesApi extends EventSourceBase {

    /**
     * Cache shared by every call: each registered contract, alias contracts included, maps to its
     * quote, whose level reference count decides when it is removed and released.
     */
    private QuoteMap2 quotes = null;
    /**
     * Serializes register, unregister, snapshot and clear so the cache and reference counts change
     * as one step per call.
     */
    private Object lock = null;

    /**
     * Verbose console logging of each request is on only when the application runs in GUI mode.
     */
    private boolean debug = CVSApplication.isGuiMode();

    /**
     * Set by doOpen and cleared by doStart and release; while false the public calls return at
     * once with an empty map or no effect.
     */
    private boolean started = false;

    /**
     * Told after each server registration and unregistration, with the contract list that was sent
     * to the server.
     */
    private CVS.collections.ObjectList listeners = null;

	SynthPackedQuotesApi() {
		super("SynthPackedStrategyQuotesAPI");
        lock = new Object();
        quotes = new QuoteMap2();

        listeners = new CVS.collections.ObjectList(1);
    }

    @Override
    protected void release() {
        if (isReleased2()) {
            return;
        }
        // Cleared first so any later public call returns early rather than using the released
        // cache.
        started = false;

		// Quotes are released here because quotes.release below only clears the table and the key
		// list, without releasing the quote objects.
		clearQuotes(false);

        listeners.release();
        quotes.release();

        super.release();
    }

    /**
     * Get a value indicating if a quote is available for the specified contract
     * at the specified quality level.
     * @param contract   The session contract to check
     * @param level      The quality level to check.
     * @return           Returns true if a quote can be retrieved for the
     *                   association between contract and level.
     */
    public boolean isQuoteReady(SessionContract contract, BidAskMode level) {
        // An uncached contract is never ready; a cached one is ready at NO_BID_ASK whatever its
        // level, and at any other requested level only when it currently sits at TOP_BID_ASK.
        PriceQuoteModel quote = quotes.getQuote(contract);
        if (quote == null) {
            return false;
        }

        if (level == BidAskMode.NO_BID_ASK) {
            return true;
        }

        // For example, a quote at TOP_BID_ASK reports ready for every requested level, while a
        // quote at any other level reports ready only for NO_BID_ASK.
        if (quote.getLevel() == BidAskMode.TOP_BID_ASK) {
            return true;
        }

        return false;
    }

    /**
     * Register a set of contracts for a specific pricing quality level.
     * @param contracts         The contracts for which to get quotes.
     * @param level             The pricing quality level.
     * @return                  Returns a quotesAPI map with the contracts and their quotes.
     */
    public QuoteMap2 registerContracts(ObjectListView contracts, BidAskMode level) {
        // Not started: an empty zero-capacity map is returned rather than null, so callers can
        // iterate the result without a check.
        if (!started) {
            return new QuoteMap2(0);
        }

        // The log lists the requested contracts as given, before alias resolution; the borrowed
        // builder goes back to the pool afterwards.
        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]SPK:@");
            sb.append(level);
            sb.append(" registering contracts:");
            for(int i=0; i<contracts.size(); i++){
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        // Any Throwable is reported and answered with an empty map instead of reaching the caller.
        try {
            synchronized (lock) {
                // Aliased (perp) contracts use the quote of the contract they resolve to, so:
                // 1. scan all contracts and isolate those that have an alias to spot
                // 2. register against each spot : obtain the spot QuoteModel
                // 3. merge into the contract-specific PriceQuoteModel
                // Using non-perp contracts-->quoteModels, call the engine against the standard contracts.
                // Finally call increaseLevelRef(level) on the quote of each perp contract.
                Hashtable aliases = buildAliasMap(contracts);

                // de-aliasing
                ObjectList deAliasedContracts = new ObjectList(contracts.size());
                // Nulls are dropped and each alias contract is replaced by its resolved contract
                // in place, keeping duplicates: a request [A, P] where P resolves to A becomes [A,
                // A], so collectQuotes asks the server for A once but counts two references to it
                // at this level.
                for(int i=0; i<contracts.size(); i++) {
                    SessionContract contract = (SessionContract) contracts.get(i);
                    if (contract == null) {
                        continue;
                    }

                    if (aliases != null) {
                        SessionContract aliasedContract = (SessionContract) aliases.get(contract);
                        if (aliasedContract != null) {
                            contract = aliasedContract;
                        }
                    }

                    deAliasedContracts.add(contract);
                }

                // register non-perps
                QuoteMap2 standardQuotes = collectQuotes(deAliasedContracts.getView(), level);

                deAliasedContracts.release();

                if (standardQuotes == null) {
                    return standardQuotes;
                }

                // collect fetched quotes that are not at their preferred level
                ContractList5 keys = standardQuotes.keys();
                ObjectList updatedQuotes = null;

                // Keys come from QuoteMap2.put, which skips null quotes, so every lookup here
                // yields a quote; the list is created at the first mismatch, sized for the keys
                // still left.
                for (int i = 0; i < keys.size(); i++) {
                    PriceQuoteModel standardQuote = standardQuotes.getQuote(keys.getContract(i));

                    if (standardQuote.getLevel() == standardQuote.getPreferredLevel()) {
                        continue;
                    }

                    if (updatedQuotes == null) {
                        updatedQuotes = new CVS.collections.ObjectList(keys.size() - i);
                    }

                    updatedQuotes.add(standardQuote);
                }

                // move those quotes to their preferred level
                if (updatedQuotes != null) {
                    // updateSpreads changes these quotes in place, and since they are the cached
                    // objects the cache sees the new level too.
                    updateSpreads(updatedQuotes);
                    updatedQuotes.release();
                }

                // re-alias to the requested contracts
                if (aliases != null) {
                    // buildAliasMap returns a map even when no contract has an alias, so this
                    // re-keying runs on every call and the caller always gets a fresh map keyed by
                    // the contracts it asked for. Continuing the [A, P] example, A is copied as-is
                    // and P gets a LinkedQuoteView over A's quote.
                    QuoteMap2 perpQuotes = new QuoteMap2(contracts.size());

                    for (int i = 0; i < contracts.size(); i++) {
                        SessionContract cscprp = (SessionContract) contracts.get(i);
                        if (cscprp == null) {
                            continue;
                        }

                        SessionContract cscspot = (SessionContract) aliases.get(cscprp);
                        if (cscspot == null) {
                            // contracts without an alias are copied as-is
                            perpQuotes.put(cscprp, standardQuotes.getQuote(cscprp));
                            continue;
                        }

                        // An alias whose resolved contract got no quote is left out of the result
                        // and takes no reference.
                        PriceQuoteModel standardQuote = standardQuotes.getQuote(cscspot);
                        if (standardQuote == null) {
                            continue;
                        }

                        // The link view is cached under the alias contract itself, and the cast
                        // relies on alias keys only holding the LinkedQuoteView stored just below;
                        // reusing it keeps one view per alias across registrations.
                        LinkedQuoteView spotQuote = (LinkedQuoteView) quotes.getQuote(cscprp);
                        if (spotQuote == null) {
                            spotQuote = new LinkedQuoteView(cscprp, standardQuote);
                            quotes.put(cscprp, spotQuote);
                        }

                        // count one more reference for the given level
                        spotQuote.increaseLevelRef(level);

                        // Each alias occurrence thus holds one reference on its link view besides
                        // the reference collectQuotes took on the resolved quote;
                        // unregisterContracts gives back both.
                        perpQuotes.put(cscprp, spotQuote);
                    }

                    // Releasing the intermediate map clears only its table and key list; the
                    // quotes it shared stay in the cache and in perpQuotes.
                    standardQuotes.release();
                    standardQuotes = perpQuotes;
                }

                return standardQuotes;
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),  "register prices quotes");
            return new QuoteMap2(0);
        }
    }

    /**
     * Unregister the contracts set for a specific quality level. Quotes that are
     * no longer referenced at any level are removed and released.
     * @param contracts             The contracts in use.
     * @param level                 The quality level.
     */
	public void unregisterContracts(ObjectListView contracts, BidAskMode level) {
        // Mirrors registerContracts, giving back one reference per occurrence of each contract, so
        // the counts only balance when the same list and level are passed as at registration.
        if (!started) {
            return;
        }

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]SPK:@");
            sb.append(level);
            sb.append(" unregistering contracts:");
            for(int i=0; i<contracts.size(); i++){
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        // Errors are reported and swallowed; the caller gets no signal of failure.
        try {
            synchronized (lock) {
                Hashtable aliases = buildAliasMap(contracts);

                CVS.collections.ObjectList deAliasedContracts = new ObjectList(contracts.size());
                for (int i = 0; i < contracts.size(); i++) {
                    SessionContract contract = (SessionContract) contracts.get(i);
                    if (contract == null) {
                        continue;
                    }

                    if (aliases != null) {
                        SessionContract aliasedContract = (SessionContract) aliases.get(contract);
                        if (aliasedContract != null) {
                            // For an alias, its link view loses one reference and is dropped from
                            // the cache and released at zero; the contract is then swapped for its
                            // resolved one so removeUnused also drops the reference collectQuotes
                            // took on the underlying quote.
                            LinkedQuoteView spotQuote = (LinkedQuoteView) quotes.getQuote(contract);
                            if (spotQuote != null) {
                                spotQuote.decreaseLevelRef(level);
                                if (spotQuote.getLevelCount() == 0) {
                                    quotes.removeQuote(contract);
                                    spotQuote.release();
                                }
                            }

                            contract = aliasedContract;
                        }
                    }

                    deAliasedContracts.add(contract);
                }

                // Each occurrence decrements the resolved quote once; those reaching zero are
                // removed, released and unregistered from the server.
                removeUnused(deAliasedContracts.getView(), level);

                // update quotes level
                CVS.collections.ObjectList updatedQuotes = null;

                // Quotes removed above now give null from the cache and are skipped; survivors
                // whose level no longer matches their preferred level are handed to updateSpreads.
                for (int i = 0; i < deAliasedContracts.size(); i++) {
                    SessionContract contract = (SessionContract) deAliasedContracts.get(i);

                    PriceQuoteModel quote = quotes.getQuote(contract);
                    if (quote == null) {
                        continue;
                    }

                    if (quote.getPreferredLevel() == quote.getLevel()) {
                        continue;
                    }

                    if (updatedQuotes == null) {
                        updatedQuotes = new CVS.collections.ObjectList(deAliasedContracts.size() - i);
                    }
                    updatedQuotes.add(quote);
                }

                deAliasedContracts.release();

                if (updatedQuotes != null) {
                    updateSpreads(updatedQuotes);
                    updatedQuotes.release();
                }
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),  "unregister mathSpread quotes");
        }
	}

    /**
     * Get a one-time snapshot of the specified contract as of now.
     * @param contracts     The contract snapshot
     * @param level         The wanted quality level.
     * @return              Returns a QuoteMap with the snapshot requested contracts.
     */
    public QuoteMap2 snapshotContracts(ObjectListView contracts, BidAskMode level) {
        // Snapshots bypass the cache and reference counts: the quotes returned are built for this
        // call, and unlike the other public calls a Throwable here is not caught.
        if (!started) {
            return new QuoteMap2(0);
        }

        if (debug) {
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append("[.....]SPK:@");
            sb.append(level);
            sb.append(" snapshoting contracts:");
            for(int i=0; i<contracts.size(); i++){
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(contracts.get(i));
            }
            ConsoleLogger.println(sb.toString());
            StringBuilderPool.recycle(sb);
        }

        // Sized for the requested list; contracts with no obtainable quote are simply absent from
        // it.
        QuoteMap2 result = new QuoteMap2(contracts.size());

        synchronized(lock) {
            // Aliased (perp) contracts use the quote of the contract they resolve to, so:
            // 1. scan all contracts and isolate those that have an alias to spot
            // 2. snapshot each spot : obtain the spot QuoteModel
            // 3. merge into the contract-specific PriceQuoteModel
            // Finally put the obtained quotes into the result map
            Hashtable aliases = buildAliasMap(contracts);

            // store the non-perp equivalents to the requested contracts, without duplicates
            CVS.collections.ObjectList nonPerpContracts = new CVS.collections.ObjectList(contracts.size());

            for(int i=0; i<contracts.size(); i++) {
                SessionContract cscprp = (SessionContract)contracts.get(i);
                if (cscprp == null) {
                    continue;
                }

                // aliases is never null here because buildAliasMap always returns a map.
                SessionContract cscspot = (SessionContract)aliases.get(cscprp);
                if (cscspot != null) {
                    cscprp = cscspot;
                }

                // indexOfEqual keeps each resolved contract once, so [A, P] with P resolving to A
                // asks the server for A alone.
                if (nonPerpContracts.indexOfEqual(cscprp) < 0) {
                    nonPerpContracts.add(cscprp);
                    continue;
                }
            }

            // fetch the equivalent non-perp quotes
            QuoteMap2 nonPerpQuotes = snapshotFromServer(nonPerpContracts.getView(), level);
            nonPerpContracts.release();

            if (nonPerpQuotes == null) {
                return result;
            }

            //stitch  original quotes from equivalent non-perp ones
            for(int i=0; i<contracts.size(); i++) {
                SessionContract cscprp = (SessionContract)contracts.get(i);
                if (cscprp == null) {
                    continue;
                }

                SessionContract cscspot = (SessionContract)aliases.get(cscprp);

                if (cscspot != null) {
                    PriceQuoteModel nonPerpQuote = nonPerpQuotes.getQuote(cscspot);
                    if (nonPerpQuote == null) {
                        continue;
                    }

                    // Each alias gets its own LinkedQuoteView over the shared resolved snapshot,
                    // with the requested level set on the view; it is not cached and carries no
                    // reference count.
                    PriceQuoteModel quote = new LinkedQuoteView(cscprp, nonPerpQuote);
                    quote.setLevel(level);

                    result.put(cscprp, quote);
                }
                else {
                    PriceQuoteModel quote = nonPerpQuotes.getQuote(cscprp);
                    if (quote == null) {
                        continue;
                    }

                    result.put(cscprp, quote);
                }
            }

            // Only the temporary map is released; its quotes live on inside result.
            nonPerpQuotes.release();

            return result;
        }
    }

    /**
     * Cached quotes are reused; missing contracts are deduplicated, registered with the server in
     * one batch and added to the cache, and then every occurrence of a contract in the list adds
     * one level reference to its quote. Contracts the server returns no quote for are left out of
     * the result and take no reference. Its caller holds lock while it changes the cache.
     */
    private CVS.quotes.QuoteMap2 collectQuotes(ObjectListView contracts, BidAskMode level) {
		QuoteMap2 result = new QuoteMap2(contracts.size());

		CVS.collections.ObjectList pending = null;

		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			// 1. check if existing
			PriceQuoteModel quote = quotes.getQuote(contract);
			if (quote != null) {
                result.put(contract, quote);
                continue;
            }

			// 2. not existing, so collect it to request from the server
			if (pending == null) {
				pending = new CVS.collections.ObjectList(contracts.size());
			}
			// A contract listed twice is sent to the server once; its second occurrence still
			// counts below.
			if (pending.indexOfEqual(contract) < 0) {
				pending.add(contract);
			}
		}

		if (pending != null) {
			// 3. register with server
			QuoteMap2 pendingQuotes = registerWithServer(pending.getView(), level);
			if (pendingQuotes != null) {
				// 4. begin stitching pending
				ContractList5 keys = pendingQuotes.keys();
				for(int i=0; i<keys.size(); i++) {
					SessionContract contract = keys.getContract(i);
					if (contract == null)
						continue;

					PriceQuoteModel quote = pendingQuotes.getQuote(contract);
					if (quote == null)
						continue;

					quotes.put(contract, quote);
					result.put(contract, quote);
				}
			}
			pending.release();
		}

		// Counting walks the original list rather than the result keys, so duplicates each add a
		// reference: [A, A] raises A's count at this level by two.
		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			PriceQuoteModel quote = result.getQuote(contract);
			if (quote == null)
				continue;

			quote.increaseLevelRef(level);
		}

		return result;
	}

	/**
	 * Gives back one level reference per non-null occurrence of each cached contract; quotes whose
	 * count reaches zero are removed from the cache and released, and only those contracts are
	 * then unregistered from the server at this level. Uncached contracts are ignored.
	 */
	private void removeUnused(ObjectListView  contracts, BidAskMode level) {
		CVS.collections.ObjectList pending = null;

		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			PriceQuoteModel q = quotes.getQuote(contract);
			if (q == null)
				continue;

			q.decreaseLevelRef(level);
			if (q.getLevelCount() == 0) {
				if (pending == null) {
					pending = new  CVS.collections.ObjectList(contracts.size() - i);
				}
				pending.add(contract);
			}
		}

		if (pending == null) {
			return;
		}

		// Quotes are dropped from the cache and released before the server is told.
		for(int i=0; i<pending.size(); i++) {
			SessionContract contract = (SessionContract) pending.get(i);
			if (contract == null)
				continue;

			PriceQuoteModel quote = quotes.getQuote(contract);
			if (quote == null)
				continue;

			quotes.removeQuote(contract);
			quote.release();
		}

		// unregister from server
		unregisterFromServer(pending.getView(), level);

		pending.release();
	}

	/**
	 * Builds one PriceQuoteModel per contract that has a formula spread, pairing the spread quote
	 * with the quote of the contract's strategy; contracts without a spread are left out. Returns
	 * null for a null or empty list, otherwise a map that may be smaller than the input. Listeners
	 * are then told about the whole input list, including contracts that got no quote.
	 */
	private QuoteMap2 registerWithServer(ObjectListView contracts, BidAskMode level) {
		if (contracts == null || contracts.size() == 0)
			return null;

        if (debug) {
            ConsoleLogger.print("[......]SPK:@" + level + " registering to server:");
            for(int i=0; i<contracts.size(); i++){
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

		QuoteMap2 result = new QuoteMap2(contracts.size());

		// if mathSpread exists, resolve them for each strategy
		CVS.collections.BiMap mathSpreadContractMap = new  CVS.collections.BiMap();
		// The map ties each contract to its spread for the assembly loop; the list is what is sent
		// to fetchQuotes.
		CVS.collections.ObjectList mathSpreads = new CVS.collections.ObjectList(contracts.size());

		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			// Contracts without a formula spread get no quote below, and their strategy is
			// not fetched.
			FormulaInstrument mathSpread = findSpreadQuote(contract);
			if (mathSpread != null) {
				mathSpreadContractMap.put(contract, mathSpread);
				mathSpreads.add(mathSpread);
			}
		}

		// collect the strategy of each contract
		CVS.collections.ObjectList strategies = new CVS.collections.ObjectList(contracts.size());
		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			if (mathSpreadContractMap.get(contract) == null)
				continue;

			Strategy strategy = contract.getContract();
			if (strategy == null)
				continue;

			strategies.add(strategy);
		}

		// obtain quote models
		QuotesApi quotesApi = ServiceLocator.getInstance().getQuoteHandler();

		// Both batches are registered at the requested level; the returned views are matched back
		// to contracts by comparing each quote's underlying with equals, a linear scan per
		// contract.
		ObjectListView mathSpreadQuotes = quotesApi.fetchQuotes(mathSpreads.getView(), level);
		ObjectListView strategyQuotes = quotesApi.fetchQuotes(strategies.getView(), level);

		CVS.collections.ObjectList unmatched = null;

		// assemble
		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			FormulaInstrument mathSpread = (FormulaInstrument) mathSpreadContractMap.get(contract);
			if (mathSpread == null)
				continue;

			MathSpreadQuote spreadQuote = null;
			for(int j=0; j<mathSpreadQuotes.size(); j++) {
				QuoteModel quoteModel = (QuoteModel) mathSpreadQuotes.get(j);
				if (quoteModel == null)
					continue;

				if (!quoteModel.getUnderlying().equals(mathSpread)) {
					continue;
				}

				spreadQuote = (MathSpreadQuote) quoteModel;
				break;
			}

			// A spread with no returned quote is unregistered together with the strategy fetched
			// for it, since no PriceQuoteModel will hold them; each such contract adds at most two
			// entries, which is where the capacity of twice the remaining contracts comes from.
			if (spreadQuote == null) {
				if (unmatched == null) {
					unmatched = new CVS.collections.ObjectList(2 * (contracts.size() - i));
				}
				unmatched.add(mathSpread);
				if (contract.getContract() != null) {
					unmatched.add(contract.getContract());
				}
				continue;
			}

			FormulaRow strategyQuote = null;
			for(int j=0; j<strategyQuotes.size(); j++) {
				QuoteModel quoteModel = (QuoteModel) strategyQuotes.get(j);
				if (quoteModel == null)
					continue;

				if (!quoteModel.getUnderlying().equals(contract.getContract())) {
					continue;
				}

				strategyQuote = (FormulaRow) quoteModel;
				break;
			}

			// A missing strategy quote leaves strategyQuote null and the quote is built anyway, at
			// the requested level, which becomes its current level for isQuoteReady and
			// updateSpreads.
			PriceQuoteModel quote = new PriceQuoteModel(contract, spreadQuote, strategyQuote);
			quote.setLevel(level);

			result.put(contract, quote);
		}

		if (unmatched != null) {
			// Released at the same level they were just fetched at.
			quotesApi.unregisterQuotes(unmatched.getView(), level);
			unmatched.release();
		}

		mathSpreadContractMap.release();
		mathSpreads.release();
		strategies.release();

        // notify listeners
        for(int i=0; i<listeners.size(); i++) {
            QuotesListener listener = (QuotesListener) this.listeners.get(i);
            listener.onRegister(contracts, level);
        }

		return result;
	}

	/**
	 * Unregisters at the given level the formula spread of each contract, found again through
	 * findSpreadQuote, and the strategy of each contract that has one, then tells listeners about
	 * the full list. A null or empty list does nothing.
	 */
	private void unregisterFromServer(ObjectListView contracts, BidAskMode level) {
		if (contracts == null || contracts.size() == 0)
			return;

        if (debug) {
            ConsoleLogger.print("[......]SPK:unregistering from server: ");
            for(int i=0; i<contracts.size(); i++){
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

		// The spread is derived again from the strategy and the current trading months rather than
		// looked up from registration.
		CVS.collections.ObjectList mathSpreads = new CVS.collections.ObjectList(contracts.size());
		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			FormulaInstrument mathSpread = findSpreadQuote(contract);
			if (mathSpread == null)
				continue;

			mathSpreads.add(mathSpread);
		}

		// Strategies are collected for every contract with one, whether or not it has a spread.
		CVS.collections.ObjectList strategies = new CVS.collections.ObjectList(contracts.size());
		for(int i=0; i<contracts.size(); i++) {
			SessionContract contract = (SessionContract) contracts.get(i);
			if (contract == null)
				continue;

			Strategy strategy = contract.getContract();
			if (strategy == null)
				continue;

			strategies.add(strategy);
		}

		QuotesApi quotesApi = ServiceLocator.getInstance().getQuoteHandler();

		quotesApi.unregisterQuotes(mathSpreads.getView(), level);
		quotesApi.unregisterQuotes(strategies.getView(), level);

		mathSpreads.release();
		strategies.release();

        // notify listeners
        for(int i=0; i<listeners.size(); i++) {
            QuotesListener listener = (QuotesListener) this.listeners.get(i);
            listener.onUnregister(contracts, level);
        }
	}

    /**
     * One-shot counterpart of registerWithServer built on snapshotQuotes: an empty map for a null
     * or empty list, one quote per contract whose spread quote came back, no unregistering of
     * unmatched items and no listener calls.
     */
    private QuoteMap2 snapshotFromServer(ObjectListView contracts, BidAskMode level) {
        if (contracts == null || contracts.size() == 0) {
            return new QuoteMap2(0);
        }

        if (debug) {
            ConsoleLogger.print("[......]SPK:@" + level + " snapshoting from server:");
            for(int i=0; i<contracts.size(); i++){
                if (i > 0) {
                    ConsoleLogger.print(", ");
                }
                ConsoleLogger.print(contracts.get(i));
            }
            ConsoleLogger.flushLog();
        }

        QuoteMap2 result = new QuoteMap2(contracts.size());

        // if mathSpread exists, resolve them for each strategy
        CVS.collections.BiMap mathSpreadContractMap = new  CVS.collections.BiMap();
        CVS.collections.ObjectList mathSpreads = new CVS.collections.ObjectList(contracts.size());

        for(int i=0; i<contracts.size(); i++) {
            SessionContract contract = (SessionContract) contracts.get(i);
            if (contract == null)
                continue;

            FormulaInstrument mathSpread = findSpreadQuote(contract);
            if (mathSpread == null) {
                continue;
            }

            mathSpreadContractMap.put(contract, mathSpread);
            mathSpreads.add(mathSpread);
        }

        // collect the strategy of each contract
        CVS.collections.ObjectList strategies = new CVS.collections.ObjectList(contracts.size());
        // Unlike registerWithServer, strategies are gathered for every contract, including those
        // without a spread.
        for(int i=0; i<contracts.size(); i++) {
            SessionContract contract = (SessionContract) contracts.get(i);
            if (contract == null)
                continue;

            Strategy strategy = contract.getContract();
            if (strategy == null)
                continue;

            strategies.add(strategy);
        }

        // obtain quote models
        QuotesApi quotesApi = ServiceLocator.getInstance().getQuoteHandler();

        ObjectListView mathSpreadQuotes = quotesApi.snapshotQuotes(mathSpreads.getView(), level);
        ObjectListView strategyQuotes = quotesApi.snapshotQuotes(strategies.getView(), level);

        // assemble
        for(int i=0; i<contracts.size(); i++) {
            SessionContract contract = (SessionContract) contracts.get(i);
            if (contract == null)
                continue;

            FormulaInstrument mathSpread = (FormulaInstrument) mathSpreadContractMap.get(contract);
            if (mathSpread == null) {
                continue;
            }

            MathSpreadQuote fxQuote = null;
            for(int j=0; j<mathSpreadQuotes.size(); j++) {
                QuoteModel quoteModel = (QuoteModel) mathSpreadQuotes.get(j);
                if (quoteModel == null)
                    continue;

                if (!quoteModel.getUnderlying().equals(mathSpread)) {
                    continue;
                }

                fxQuote = (MathSpreadQuote) quoteModel;
                break;
            }

            // Without a spread quote the contract is skipped; a missing strategy quote still
            // yields a quote with a null strategy part.
            if (fxQuote == null) {
                continue;
            }

            FormulaRow strategyQuote = null;
            for(int j=0; j<strategyQuotes.size(); j++) {
                QuoteModel quoteModel = (QuoteModel) strategyQuotes.get(j);
                if (quoteModel == null)
                    continue;

                if (!quoteModel.getUnderlying().equals(contract.getContract())) {
                    continue;
                }

                strategyQuote = (FormulaRow) quoteModel;
                break;
            }

            PriceQuoteModel quote = new PriceQuoteModel(contract, fxQuote, strategyQuote);
            quote.setLevel(level);

            result.put(contract, quote);
        }

        mathSpreadContractMap.release();
        mathSpreads.release();
        strategies.release();

        return result;
    }

    /**
     * Always returns a non-null map, empty when nothing resolves. A contract is entered only when
     * ContractFactory can resolve it and normalize gives a non-null result, which is cast to
     * SessionContract.
     */
    private Hashtable buildAliasMap(ObjectListView contracts) {
        // maps each alias contract to the contract it resolves to
        Hashtable aliasMap = new Hashtable(1);

        for(int i=0; i<contracts.size(); i++) {
            SessionContract contract = (SessionContract) contracts.get(i);
            if (contract == null)
                continue;

            if (!ContractFactory.getInstance().canResolve(contract))
                continue;

            SessionContract aliasContract = (SessionContract) ContractFactory.getInstance().normalize(contract);
            if (aliasContract == null) {
                continue;
            }

            aliasMap.put(contract, aliasContract);
        }

        return aliasMap;
    }

    /**
     * Derives a formula id from the strategy: its session cadence count N and the trading months
     * of its first leg's instrument from that leg onward. It takes min(N, remaining months) months
     * and joins each name with that count, so with N = 3, months a, b, c, d, e and a first leg at
     * d, two months remain and the id is name(d)/2+name(e)/2. Any Throwable along the way is
     * swallowed and treated as no spread.
     */
    private FormulaInstrument findSpreadQuote(SessionContract contract) {
        try {
            Strategy strategy = contract.getContract();
            Cadence spread = Strategies.getSession(strategy);
            if (spread == null) {
                return null;
            }

            int spreadPeriod = spread.getCount();

            Contract firstContract = (Contract) strategy.getLegs().first();
            ObjectListView contractList = ServiceLocator.getInstance().getContractsHandler().getTradingMonths(firstContract.getInstrument());

            int startContractIndex = contractList.indexOfEqual(firstContract);
            // A leg not found among the trading months gives no spread.
            if (startContractIndex < 0)
                return null;

            int effectivePeriods = Math.min(spreadPeriod, contractList.size() - startContractIndex);
            if (effectivePeriods < 1) {
                return null;
            }


            StringBuffer sb = new StringBuffer();
            for(int i=0; i<effectivePeriods; i++) {
                Contract contract2 = (Contract) contractList.get(i + startContractIndex);
                // A null month is skipped but still counted in the divisor.
                if (contract2 == null)
                    continue;

                if(sb.length() > 0){
                    sb.append("+");
                }
                sb.append(contract2.getName());
                sb.append("/");
                sb.append(effectivePeriods);
            }

            String spreadID = sb.toString();
            FormulaInstrument mathSpread = ContractFactory.getInstance().findFormula(spreadID);
            return mathSpread;
        }
        catch (Throwable e) {
            // ignore
        }

        return null;
    }

    /**
     * Settings and properties do not affect this source.
     */
    @Override
    protected void applySettings(TimedFlag settings) {
        // ignored
    }

    @Override
    protected void applyProperties(Completable properties) {
        // ignored
    }

    /**
     * Prints any quotes left from an earlier session, releases them all, and only then sets
     * started so the public calls begin serving.
     */
    @Override
    protected void doOpen() {
        if (debug)
            ConsoleLogger.println("[.....]SPK: init");

        if (quotes.keys().size() > 0) {
            dumpQuotes();
        }

        clearQuotes(false);

        started = true;
    }

    /**
     * When started, clears the flag first so new public calls return early, then releases every
     * cached quote; when not started it does nothing.
     */
    @Override
    protected void doStart() {
        if (!started) {
            return;
        }

        if (debug) {
            ConsoleLogger.println("[.....]SPK: clear");
        }


        started = false;

        clearQuotes(true);
    }

    /**
     * Releases every cached quote by walking the key list, then empties the cache and key list
     * under lock, since clearAll alone would only drop the references. Any Throwable is reported,
     * not thrown.
     */
    private void clearQuotes(boolean protectRegistered) {
        try {
            synchronized (lock) {
                ContractList5 keys = quotes.keys();

                for(int i=0; i<keys.size(); i++) {
                    SessionContract cscprp = keys.getContract(i);
                    if (cscprp == null) {
                        continue;
                    }

                    PriceQuoteModel removedQuote = quotes.getQuote(cscprp);
                    if (removedQuote != null) {
                        removedQuote.release();
                    }
                }

                quotes.clearAll();
            }
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "clear synth packed strategies api");
        }
    }

    /**
     * Only logs; the cache and the started flag are left as they are.
     */
    @Override
    protected void doStop() {
        if (!started) {
            return;
        }

        if (debug)
            ConsoleLogger.println("[.....]SPK: skip");
    }

    /**
     * Prints each cached contract with its quote's identity hash, level count and text.
     */
    public void dumpQuotes(){
		ConsoleLogger.println("**********************************");
		ConsoleLogger.println("*    QuotesAPI - Price Quotes    *");
		ConsoleLogger.println("**********************************");
		ContractList5 keys = quotes.keys();

		// print out quotes
		for(int i=0; i<keys.size(); i++){

			SessionContract contract = keys.getContract(i);
			PriceQuoteModel quote = quotes.getQuote(contract);

			ConsoleLogger.println("contract = " + contract);
			ConsoleLogger.println("quote @ " + Integer.toHexString(quote.hashCode()) + " : " + quote.getLevelCount() + " : " + quote);
            // Only a LinkedQuoteView has a source to print; for other quotes the cast throws and
            // the exception is ignored, so they get a single line.
            try{
                QuoteModel rawQuote = ((LinkedQuoteView) quote).getSource();
                ConsoleLogger.println("non-perp quote @ " + Integer.toHexString(rawQuote.hashCode()) + " : " + rawQuote.getLevelCount() + " : " + rawQuote);
            }
            catch(Exception e) {
                // ignored
            }
			ConsoleLogger.flushLog();
		}
		ConsoleLogger.flushLog();
	}

    // re-registers the underlying quotes at their preferred level and unregisters them at the current one
    private void updateSpreads(ObjectList updatedQuotes) {
        // For each quote whose level differs from its preferred level, the underlyings of its
        // secondary data and of the quote from initKeyMappings go into a fetch list keyed by the
        // preferred level and a release list keyed by the current level, and the quote's level is
        // set to the preferred one. For example, a quote at level X preferring Y adds its
        // underlyings to Y's fetch list and X's release list.
        Hashtable pendingUpdatesByLevel = new Hashtable(BidAskMode.values().length);
        Hashtable pendingReleasesByLevel = new Hashtable(BidAskMode.values().length);

        for (int i = 0; i < updatedQuotes.size(); i++) {
            PriceQuoteModel quote = (PriceQuoteModel) updatedQuotes.get(i);
            // Quotes already at their preferred level are skipped, so callers may pass any mix.
            if (quote.getLevel() == quote.getPreferredLevel()) {
                continue;
            }

            ObjectList pendingUpdates = (ObjectList) pendingUpdatesByLevel.get(quote.getPreferredLevel());
            if (pendingUpdates == null) {
                pendingUpdates = new CVS.collections.ObjectList(updatedQuotes.size() - i);
                pendingUpdatesByLevel.put(quote.getPreferredLevel(), pendingUpdates);
            }

            ObjectList pendingReleases = (ObjectList) pendingReleasesByLevel.get(quote.getLevel());
            if (pendingReleases == null) {
                pendingReleases = new CVS.collections.ObjectList(updatedQuotes.size() - i);
                pendingReleasesByLevel.put(quote.getLevel(), pendingReleases);
            }

            QuoteModel fxQuote = quote.getSecondaryData();
            if (fxQuote != null) {
                pendingUpdates.add(fxQuote.getUnderlying());
                pendingReleases.add(fxQuote.getUnderlying());
            }

            QuoteModel fxKeyedQuote = quote.initKeyMappings();
            if (fxKeyedQuote != null) {
                pendingUpdates.add(fxKeyedQuote.getUnderlying());
                pendingReleases.add(fxKeyedQuote.getUnderlying());
            }

            quote.setLevel(quote.getPreferredLevel());
        }

        QuotesApi quotesApi = ServiceLocator.getInstance().getQuoteHandler();

        BidAskMode[] levels = BidAskMode.values();
        // Every fetch at a new level is issued before any release at an old one, so an underlying
        // moving from X to Y is registered at Y before being unregistered at X; walking values()
        // keeps the order of levels fixed. The views returned by fetchQuotes are not used.
        for(int j=0; j<levels.length; j++){
            ObjectList pendingUpdates = (ObjectList) pendingUpdatesByLevel.get(levels[j]);
            if (pendingUpdates == null) {
                continue;
            }

            quotesApi.fetchQuotes(pendingUpdates.getView(), levels[j]);
        }

        for(int j=0; j<levels.length; j++){
            ObjectList pendingReleases = (ObjectList) pendingReleasesByLevel.get(levels[j]);
            if (pendingReleases == null) {
                continue;
            }

            quotesApi.unregisterQuotes(pendingReleases.getView(), levels[j]);
        }
    }

    /**
     * Keeps the elements that are SessionContract instances, in order, and returns null rather
     * than an empty list when there are none, including for an empty input. Each element is cast
     * to Contract first, so a non-Contract element throws ClassCastException; null elements fail
     * instanceof and are skipped.
     */
    public ObjectList filterContracts(ObjectListView contracts) {
        CVS.collections.ObjectList result = null;

        for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract) contracts.get(i);
            if (contract instanceof SessionContract == false) {
                continue;
            }

            if (result == null) {
                // The first match at index i bounds the remaining matches by size - i.
                result = new CVS.collections.ObjectList(contracts.size() - i);
            }

            result.add((SessionContract) contract);
        }

        return result;
    }
}
