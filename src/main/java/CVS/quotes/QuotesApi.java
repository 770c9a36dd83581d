/*
 * Acts as one front for a set of per-kind quote sub-APIs and merges their answers. Each batch of
 * contracts is offered to every sub-API's filter; each non-empty share is registered, unregistered
 * or snapshotted there, and the resulting quote objects are gathered into one flat list. Lifecycle
 * hooks (open, start, stop, settings, properties, release) reach the sub-APIs in fixed groups
 * through TaskRunner batches that run their tasks concurrently. Incoming XML entries go to the
 * first sub-API whose predicate accepts them. One DataSourceSettings instance is read from and
 * saved to a settings file, then pushed to several sub-APIs and server handlers.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.TaskRunner;
import CVS.contract.CfdContract;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.ErisGuiContract;
import CVS.contract.FormulaInstrument;
import CVS.contract.FxContract;
import CVS.contract.GoContract;
import CVS.contract.Instrument2;
import CVS.contract.SessionContract;
import CVS.contract.StockInstrument;
import CVS.contract.Strategy;
import CVS.contract.SyntheticContract;
import CVS.contract.TypedContract;
import CVS.contract.WrappedContract;
import CVS.y.yields.ParYield;
import CVS.xml.XmlNode;

/**
 * Many public methods are one-line aliases: findQuote, getQuote, subscribe, lookupQuote and
 * getExchangeQuote all end in fetchQuotesNow, while loadQuote, releaseQuote, unsubscribe and
 * unregisterQuotes end in unregisterQuotesNow. Go by the delegation chain, not by the method name,
 * when tracing what a call does.
 */
public class QuotesApi extends EventSourceBase {

    /**
     * Each field holds one sub-API, and the field name does not track its declared type. When
     * tracing which sub-API serves a contract kind, go by the type: contracts holds the
     * CommodityQuotesApi that serves ComContract, futures the StockQuotesApi for StockInstrument,
     * stocks the ErisQuotesApi for ErisGuiContract, and so on.
     */
    private CommodityQuotesApi contracts;
    private StockQuotesApi futures;
    private StrategyQuotesApi options;
	private ErisQuotesApi stocks;
	private BlkQuotesApi etfs;
	private FxQuotesApi funds;
	private CFDQuotesApi rates;
	private ContractQuotesApi fxRates;
	private MathSpreadQuotesApi bonds;
    private PriceQuotesApi deposits;
    private SynthPackedQuotesApi swaps;
    private SynthSpreadQuotesApi indices;
    private SynthYieldQuotesApi commodities;
    private ParYieldService parYields;
    private XlQuoteService xlQuotes;
    private PricesApi quoteCache;
    private LessUpdatesQuotesAPI history;
    /**
     * Created once and never replaced. setDataSource copies into this instance, so an object
     * obtained earlier from getDataSource keeps seeing later changes.
     */
    private DataSourceSettings dataSource = new DataSourceSettings();

    /**
     * Every element is cast to RegistrationListener. After the per-kind dispatch, each one is told
     * about the whole original contract list in fetchQuotesNow and unregisterQuotesNow. An element
     * of another type would throw ClassCastException, which is caught and reported by those
     * methods' catch-all.
     */
    private ObjectList executorPool;

    /**
     * Package-private, so instances are made only from this package. It builds every sub-API
     * eagerly, so no field used by the dispatch methods is null after construction; dataSource
     * already has its initializer value by this point.
     */
    QuotesApi() {
        super("QuotesAPI");
        this.contracts = new CommodityQuotesApi();
        this.futures = new StockQuotesApi();
        this.options = new StrategyQuotesApi();
        this.bonds = new MathSpreadQuotesApi();
        this.deposits = new PriceQuotesApi();
        this.swaps = new SynthPackedQuotesApi();
        this.indices = new SynthSpreadQuotesApi();
        this.commodities = new SynthYieldQuotesApi();
        this.parYields = new ParYieldService();
        this.quoteCache = new PricesApi();
      	this.history = new LessUpdatesQuotesAPI();
        this.stocks = new ErisQuotesApi();
        this.etfs = new BlkQuotesApi();
        this.funds = new FxQuotesApi();
        this.rates = new CFDQuotesApi();
        this.fxRates = new ContractQuotesApi();
        this.xlQuotes = new XlQuoteService();

        executorPool = new ObjectList(1);
    }

    @Override
	protected void release() {
        // A second release call returns here, so sub-APIs are not released twice.
        if (isReleased2()) {
            return;
        }

        // Runs the full clear pass (both concurrent batches in doStart) before anything is
        // released, so sub-APIs are cleared while they are still usable.
        doStart();

        // The listener list is released first, then every sub-API and the settings object. The
        // base class is released last, after everything this class owns.
        executorPool.release();
        this.etfs.release();
        this.funds.release();
        this.rates.release();
        this.fxRates.release();
        this.stocks.release();
      	this.history.release();
        this.quoteCache.release();
        this.contracts.release();
        this.futures.release();
        this.options.release();
        this.bonds.release();
        this.deposits.release();
        this.swaps.release();
        this.indices.release();
        this.commodities.release();
        this.parYields.release();
        this.xlQuotes.release();
        this.dataSource.release();

        super.release();
    }

    public CommodityQuotesApi getContracts() {
		return contracts;
	}

	public StockQuotesApi getFutures() {
		return futures;
	}

	public StrategyQuotesApi getOptions() {
		return options;
	}

	public ErisQuotesApi getStocks() {
		return stocks;
	}

	public FxQuotesApi getFunds() {
		return funds;
	}

	public CFDQuotesApi getRates() {
		return rates;
	}

	public ContractQuotesApi getFxRates() {
		return fxRates;
	}

    /**
     * Wraps the contract in a one-element list and reuses the batch path, so a single lookup
     * registers the contract exactly as fetchQuotes would.
     */
    public QuoteModel findQuote(Contract contract, BidAskMode bidAskeMode) {
        return resolveQuote(contract, bidAskeMode);
    }

    public QuoteModel resolveQuote(Contract contract, BidAskMode bidAskeMode) {
        // A null contract returns null without touching any sub-API.
        if(contract == null){
            return null;
        }
        ObjectList coll = new ObjectList(1);
        coll.add(contract);
        ObjectListView qs = fetchQuotesNow(coll.getView(),bidAskeMode);
        // The batch result holds quotes grouped in sub-API order. If a contract were accepted by
        // more than one sub-API filter, the quote from the earliest group in fetchQuotesNow wins.
        // An empty result, meaning no sub-API took the contract or it yielded no quote, gives
        // null.
        QuoteModel out = qs.size()>0?(QuoteModel) qs.first():null;
        // Only the temporary input list is released; the returned quote comes from the sub-API and
        // is not owned by that list.
        coll.release();
        return out;
    }

    /** The contract's quote, registered for the mode (as findQuote). */
    public QuoteModel getQuote(Contract contract, BidAskMode bidAskMode) {
        return findQuote(contract, bidAskMode);
    }

    /** Registers the contract's quote for the mode and returns it. */
    public QuoteModel subscribe(Contract contract, BidAskMode bidAskMode) {
        return resolveQuote(contract, bidAskMode);
    }

    /** Drops the caller's interest in the contract's quote. */
    public void unsubscribe(Contract contract, BidAskMode bidAskMode) {
        releaseQuote(contract, bidAskMode);
    }

	public void loadQuote(Contract contract, BidAskMode buildAskMode) {
		// Forwards to loadQuoteNow, which unregisters the contract through unregisterQuotesNow
		// rather than fetching a quote.
		loadQuoteNow(contract, buildAskMode);
	}

	/** Drops the caller's interest in the contract's quote (same as loadQuote). */
	public void releaseQuote(Contract contract, BidAskMode bidAskMode) {
		loadQuoteNow(contract, bidAskMode);
	}

	/**
	 * Null is ignored. Otherwise the contract is wrapped in a one-element list so that
	 * unregistering reuses the batch filter-and-dispatch path.
	 */
	public void loadQuoteNow(Contract contract, BidAskMode buildAskMode) {
        if (contract == null) {
            return;
        }

		ObjectList colQuote = new ObjectList(1);
		colQuote.add(contract);

        unregisterQuotesNow(colQuote.getView(), buildAskMode);

		colQuote.release();
	}

    public boolean isRegistered(Contract contract, BidAskMode bidAskMode) {
        return checkRegistered(contract, bidAskMode);
    }

	/**
	 * Unlike the batch methods, this uses an instanceof chain instead of the sub-API filters, and
	 * it stops at the first type that matches. If a contract class extends or implements several
	 * of these types, the earlier test decides which sub-API answers. Reordering the tests can
	 * therefore change the result for such contracts.
	 */
	public boolean checkRegistered(Contract contract, BidAskMode bidAskMode) {
        if (contract == null) {
            return false;
        }

		if (contract instanceof ComContract) {
			return contracts.isQuoteReady((ComContract) contract, bidAskMode);
		}

		if (contract instanceof StockInstrument) {
			return futures.isQuoted((StockInstrument) contract, bidAskMode);
		}

		if (contract instanceof FormulaInstrument) {
			return bonds.hasQuote((FormulaInstrument) contract, bidAskMode);
		}

        if (contract instanceof Strategy) {
            return options.isLevelReached( (Strategy) contract, bidAskMode);
        }

        if (contract instanceof TypedContract) {
            return deposits.hasQuote((TypedContract) contract, bidAskMode);
        }

        if (contract instanceof SessionContract) {
            return swaps.isQuoteReady((SessionContract) contract, bidAskMode);
        }

        if (contract instanceof SyntheticContract) {
            return indices.isBidAskAllowed((SyntheticContract) contract, bidAskMode);
        }

        if (contract instanceof GoContract) {
            return commodities.matchesBidAskType((GoContract) contract, bidAskMode);
        }

		if (contract instanceof ErisGuiContract) {
			return stocks.hasQuoteFor((ErisGuiContract) contract, bidAskMode);
		}

        if (contract instanceof WrappedContract) {
            return etfs.isQuoteAtLevel((WrappedContract) contract, bidAskMode);
        }

        if (contract instanceof FxContract) {
            return funds.hasLevel((FxContract) contract, bidAskMode);
        }

        if (contract instanceof CfdContract) {
            return rates.hasQuoteAtLevel((CfdContract) contract, bidAskMode);
        }

        // This branch passes the uncast Contract; every other branch casts to the sub-API's own
        // contract type.
        if (contract instanceof Instrument2) {
            return fxRates.isRegistered(contract, bidAskMode);
        }

        if (contract instanceof ParYield) {
            return parYields.hasQuote((ParYield) contract, bidAskMode);
        }

        // Refers to the contract2 package's Contract by its full name because the plain name
        // Contract is already imported from CVS.contract.
        if (contract instanceof CVS.contract2.Contract) {
            return xlQuotes.isRegistered((CVS.contract2.Contract) contract, bidAskMode);
        }

		// A non-null contract of none of the listed types is reported as not registered.
		return false;
	}

    public ObjectListView findQuotes(ObjectListView symbols, BidAskMode bidAskMode) {
        return resolveQuotes(symbols, bidAskMode);
    }

    /**
     * Turns symbol strings into contracts through ContractFactory and then registers them like
     * fetchQuotes. Null symbols and symbols the factory cannot resolve are skipped without notice,
     * so the result can be shorter than the input. For example, ["A", null, "UNKNOWN"] with only
     * "A" resolvable yields at most one quote.
     */
    public ObjectListView resolveQuotes(ObjectListView symbols, BidAskMode bidAskMode) {
        ContractFactory cf = ContractFactory.getInstance();
        // Sized to the symbol count, which is the largest number of contracts the loop can add.
        ObjectList colCnt = new ObjectList(symbols.size());
        for(int i=0;i<symbols.size();i++){
            // Each element must be a String. Any other type throws ClassCastException here,
            // outside the catch-all of fetchQuotesNow, so it reaches the caller.
            String sym = (String) symbols.get(i);
            if(sym == null){
                continue;
            }
            Contract cnt = cf.findContract(sym);
            if (cnt != null) {
                colCnt.add(cnt);
            }
        }
        ObjectListView out = fetchQuotes(colCnt.getView(), bidAskMode);
        // Releasing the temporary contract list is safe here because fetchQuotes has already
        // returned its own separate result list.
        colCnt.release();
        return out;
    }

    /**
     * Alias of loadQuotesNow, which unregisters the symbols' contracts rather than fetching them.
     */
    public void loadQuotes(ObjectListView colSym, BidAskMode buildAskMode) {
        loadQuotesNow(colSym, buildAskMode);
    }

    /**
     * Resolves symbols exactly as resolveQuotes does, dropping nulls and unknown symbols, and then
     * hands the contracts to unregisterQuotesNow instead of registering them.
     */
    public void loadQuotesNow(ObjectListView colSym, BidAskMode buildAskMode) {
        ContractFactory cf = ContractFactory.getInstance();

        ObjectList listContracts = new ObjectList(colSym.size());
        for (int i = 0; i < colSym.size(); i++) {
            String sym = (String) colSym.get(i);

            if (sym == null) {
                continue;
            }

            Contract contract = cf.findContract(sym);
            if (contract != null) {
                listContracts.add(contract);
            }
        }

        unregisterQuotesNow(listContracts.getView(), buildAskMode);

        listContracts.release();
    }

    /**
     * One-line alias of fetchQuotesNow; several public aliases further down route through here.
     */
    public ObjectListView fetchQuotes(ObjectListView contracts, BidAskMode bidAskMode) {
        return fetchQuotesNow(contracts, bidAskMode);
    }

	/**
	 * Every sub-API filter sees the full input list, and each non-empty share is registered with
	 * its sub-API in a fixed order. The quotes returned for each share are appended group by
	 * group. The output follows that group order, not input order: [StockInstrument B, ComContract
	 * A] comes back as [quote A, quote B] when both yield quotes.
	 */
	public ObjectListView fetchQuotesNow(ObjectListView contracts, BidAskMode bidAskMode) {
        // Sized to the input count. Entries with no contract or no quote are skipped, so the
        // result may be shorter.
        ObjectList colQuotes = new ObjectList(contracts.size());

        // The catch below wraps all groups. A failure in one group skips every later group and the
        // listeners, yet the quotes collected so far are still returned.
        try {
            // All filtered shares are computed before any registration starts, so each sub-API
            // sees the input as it was passed in.
            ObjectList listComContracts = this.contracts.filterCommodityContracts(contracts);
            ObjectList listFutureContracts = this.futures.extractContracts(contracts);
            ObjectList listBonds = this.bonds.extractContracts(contracts);
            ObjectList listOptionContracts = this.options.filterContracts(contracts);
            ObjectList listSessionContracts = this.deposits.filterContracts(contracts);
            ObjectList listPmContracts = this.swaps.filterContracts(contracts);
            ObjectList listSpreads = this.indices.filterSpreads(contracts);
            ObjectList listSyntCnt = this.commodities.filterContracts(contracts);
            ObjectList listErisContracts = this.stocks.filterContracts(contracts);
            ObjectList listEtfContracts = this.etfs.filterContracts(contracts);
            ObjectList listFundContracts = this.funds.filterContracts(contracts);
            ObjectList listCfdContracts = this.rates.filterContracts(contracts);
            ObjectList listFxContracts = this.fxRates.filterContracts(contracts);
            ObjectList listParYieldContracts = this.parYields.filterContracts(contracts);
            ObjectList listPmCnt = this.xlQuotes.filterContracts(contracts);

            // A null or empty share skips its sub-API entirely. That sub-API's register method is
            // then not called for this batch.
            if(listComContracts != null && listComContracts.size()>0){
                // The sub-API returns a temporary keyed container. Its keys are walked in the
                // container's own order, and each contract's quote object is taken from it.
                QuoteCache qc = this.contracts.registerContracts(listComContracts.getView(), bidAskMode);
                if(qc != null){
                    CommodityList coll = qc.getState();
                    for(int i=0;i<coll.size();i++){
                        ComContract cnt = coll.getCommodity(i);
                        // Null keys and keys without a quote are skipped rather than added as null
                        // entries, so every element of the result is a real quote object.
                        if(cnt == null){
                            continue;
                        }
                        OptionQuotes oq = qc.getQuote(cnt);
                        if(oq == null){
                            continue;
                        }
                        colQuotes.add(oq);
                    }
                    // The container is released after its quotes are copied out, so the quote
                    // objects themselves must stay valid beyond it.
                    qc.release();
                }
                // Released only inside the non-empty branch, after the sub-API has finished with
                // the share's view.
                listComContracts.release();
            }

            if(listFutureContracts != null && listFutureContracts.size()>0){
                KeyedEntryMap qm = this.futures.registerContracts(listFutureContracts.getView(),bidAskMode);
                if(qm != null){
                    KeyList3 coll = qm.getKeys();
                    for(int i=0;i<coll.size();i++){
                        StockInstrument cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        ExtendedEntry qbl = qm.getEntry(cnt);
                        if(qbl == null){
                            continue;
                        }
                        colQuotes.add(qbl);
                    }
                    qm.release();
                }
                listFutureContracts.release();
            }

            if(listBonds != null && listBonds.size()>0){
                QuoteMap qm = this.bonds.registerContracts(listBonds.getView(), bidAskMode);
                if(qm != null){
                    ContractList3 coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        FormulaInstrument cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        MathSpreadQuote qmb = qm.get(cnt);
                        if(qmb == null){
                            continue;
                        }
                        colQuotes.add(qmb);
                    }
                    qm.release();
                }
                listBonds.release();
            }

            if(listOptionContracts != null && listOptionContracts.size()>0){
                FormulaTable row = this.options.registerQuotes(listOptionContracts.getView(),bidAskMode);
                if(row != null){
                    FormulaKeyList coll = row.getKeys();
                    for(int i=0;i<coll.size();i++){
                        Strategy cnt = coll.getAt(i);
                        if(cnt == null){
                            continue;
                        }
                        FormulaRow rb = row.get(cnt);
                        if(rb == null){
                            continue;
                        }
                        colQuotes.add(rb);
                    }
                    row.release();
                }
                listOptionContracts.release();
            }

            if (listSessionContracts != null && listSessionContracts.size() > 0) {
                QuoteBook dqv = this.deposits.registerContracts(listSessionContracts.getView(), bidAskMode);
                if(dqv != null){
                    ContractList4 coll = dqv.getContractList();
                    for(int i=0;i<coll.size();i++){
                        TypedContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        PriceQuote pb = dqv.getQuote(cnt);
                        if(pb == null){
                            continue;
                        }
                        colQuotes.add(pb);
                    }
                    dqv.release();
                }
                listSessionContracts.release();
            }

            if (listPmContracts != null && listPmContracts.size() > 0) {
                QuoteMap2 vm = this.swaps.registerContracts(listPmContracts.getView(),bidAskMode);
                if(vm != null){
                    ContractList5 coll = vm.keys();
                    for(int i=0;i<coll.size();i++){
                        SessionContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        PriceQuoteModel pqm = vm.getQuote(cnt);
                        if(pqm == null){
                            continue;
                        }
                        colQuotes.add(pqm);
                    }
                    vm.release();
                }
                listPmContracts.release();
            }

            if(listSpreads != null && listSpreads.size()>0){
                SynthQuoteMap qm = this.indices.register(listSpreads.getView(), bidAskMode);
                if(qm != null){
                    SynthContractList coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        SyntheticContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        SynthSpreadQuote ssb = qm.getQuote(cnt);
                        if(ssb == null){
                            continue;
                        }
                        colQuotes.add(ssb);
                    }
                    qm.release();
                }
                listSpreads.release();
            }

            if(listSyntCnt != null && listSyntCnt.size()>0){
                SynthYieldQuoteMap qm = this.commodities.registerContracts(listSyntCnt.getView(), bidAskMode);
                if(qm != null){
                    SynthYieldContractList coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        GoContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        SynthYieldQuote sqs = qm.getQuote(cnt);
                        if(sqs == null){
                            continue;
                        }
                        colQuotes.add(sqs);
                    }
                    qm.release();
                }
                listSyntCnt.release();
            }

            if (listErisContracts != null && listErisContracts.size() > 0) {
				ContractQuoteMap mcq = this.stocks.registerContracts(listErisContracts.getView(), bidAskMode);
				if(mcq != null){
					ContractList2 coll = mcq.getContractList();
					for(int i=0;i<coll.size();i++){
						ErisGuiContract cnt = coll.getContract(i);
						if(cnt == null){
							continue;
						}
						QuoteTagHandler qh = mcq.getQuote(cnt);
						if(qh == null){
							continue;
						}
						colQuotes.add(qh);
					}
					mcq.release();
				}
				listErisContracts.release();
			}

			if(listEtfContracts != null && listEtfContracts.size()>0){
				OrderedMap om = this.etfs.registerContracts(listEtfContracts.getView(),bidAskMode);
				if(om != null){
					KeyList coll = om.getKeys();
					for(int i=0;i<coll.size();i++){
						WrappedContract cnt = coll.getKey(i);
						if(cnt == null){
							continue;
						}
						OptionSource eqb = om.get(cnt);
						if(eqb == null){
							continue;
						}
						colQuotes.add(eqb);
					}
					om.release();
				}
				listEtfContracts.release();
			}

            if(listFundContracts != null && listFundContracts.size()>0){
				SeriesMap sm = this.funds.register(listFundContracts.getView(), bidAskMode);
				if(sm != null){
					KeyList2 coll = sm.getKeys();
					for(int i=0;i<coll.size();i++){
						FxContract cnt = coll.getItem(i);
						if(cnt == null){
							continue;
						}
						HistorySeries hs = sm.get(cnt);
						if(hs == null){
							continue;
						}
						colQuotes.add(hs);
					}
					sm.release();
				}
                listFundContracts.release();
			}

            if(listCfdContracts != null && listCfdContracts.size()>0){
				QuoteTable qt = this.rates.registerContracts(listCfdContracts.getView(), bidAskMode);
				if(qt != null){
					ContractList coll = qt.keys();
					for(int i=0;i<coll.size();i++){
						CfdContract cnt = coll.get(i);
						if(cnt == null){
							continue;
						}
						CopyableSource hc = qt.get(cnt);
						if(hc == null){
							continue;
						}
						colQuotes.add(hc);
					}
					qt.release();
				}
                listCfdContracts.release();
			}

            if(listFxContracts != null && listFxContracts.size()>0){
				QuoteCollection qc = this.fxRates.registerContracts(listFxContracts.getView(), bidAskMode);
				if(qc != null){
					QuoteKeyList coll = qc.getQuoteKeys();
					for(int i=0;i<coll.size();i++){
						// The key is cast to Instrument2. A key of another type would throw
						// ClassCastException, ending this group and every later one through the
						// catch-all.
						Instrument2 cnt = (Instrument2) coll.getKey(i);
						if(cnt == null){
							continue;
						}
						ChartStudyBase qb = qc.getQuote(cnt);
						if(qb == null){
							continue;
						}
						colQuotes.add(qb);
					}
					qc.release();
				}
                listFxContracts.release();
			}

            if(listParYieldContracts != null && listParYieldContracts.size()>0){
                ParYieldQuoteMap qm = this.parYields.register(listParYieldContracts.getView(), bidAskMode);
                if(qm != null){
                    ParYieldContractList coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        ParYield cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        ParYieldQuote ssb = qm.get(cnt);
                        if(ssb == null){
                            continue;
                        }
                        colQuotes.add(ssb);
                    }
                    qm.release();
                }
                listParYieldContracts.release();
            }

            if(listPmCnt != null && listPmCnt.size()>0){
                QuoteRegistry2 qs = this.xlQuotes.registerQuotes(listPmCnt.getView(), bidAskMode);
                if(qs != null){
                    ContractList8 coll = qs.getContracts();
                    for(int i=0;i<coll.size();i++){
                        CVS.contract2.Contract cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        Quote q = qs.getQuote(cnt);
                        if(q == null){
                            continue;
                        }
                        colQuotes.add(q);
                    }
                    qs.release();
                }
                listPmCnt.release();
            }

			// Listeners run only after all per-kind groups succeed. They receive the caller's
			// whole list, not a filtered share.
			for (int i = 0; i < executorPool.size(); i++) {
				RegistrationListener rl = (RegistrationListener) executorPool.get(i);
				rl.register(contracts,bidAskMode);
			}
        } catch (Throwable e) {
            // The error is reported, not rethrown, so callers always get a list back, possibly
            // empty or partial.
            ErrorReporter.report(e, getClass(), "register contracts");
        }

		// The caller gets the view; the backing list is not released here.
		return colQuotes.getView();
	}

	/**
	 * One-line alias of unregisterQuotesNow; loadQuoteNow, loadQuotesNow and unsubscribe all end
	 * up here.
	 */
	public void unregisterQuotes(ObjectListView contracts, BidAskMode bidAskMode) {
		unregisterQuotesNow(contracts, bidAskMode);
	}

	/**
	 * Mirrors fetchQuotesNow: each sub-API filters the full list, each non-empty share is
	 * unregistered with its own sub-API in the same order, and listeners are told last with the
	 * whole list. Nothing is returned, and a failure is reported and stops the remaining groups.
	 */
	public void unregisterQuotesNow(ObjectListView contracts, BidAskMode bidAskMode) {
		try {
			ObjectList listComContracts = this.contracts.filterCommodityContracts(contracts);
			ObjectList listFutureContracts = this.futures.extractContracts(contracts);
			ObjectList listBonds = this.bonds.extractContracts(contracts);
			ObjectList listOptionContracts = this.options.filterContracts(contracts);
            ObjectList listSessionContracts = this.deposits.filterContracts(contracts);
            ObjectList listPmContracts = this.swaps.filterContracts(contracts);
            ObjectList listSpreads = this.indices.filterSpreads(contracts);
            ObjectList listSyntCnt = this.commodities.filterContracts(contracts);
			ObjectList listErisContracts = this.stocks.filterContracts(contracts);

            ObjectList listEtfContracts = this.etfs.filterContracts(contracts);
			ObjectList listFundContracts = this.funds.filterContracts(contracts);
			ObjectList listCfdContracts = this.rates.filterContracts(contracts);
			ObjectList listFxContracts = this.fxRates.filterContracts(contracts);
            ObjectList listParYieldContracts = this.parYields.filterContracts(contracts);
            ObjectList listPmCnt = this.xlQuotes.filterContracts(contracts);

			// Empty or null shares are skipped, so a sub-API is asked to unregister only contracts
			// its own filter selected.
			if (listComContracts != null && listComContracts.size() > 0) {
				this.contracts.unregisterContracts(listComContracts.getView(), bidAskMode);
                listComContracts.release();
			}

            if (listFutureContracts != null && listFutureContracts.size() > 0) {
                this.futures.unregisterContracts(listFutureContracts.getView(), bidAskMode);
                listFutureContracts.release();
            }

            if (listBonds != null && listBonds.size() > 0) {
                this.bonds.unregisterContracts(listBonds.getView(), bidAskMode);
                listBonds.release();
            }

			if (listOptionContracts != null && listOptionContracts.size() > 0) {
				this.options.unregisterContracts(listOptionContracts.getView(), bidAskMode);
                listOptionContracts.release();
			}

            if (listSessionContracts != null && listSessionContracts.size() > 0) {
                this.deposits.unregisterContracts(listSessionContracts.getView(), bidAskMode);
                listSessionContracts.release();
            }

            if (listPmContracts != null && listPmContracts.size() > 0) {
                this.swaps.unregisterContracts(listPmContracts.getView(), bidAskMode);
                listPmContracts.release();
            }

            if (listSpreads != null && listSpreads.size() > 0) {
                this.indices.unregister(listSpreads.getView(), bidAskMode);
                listSpreads.release();
            }

            if (listSyntCnt != null && listSyntCnt.size() > 0) {
                this.commodities.unregisterContracts(listSyntCnt.getView(), bidAskMode);
                listSyntCnt.release();
            }

			if (listErisContracts != null && listErisContracts.size() > 0) {
				this.stocks.unregisterContracts(listErisContracts.getView(), bidAskMode);
                listErisContracts.release();
			}

			if (listEtfContracts != null && listEtfContracts.size() > 0) {
				this.etfs.unregisterContracts(listEtfContracts.getView(), bidAskMode);
                listEtfContracts.release();
			}

            if (listFundContracts != null && listFundContracts.size() > 0) {
                this.funds.unregister(listFundContracts.getView(), bidAskMode);
                listFundContracts.release();
            }

            if (listCfdContracts != null && listCfdContracts.size() > 0) {
                this.rates.unregisterContracts(listCfdContracts.getView(), bidAskMode);
                listCfdContracts.release();
            }

            if (listFxContracts != null && listFxContracts.size() > 0) {
                this.fxRates.unregisterContracts(listFxContracts.getView(), bidAskMode);
                listFxContracts.release();
            }

            if (listParYieldContracts != null && listParYieldContracts.size() > 0) {
                this.parYields.unregister(listParYieldContracts.getView(), bidAskMode);
                listParYieldContracts.release();
            }

            if (listPmCnt != null && listPmCnt.size() > 0) {
                this.xlQuotes.unregisterQuotes(listPmCnt.getView(), bidAskMode);
                listPmCnt.release();
            }

			// Listeners receive the original unfiltered list, as in fetchQuotesNow.
			for (int i = 0; i < executorPool.size(); i++) {
				RegistrationListener rl = (RegistrationListener) executorPool.get(i);
				rl.unregister(contracts,bidAskMode);
			}
		} catch (Throwable ex) {
			// Reported and swallowed, so callers cannot tell whether every group was unregistered.
			ErrorReporter.report(ex, getClass(), "unregister contracts");
		}
	}

    /**
     * Wraps each given sub-API in a ClearTask and runs the whole batch through one TaskRunner. A
     * task that fails to build is reported and left out, while the others still run.
     */
    private void clearAll(EventSourceBase[] apis) {

        TaskRunner createTaskRunner = new TaskRunner();

        for (int i = 0; i < apis.length; i++) {
            try {
                //create clear task for this api
                ClearTask rt = new ClearTask(this, apis[i]);

                //add task to executor
                createTaskRunner.addTask(rt);
            } catch (Throwable ex) {
                // Reported per sub-API, so one failing task construction does not stop the loop
                // from adding the rest.
                ErrorReporter.report(ex, getClass(), "populate executor with the clearing tasks");
            }
        }

        //run the created tasks
        createTaskRunner.runConcurrently();
        //clean up task runner
        createTaskRunner.release();

    }

    /**
     * Clears the sub-APIs in two concurrent batches. The second batch, with contracts, options,
     * futures and the rest, is submitted only after the first clearAll call returns. This is the
     * reverse of the order used by applySettings and applyProperties, where that group goes first.
     */
    @Override
    protected void doStart() {
        long start = System.currentTimeMillis();

        try {

            // The first batch holds quoteCache, deposits, bonds, swaps, indices, commodities and
            // history.
            clearAll(new EventSourceBase[]{ quoteCache, deposits, bonds, swaps, indices,
                commodities, history });

            clearAll(new EventSourceBase[]{ contracts, options, futures, stocks, etfs, funds,
            rates, fxRates, parYields, xlQuotes});

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "clear quotes api");
        }


        // Logs the elapsed milliseconds. It also runs after a reported failure, because the catch
        // does not return.
        ConsoleLogger.println("Quotes API - clear took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Clears offline descriptors on eight sub-APIs only. Bonds, deposits, swaps, indices,
     * commodities, parYields, xlQuotes, quoteCache and history are left untouched.
     */
    void reset() {
        // clear the offline descriptors of each api
        contracts.clearOfflineDescriptors();
        etfs.clearOfflineDescriptors();
        funds.clearOfflineDescriptors();
        rates.clearOfflineDescriptors();
        fxRates.clearOfflineDescriptors();
        stocks.clearOfflineDescriptors();
        futures.clearOfflineDescriptors();
        options.clearOfflineDescriptors();
    }

    /**
     * Same pattern as clearAll, with InitTask. Every given sub-API gets its own task in one
     * concurrent batch.
     */
    private void initAll(EventSourceBase[] apis) {

        TaskRunner initTaskRunner = new TaskRunner();

        for (int i = 0; i < apis.length; i++) {
            try {
                //create init task for this api
                InitTask rt = new InitTask(this, apis[i]);

                //add task to executor
                initTaskRunner.addTask(rt);
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "populate executor with the initing tasks");
            }
        }

        //run the created tasks
        initTaskRunner.runConcurrently();

        //clean up task runner
        initTaskRunner.release();
    }

    /**
     * Opens the sub-APIs in one concurrent batch of all seventeen.
     */
    @Override
    protected void doOpen() {
        long start = System.currentTimeMillis();

        try {
            // Loads and applies the data source settings first, so each sub-API that receives them
            // already holds them before its InitTask runs.
            loadDataSource();

            initAll(new EventSourceBase[]{ contracts, options, futures, quoteCache, deposits, bonds,
            swaps, indices, commodities, history, stocks, etfs, funds, rates, fxRates, parYields, xlQuotes});

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "init quotes api");
        }

        // Logged even after a reported failure.
        ConsoleLogger.println("Quotes API - init took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Same pattern as clearAll, with SkipTask.
     */
    private void skipAll(EventSourceBase[] apis) {

        TaskRunner skipTaskRunner = new TaskRunner();

        for (int i = 0; i < apis.length; i++) {
            try {
                SkipTask rt = new SkipTask(this, apis[i]);

                //add task to executor
                skipTaskRunner.addTask(rt);
            } catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "populate executor with the skiping tasks");
            }
        }

        //run the created tasks
        skipTaskRunner.runConcurrently();

        //clean up task runner
        skipTaskRunner.release();
    }

    /**
     * Skips nine sub-APIs only: contracts, options, futures, stocks, etfs, funds, rates, fxRates
     * and xlQuotes. ParYields and the quoteCache group are not part of this batch.
     */
    @Override
    protected void doStop() {
        long start = System.currentTimeMillis();
        try {

            skipAll(new EventSourceBase[]{ contracts, options, futures, stocks, etfs, funds,
            rates, fxRates, xlQuotes});

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "clear quotes api");
        }

        ConsoleLogger.println("Quotes API - skip took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Same pattern as clearAll, with ReloadTask carrying the flag. Unlike the other batches,
     * runConcurrently also gets a ReadyCheck built from this object and the same flag.
     */
    private void reloadAll(EventSourceBase[] apis, TimedFlag timed) {

        TaskRunner reloadTaskRunner = new TaskRunner();

        for (int i = 0; i < apis.length; i++) {
            try {
                //create reload task for this api
                ReloadTask rt = new ReloadTask(this, apis[i], timed);

                //add task to executor
                reloadTaskRunner.addTask(rt);
            } catch (Throwable ex) {
                // A failed task construction is reported, and that sub-API is left out of this
                // reload batch.
                ErrorReporter.report(ex, getClass(), "populate executor with the reloading tasks");
            }
        }

        //run the created tasks
        reloadTaskRunner.runConcurrently(new ReadyCheck( this, timed));

        reloadTaskRunner.release();
    }

    /**
     * Reloads in two concurrent batches, the contracts group and then the quoteCache group. The
     * flag is checked before each batch, so an enabled flag stops the work.
     */
    @Override
    protected void applySettings(TimedFlag timed) {
        long start = System.currentTimeMillis();
        try {

            // An enabled flag returns at once. The elapsed-time log at the end is then skipped
            // too, because the return leaves the method.
            if (timed != null && timed.isEnabled()) {
                return;
            }

            // contracts goes first
            reloadAll(new EventSourceBase[]{ contracts, options, futures, stocks, etfs, funds, rates,
            fxRates, parYields, xlQuotes}, timed);

            // Checked again between the batches, so a flag that becomes enabled during the first
            // reload stops the second one.
            if (timed != null && timed.isEnabled()) {
                return;
            }

            reloadAll(new EventSourceBase[]{ quoteCache, deposits, bonds, swaps, indices, commodities,
            history}, timed);

        } catch (Throwable ex) {
            // A failure in either batch is reported; the log line below still runs.
            ErrorReporter.report(ex, getClass(), "reload quotes api");
        }
        ConsoleLogger.println("Quotes API - reload took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Resynchronizes the sub-APIs through one SyncTracker in the same two groups as applySettings.
     * A satisfied check, before or between the groups, stops further work and skips the log line.
     */
    @Override
    protected void applyProperties(Completable check) {
        long start = System.currentTimeMillis();
        try {
            if (check != null && check.isSatisfied()) {
                return;
            }

            // One tracker serves both groups, so its state carries from the first synchronize call
            // into the second.
            SyncTracker sync = new SyncTracker();

            sync.begin(); // open
            try {

            // contracts goes first
            sync.synchronize(new EventSourceBase[]{ contracts, options, futures, stocks, etfs, funds, rates,
            fxRates, parYields, xlQuotes});

            // A return here still runs the finally block, so the tracker is reset and released on
            // early exit too.
            if (check != null && check.isSatisfied()) {
                return;
            }

            sync.synchronize(new EventSourceBase[]{ quoteCache, deposits, bonds, swaps, indices, commodities,
            history});

            } finally {
                // Reset comes before release, so the tracker is cleared of its state before it is
                // let go.
                sync.reset();
                sync.release();
            }

        } catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "reload quotes api");
        }
        // Not reached after either early return, only after a full run or a reported failure.
        ConsoleLogger.println("Quotes API - reload took " + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Reloads every sub-API, as the server API does after a login (the MDP wizard calls it once a
     * provider is logged in).
     */
    public void reload() {
        // The LoadState is passed to applySettings as its TimedFlag. If it reports itself enabled,
        // applySettings returns without reloading anything.
        LoadState state = new LoadState(ServerAPI.getInstance());
        // beginLoad comes before applySettings and update after it, so the state brackets the
        // whole reload.
        state.beginLoad();
        applySettings(state);
        state.update();
    }

    /**
     * Synchronizes every sub-API again (the MDP wizard calls it once a provider is removed).
     */
    public void refresh() {
        // A null check means neither early-exit test in applyProperties fires, so both groups are
        // always synchronized.
        applyProperties(null);
    }

    /**
     * Only contracts and options receive the status change.
     */
    void handleUpdate(ConnectionStatus2 ccs) {
        contracts.reloadFromExternal(ccs);
        options.reloadFromExternal(ccs);
    }

    /**
     * Asks the same eight predicates that routeEntry uses, in a different order. Because it only
     * ORs them, the order changes nothing here. It has no null guard, so a null child reaches each
     * predicate as it stands.
     */
    boolean ownsEntry(XmlNode child) {
        return fxRates.isInsUpdate(child) ||
                options.offerEvent(child) ||
                contracts.acceptsXmlUpdate(child) ||
                futures.isHandled(child) ||
                stocks.acceptsUpdate(child) ||
                etfs.isSubscribed(child) ||
                funds.isFxUpdate(child) ||
                rates.isCfdUpdate(child);
    }

    /**
     * Package-level entry point; the routing lives in routeEntry.
     */
    void dispatchEntry(XmlNode child) {
        routeEntry(child);
    }

    /**
     * Routes one entry to the first sub-API, in this fixed order, whose predicate accepts it. Only
     * that sub-API sees the entry. An entry accepted by both funds and rates goes only to funds.
     */
    private void routeEntry(XmlNode entry) {
        // An entry with no code is dropped before any sub-API predicate is called.
        if(entry == null || entry.getCode() == null){
            return;
        }

        // An entry that matches no predicate falls through every branch and is ignored.
        if ( fxRates.isInsUpdate(entry) ) {
            fxRates.onUpdate( entry );
        } else if ( options.offerEvent(entry) ) {
            options.forwardEvent( entry );
        } else if ( etfs.isSubscribed(entry) ) {
            etfs.subscribe(entry);
        } else if ( funds.isFxUpdate(entry) ) {
            funds.onUpdate( entry );
        } else if ( rates.isCfdUpdate(entry) ) {
            rates.onUpdateReceived( entry );
        } else if ( futures.isHandled(entry) ) {
            futures.onUpdate(entry);
        } else if ( stocks.acceptsUpdate(entry) ) {
			stocks.routeUpdate( entry);
        } else if ( contracts.acceptsXmlUpdate(entry) ){
            contracts.onXmlUpdate( entry );
        }

    }

    /**
     * Prints the state of fifteen sub-APIs; quoteCache and history are not included.
     */
    public void logContracts() {
        ConsoleLogger.println( "The current monitorized contracts.");
        contracts.printStatus();
        bonds.dumpSpreads();
        futures.printState();
        options.dumpQuotes();
        deposits.dumpState();
        swaps.dumpQuotes();
        indices.logQuotes();
        commodities.logQuotes();
        stocks.dumpQuotes();
        etfs.dumpState();
        funds.printStatus();
        rates.printStatus();
        fxRates.printStatus();
        parYields.printStatus();
        xlQuotes.printStatus();
    }

    /**
     * Touches only the futures field's sub-API.
     */
    protected void resetFutures() {
        futures.disconnectDom();
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void noop(){

    }

    /**
     * Returns false unconditionally, whatever state the sub-APIs are in.
     */
    public boolean isLive() {
        return false;
    }

	/**
	 * One-line alias of snapshotQuotesNow.
	 */
	public ObjectListView snapshotQuotes(ObjectListView contracts, BidAskMode bidAskMode) {
		return snapshotQuotesNow(contracts, bidAskMode);
	}

	/**
	 * Same filter-then-dispatch shape as fetchQuotesNow, but it calls each sub-API's snapshot
	 * method instead of its register method. Listeners in executorPool are not notified. Output is
	 * grouped in the same sub-API order, and entries without a contract or quote are skipped.
	 */
	public ObjectListView snapshotQuotesNow(ObjectListView contracts, BidAskMode bidAskMode) {
        ObjectList colQuotes = new ObjectList(contracts.size());

		try {
			// Each filter again sees the full input list, so which sub-API handles a contract is
			// decided just as in fetchQuotesNow.
			ObjectList listComContracts = this.contracts.filterCommodityContracts(contracts);
			ObjectList listFutureContracts = this.futures.extractContracts(contracts);
            ObjectList listBonds = this.bonds.extractContracts(contracts);
			ObjectList listOptionContracts = this.options.filterContracts(contracts);
            ObjectList listSessionContracts = this.deposits.filterContracts(contracts);
            ObjectList listPmContracts = this.swaps.filterContracts(contracts);
            ObjectList listSpreads = this.indices.filterSpreads(contracts);
            ObjectList listSyntCnt = this.commodities.filterContracts(contracts);
			ObjectList listErisContracts = this.stocks.filterContracts(contracts);

            ObjectList listEtfContracts = this.etfs.filterContracts(contracts);
			ObjectList listFundContracts = this.funds.filterContracts(contracts);
			ObjectList listCfdContracts = this.rates.filterContracts(contracts);
			ObjectList listFxContracts = this.fxRates.filterContracts(contracts);
            ObjectList listParYieldContracts = this.parYields.filterContracts(contracts);
            ObjectList listPmCnt = this.xlQuotes.filterContracts(contracts);

			// An empty or null share skips that sub-API's snapshot call. The container it returns
			// is walked key by key and then released.
			if ( listComContracts != null && listComContracts.size() > 0 ) {
				QuoteCache qc = this.contracts.snapshotQuotes(listComContracts.getView(), bidAskMode);
                if ( qc != null ) {
                    CommodityList coll = qc.getState();
                    for(int i=0;i<coll.size();i++){
                        ComContract cnt = coll.getCommodity(i);
                        if(cnt == null){
                            continue;
                        }
                        OptionQuotes oq = qc.getQuote(cnt);
                        if(oq == null){
                            continue;
                        }
                        colQuotes.add(oq);
                    }
                    qc.release();
                }
				listComContracts.release();
			}

            if ( listFutureContracts != null && listFutureContracts.size() > 0 ) {
				KeyedEntryMap qm = this.futures.snapshotContracts(listFutureContracts.getView(), bidAskMode);
                if ( qm != null ) {
                    KeyList3 coll = qm.getKeys();
                    for(int i=0;i<coll.size();i++){
                        StockInstrument cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        ExtendedEntry qbl = qm.getEntry(cnt);
                        if(qbl == null){
                            continue;
                        }
                        colQuotes.add(qbl);
                    }
                    qm.release();
                }
				listFutureContracts.release();
			}

            if ( listBonds != null && listBonds.size() > 0 ) {
                QuoteMap qm = this.bonds.snapshotContracts(listBonds.getView(), bidAskMode);
                if ( qm != null ) {
                    ContractList3 coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        FormulaInstrument cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        MathSpreadQuote qmb = qm.get(cnt);
                        if(qmb == null){
                            continue;
                        }
                        colQuotes.add(qmb);
                    }
                    qm.release();
                }
                listBonds.release();
            }

			if ( listOptionContracts != null && listOptionContracts.size() > 0 ) {
				FormulaTable row = this.options.snapshotQuotes(listOptionContracts.getView(), bidAskMode);
                if ( row != null ) {
                    FormulaKeyList coll = row.getKeys();
                    for(int i=0;i<coll.size();i++){
                        Strategy cnt = coll.getAt(i);
                        if(cnt == null){
                            continue;
                        }
                        FormulaRow rb = row.get(cnt);
                        if(rb == null){
                            continue;
                        }
                        colQuotes.add(rb);
                    }
                    row.release();
                }
				listOptionContracts.release();
			}

            if ( listSessionContracts != null && listSessionContracts.size() > 0 ) {
                QuoteBook dqv = this.deposits.snapshotContracts(listSessionContracts.getView(), bidAskMode);
                if ( dqv != null ) {
                    ContractList4 coll = dqv.getContractList();
                    for(int i=0;i<coll.size();i++){
                        TypedContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        PriceQuote pb = dqv.getQuote(cnt);
                        if(pb == null){
                            continue;
                        }
                        colQuotes.add(pb);
                    }
                    dqv.release();
                }
                listSessionContracts.release();
            }

            if ( listPmContracts != null && listPmContracts.size() > 0 ) {
                QuoteMap2 vm = this.swaps.snapshotContracts(listPmContracts.getView(), bidAskMode);
                if ( vm != null ) {
                    ContractList5 coll = vm.keys();
                    for(int i=0;i<coll.size();i++){
                        SessionContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        PriceQuoteModel pqm = vm.getQuote(cnt);
                        if(pqm == null){
                            continue;
                        }
                        colQuotes.add(pqm);
                    }
                    vm.release();
                }
                listPmContracts.release();
            }

            if ( listSpreads != null && listSpreads.size() > 0 ) {
                SynthQuoteMap qm = this.indices.snapshot(listSpreads.getView(), bidAskMode);
                if ( qm != null ) {
                    SynthContractList coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        SyntheticContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        SynthSpreadQuote ssb = qm.getQuote(cnt);
                        if(ssb == null){
                            continue;
                        }
                        colQuotes.add(ssb);
                    }
                    qm.release();
                }
                listSpreads.release();
            }

            if ( listSyntCnt != null && listSyntCnt.size() > 0 ) {
                SynthYieldQuoteMap qm = this.commodities.snapshotContracts(listSyntCnt.getView(), bidAskMode);
                if ( qm != null ) {
                    SynthYieldContractList coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        GoContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        SynthYieldQuote sqs = qm.getQuote(cnt);
                        if(sqs == null){
                            continue;
                        }
                        colQuotes.add(sqs);
                    }
                    qm.release();
                }
                listSyntCnt.release();
            }

            if ( listErisContracts != null && listErisContracts.size() > 0 ) {
				ContractQuoteMap mcq = stocks.snapshotContracts( listErisContracts.getView(), bidAskMode);
                if ( mcq != null ) {
                    ContractList2 coll = mcq.getContractList();
                    for(int i=0;i<coll.size();i++){
                        ErisGuiContract cnt = coll.getContract(i);
                        if(cnt == null){
                            continue;
                        }
                        QuoteTagHandler qh = mcq.getQuote(cnt);
                        if(qh == null){
                            continue;
                        }
                        colQuotes.add(qh);
                    }
                    mcq.release();
                }
				listErisContracts.release();

			}

            if ( listEtfContracts != null && listEtfContracts.size() > 0 ) {
                OrderedMap om = this.etfs.snapshotQuotes( listEtfContracts.getView(), bidAskMode);
                if ( om != null ) {
                    KeyList coll = om.getKeys();
                    for(int i=0;i<coll.size();i++){
                        WrappedContract cnt = coll.getKey(i);
                        if(cnt == null){
                            continue;
                        }
                        OptionSource eqb = om.get(cnt);
                        if(eqb == null){
                            continue;
                        }
                        colQuotes.add(eqb);
                    }
                    om.release();
                }
				listEtfContracts.release();
			}

            if ( listFundContracts != null && listFundContracts.size() > 0 ) {
                SeriesMap sm = funds.snapshot(listFundContracts.getView(), bidAskMode);
                if ( sm != null ) {
                    KeyList2 coll = sm.getKeys();
                    for(int i=0;i<coll.size();i++){
                        FxContract cnt = coll.getItem(i);
                        if(cnt == null){
                            continue;
                        }
                        HistorySeries hs = sm.get(cnt);
                        if(hs == null){
                            continue;
                        }
                        colQuotes.add(hs);
                    }
                    sm.release();
                }
                listFundContracts.release();
			}

            if ( listCfdContracts != null && listCfdContracts.size() > 0 ) {
                QuoteTable qt = rates.snapshotQuotes(listCfdContracts.getView(), bidAskMode);
                if ( qt != null ) {
                    ContractList coll = qt.keys();
                    for(int i=0;i<coll.size();i++){
                        CfdContract cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        CopyableSource hc = qt.get(cnt);
                        if(hc == null){
                            continue;
                        }
                        colQuotes.add(hc);
                    }
                    qt.release();
                }
                listCfdContracts.release();
			}
            if ( listFxContracts != null && listFxContracts.size() > 0 ) {
                QuoteCollection fx = fxRates.snapshotContracts(listFxContracts.getView(), bidAskMode);
                if ( fx != null ) {
                    QuoteKeyList coll = fx.getQuoteKeys();
                    for(int i=0;i<coll.size();i++){
                        Instrument2 cnt = (Instrument2) coll.getKey(i);
                        if(cnt == null){
                            continue;
                        }
                        ChartStudyBase qb = fx.getQuote(cnt);
                        if(qb == null){
                            continue;
                        }
                        colQuotes.add(qb);
                    }
                    fx.release();
                }
                listFxContracts.release();
			}

            if ( listParYieldContracts != null && listParYieldContracts.size() > 0 ) {
                ParYieldQuoteMap qm = this.parYields.snapshot(listParYieldContracts.getView(), bidAskMode);
                if ( qm != null ) {
                    ParYieldContractList coll = qm.getContracts();
                    for(int i=0;i<coll.size();i++){
                        ParYield cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        ParYieldQuote ssb = qm.get(cnt);
                        if(ssb == null){
                            continue;
                        }
                        colQuotes.add(ssb);
                    }
                    qm.release();
                }
                listParYieldContracts.release();
            }

            if ( listPmCnt != null && listPmCnt.size() > 0 ) {
                QuoteRegistry2 qs = this.xlQuotes.snapshotQuotes(listPmCnt.getView(), bidAskMode);
                if ( qs != null ) {
                    ContractList8 coll = qs.getContracts();
                    for(int i=0;i<coll.size();i++){
                        CVS.contract2.Contract cnt = coll.get(i);
                        if(cnt == null){
                            continue;
                        }
                        Quote q = qs.getQuote(cnt);
                        if(q == null){
                            continue;
                        }
                        colQuotes.add(q);
                    }
                    qs.release();
                }
                listPmCnt.release();
            }
		} catch (Throwable ex) {
			// Reported and swallowed. Quotes from groups that finished before the failure are
			// still returned.
			ErrorReporter.report(ex, getClass(), "snapshots");
		}
		// As in fetchQuotesNow, the caller receives the view, and the backing list is not released
		// here.
		return colQuotes.getView();
	}

    /**
     * One-line alias of snapshotQuoteNow.
     */
    public QuoteModel snapshotQuote(Contract contract, BidAskMode bidAskMode) {
        return snapshotQuoteNow(contract, bidAskMode);
    }

	/**
	 * The single-contract form of the snapshot path: null gives null, and otherwise the contract
	 * goes through snapshotQuotesNow as a one-element list.
	 */
	public QuoteModel snapshotQuoteNow(Contract contract, BidAskMode bidAskMode) {
        if(contract == null){
            return null;
        }
        ObjectList coll = new ObjectList(1);
        coll.add(contract);
        ObjectListView qs = snapshotQuotesNow(coll.getView(),bidAskMode);
        // If the contract was taken by more than one sub-API, the first quote in group order is
        // returned; with no quote, the result is null.
        QuoteModel out = qs.size()>0?(QuoteModel) qs.first():null;
        coll.release();
        return out;
	}

    public PricesApi getQuoteCacheApi(){
        return quoteCache;
    }

    public LessUpdatesQuotesAPI getHistory(){
        return this.history;
    }

    public DataSourceSettings getDataSource(){
        return this.dataSource;
    }

    /**
     * Clears the settings cache and re-applies the settings without saving them, unlike
     * setDataSource.
     */
    public void resetDataSource(){
        dataSource.clearCache();
        applyDataSource();
    }

    /**
     * Null is ignored. Settings equal to the current ones are neither copied nor saved, but they
     * are still applied. For example, passing a copy of the current settings only reruns
     * applyDataSource.
     */
    public void setDataSource(DataSourceSettings dataSource){
        if(dataSource == null){
            return;
        }
        // Copying into the existing instance keeps earlier getDataSource references in step, and
        // it means the caller's object is not retained.
        if(!this.dataSource.equals(dataSource)){
            this.dataSource.copyFrom(dataSource);
            saveDataSource();
        }
        // Runs whether or not anything changed, so every listed consumer is refreshed on each
        // call.
        applyDataSource();
    }

    /**
     * Reads the settings file with false as the second argument. When no node comes back, the
     * initializer defaults stay in place and are applied anyway.
     */
    private void loadDataSource(){
        XmlNode dataSource = ServerAPI.getInstance().readSetting("quotes_data_source.xml",false);
        if(dataSource != null){
            this.dataSource.loadFromXml(dataSource);
        }
        applyDataSource();
    }

    /**
     * Writes the settings under the same file name that loadDataSource reads. A null XML form
     * skips the save.
     */
    private void saveDataSource(){
        XmlNode data = dataSource.toXml();
        if(data != null){
            ServerAPI.getInstance().saveSetting("quotes_data_source.xml",data);
        }
    }

    /**
     * Pushes the one settings instance to its consumers in a fixed order. Routes are cleared
     * first, then the validator merges entitlements and the DOM handler gets the settings, then
     * seven sub-APIs, with the customer handler's cache merged last. Bonds, deposits, swaps,
     * indices, commodities, stocks, parYields, xlQuotes, quoteCache and history are not given the
     * settings here.
     */
    private void applyDataSource(){
        OrderRouter.clearRoutes();
        ContractValidator.getInstance().mergeEntitlements(dataSource);
        ServerAPI.getInstance().getDomHandler().setDataSource(dataSource);
        contracts.setDataSourceSettings(dataSource);
        options.setDataSourceSettings(dataSource);
        futures.setDataSourceSettings(dataSource);
        etfs.setDataSourceSettings(dataSource);
        funds.setDataSourceSettings(dataSource);
        rates.setDataSourceSettings(dataSource);
        fxRates.setDataSourceSettings(dataSource);
        ServerAPI.getInstance().getCustomerHandler().mergeCache(dataSource);
    }

    /**
     * Reloads perpetuals on three sub-APIs only: contracts, options and etfs.
     */
    void suspendAll() {
        contracts.reloadPerpetuals();
        options.reloadPerpetuals();
        etfs.reloadAllPerpetuals();
    }

    /**
     * Passes one snapshot to the same three sub-APIs that suspendAll touches.
     */
    void handleConfig(PerpetualsSnapshot config) {
        contracts.reloadPerpetualsFor(config);
        options.reloadPerpetualsFor(config);
        etfs.reloadPerpetuals(config);
    }

    /**
     * Calls a flush- or dump-style method on eight sub-APIs, one by one in this order, with no
     * exception handling. A throw from one skips the rest.
     */
    void stopAll(){
        contracts.dumpToFile();
        options.flush();
        futures.pauseProviders();
        stocks.loadUpdateBuffer();
        etfs.refresh();
        funds.dumpQueueToFile();
        rates.dumpQueueToFile();
        fxRates.dumpQueues();
    }

    /** The contract's quote, registered for the mode (as findQuote). */
    public QuoteModel lookupQuote(Contract contract, BidAskMode bidAskMode) {
        return findQuote(contract, bidAskMode);
    }

    /** The quote of the contract as its exchange lists it, registered for the mode (as findQuote). */
    public QuoteModel getExchangeQuote(Contract contract, BidAskMode bidAskMode) {
        return findQuote(contract, bidAskMode);
    }

    /** Registers the contracts and returns their quotes (as fetchQuotes). */
    public ObjectListView registerQuotes(ObjectListView contracts, BidAskMode bidAskMode) {
        return fetchQuotes(contracts, bidAskMode);
    }

    /** The quotes of the contracts, registered for the mode (as fetchQuotes). */
    public ObjectListView getQuotes(ObjectListView contracts, BidAskMode bidAskMode) {
        return fetchQuotes(contracts, bidAskMode);
    }

    /** The quotes of the contracts, such as the legs of a strategy (as fetchQuotes). */
    public ObjectListView getQuotesFor(ObjectListView contracts, BidAskMode bidAskMode) {
        return fetchQuotes(contracts, bidAskMode);
    }

    /** Drops the caller's interest in the quotes of the contracts (as unregisterQuotes). */
    public void unsubscribe(ObjectListView contracts, BidAskMode bidAskMode) {
        unregisterQuotes(contracts, bidAskMode);
    }

    // The quote store document (the tick size records). Nothing in this build sets it.
    private QuoteDocumentStore store;

    /**
     * Returns the field as it stands with no default, so callers get null while it is unassigned.
     */
    public QuoteDocumentStore getStore() {
        return store;
    }
}
