/*
 * Holds the stock-list sources and answers symbol searches, info lookups and name lookups across
 * them. The manager is built lazily through the static holder. Its constructor creates three
 * sources, each loading its list while it is constructed, and then starts a StockUpdater thread
 * that refreshes them in the background. Each static query walks the sources in list order and
 * returns the first source's answer, so an earlier source wins when two lists share a symbol.
 * close stops the updater and releases the sources once.
 */
package CVS.A.stock;

import CVS.quotes.FieldSetSource;
import CVS.quotes.MatchFilter;
import CVS.quotes.MatchPosition;
import CVS.quotes.MatchScope;
import CVS.quotes.NamedSource;
import CVS.util.ErrorReporter;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.contract.StockContractParser;
import CVS.contract.StockInstrument;

import java.util.Iterator;

public final class StockInfoManager {

    /**
     * Creates the single manager on the first getOrCreate and closes it through dispose.
     */
    private static StockInfoManagerHolder holder = new StockInfoManagerHolder();

	/**
	 * Package-visible because StockUpdater iterates it; the order set in the constructor is the
	 * lookup priority.
	 */
	ObjectList  sources = new ObjectList(2);

	private StockUpdater updater;

	private boolean closed;

	StockInfoManager() {
		super();
        sources.add(new NasdaqStockSource());
        sources.add(new OtherListedStockLoader());
        sources.add(new NasdaqStockLoader());
        // The updater starts only after all sources exist, so its first pass sees the full list.
        updater = new StockUpdater(this);
		updater.start();
	}
	
	final void close() {
		// The closed flag turns repeated close calls into no-ops.
		if (closed) return;
		updater.markFinished();
		StockListSource source;
		for (Iterator i = sources.iterator(); i.hasNext();) {
			source = (StockListSource) i.next();
			source.release();
		}
		sources.clear();
		sources.release();
		closed = true;
	}


	public static ObjectList searchStocks(MatchFilter filter) {
        ObjectList result = new ObjectList();
        // The filter text is converted from Yahoo form first; a null conversion gives an empty
        // list.
        String id = SymbolMapper.fromYahooSymbol(filter.getText());
        if (id == null) return result;
        for (StockListSource source: (Iterable<StockListSource>) ((StockInfoManager)holder.getOrCreate()).sources) {
            ObjectList found = searchStocksIn(id, filter, source.getStocks());
            if (found != null && found.size() > 0) {
                // Results are not combined: the first source with any match supplies the whole
                // answer.
                result = found;
                break;
            }
        }
		return result;
	}
	
	private static ObjectList searchStocksIn(String symbol, MatchFilter filter, SymbolBatch batch) {
		if (filter == null || symbol == null) return null;
		String symbolTemp = symbol.toLowerCase();
		ContractFactory cf = ContractFactory.getInstance();
		// isAlphed is true for empty search text; such a search takes the linear path, where every
		// record is accepted.
		boolean isAlphed = symbolTemp.isEmpty();
		MatchScope scope = filter.getScope();
		MatchPosition pos = filter.getPosition();
		ObjectList found = new ObjectList(1);
        try {
            // The binary search needs the batch sorted by id, which StockListSource does with
            // sortById, and needs that order to agree with the lowercase comparison used here.
            if (!isAlphed && scope == MatchScope.ID && pos == MatchPosition.START) {
                //use binary search
                int i = -1;
                if (batch.size() > 0) {
                    int start = 0, stop = batch.size() - 1, compare;
                    int middle = start;
                    while (start <= stop) {
                        middle = (start + stop) >> 1;
                        compare = batch.get(middle).getField(SymbolField.ID).toLowerCase().compareTo(symbolTemp);
                        if (compare == 0) {
                            i = middle;
                            break;
                        } else if (compare < 0) {
                            start = middle + 1;
                        } else {
                            stop = middle - 1;
                        }
                    }
                    // With no exact hit, start is the first position whose id sorts above the
                    // text. For ids ab, ac, b and text a, start ends at 0 and the scan takes ab
                    // and ac, then stops at b. start equal to the size means every id sorts below
                    // the text, so i stays -1 and nothing is returned.
                    if (i < 0) {
                        if (start != batch.size()) i = start;
                    }
                }
                // Scans forward from the first candidate and stops at the first id that does not
                // start with the text, so only one contiguous run is returned.
                for (int s = i; s >= 0 && s < batch.size(); s++) {
                    SymbolRecord symbolRecord = batch.get(s);
                    if (!symbolRecord.getField(SymbolField.ID).toLowerCase().startsWith(symbolTemp)) break;
                    String id = symbolRecord.getField(SymbolField.ID);
                    String name = symbolRecord.getField(SymbolField.NAME);
                    String sector = symbolRecord.getField(SymbolField.SECTOR);
                    // This path builds the instrument with StockContractParser, while the linear
                    // path looks it up through ContractFactory.findEquity.
                    StockInstrument stock = StockContractParser.parseGuiString(SymbolMapper.toYahooSymbol(id));
                    found.add(new SymbolEntry(stock, name, sector));
                }
            } else {
                for (int i = 0; i < batch.size(); i++) {
                    SymbolRecord symbolRecord = batch.get(i);
                    // Here ignore set to true means the record matched and will be added; under
                    // ALL the name check runs only when the id did not already match.
                    boolean ignore = isAlphed;
                    if (!ignore && (scope == MatchScope.ID || scope == MatchScope.ALL)) {
                        String value = symbolRecord.getField(SymbolField.ID).toLowerCase();
                        if (pos == MatchPosition.START) ignore = value.startsWith(symbolTemp);
                        else if (pos == MatchPosition.STOP) ignore = value.endsWith(symbolTemp);
                        else if (pos == MatchPosition.CONTENT) ignore = value.contains(symbolTemp);
                    }
                    if (!ignore && (scope == MatchScope.NAME || scope == MatchScope.ALL)) {
                        String value = symbolRecord.getField(SymbolField.NAME).toLowerCase();
                        if (pos == MatchPosition.START) ignore = value.startsWith(symbolTemp);
                        else if (pos == MatchPosition.STOP) ignore = value.endsWith(symbolTemp);
                        else if (pos == MatchPosition.CONTENT) ignore = value.contains(symbolTemp);
                    }
                    if (ignore) {
                        String id = symbolRecord.getField(SymbolField.ID);
                        String name = symbolRecord.getField(SymbolField.NAME);
                        String sector = symbolRecord.getField(SymbolField.SECTOR);
                        StockInstrument stock = cf.findEquity(SymbolMapper.toYahooSymbol(id));
                        found.add(new SymbolEntry(stock, name, sector));
                    }
                }
            }
        } catch (Throwable e) {
            // Any exception is reported, and the matches collected so far are returned.
            ErrorReporter.report(e, StockInfoManager.class, "EQT - search stocks");
        }

		return found;
	}

	/**
	 * Returns null, as getHistory does.
	 */
	public static FieldSetSource getQuote(StockInstrument instrument) {
		return null;
	}
	public static ObjectListView getHistory(StockInstrument instrument) {
		return null;
	}
	
	public static NamedSource getStockInfo(StockInstrument instrument) {
		NamedSource info = null;
        // Stops at the first source whose list holds the instrument's id.
        for (StockListSource source: (Iterable<StockListSource>) ((StockInfoManager)holder.getOrCreate()).sources) {
            info = findStockInfo(instrument, source.getStocks());
            if (info != null) break;
        }
		return info;
	}
	
	private static NamedSource findStockInfo(StockInstrument instrument, SymbolBatch batch) {
		if (batch == null || instrument == null) return null;
		NamedSource infoSource = null;
		try {
			// The instrument name is converted from Yahoo form and then compared exactly, case
			// included, with each record's id in a linear scan.
			String symbol = SymbolMapper.fromYahooSymbol(instrument.getName());
			if (symbol == null) return null;
			for (int i = 0; i < batch.size(); i++) {
				SymbolRecord symbolRecord = batch.get(i);
				if (symbol.equals(symbolRecord.getField(SymbolField.ID))) {
					String name = symbolRecord.getField(SymbolField.NAME);
                    String sector = symbolRecord.getField(SymbolField.SECTOR);
					infoSource = new SymbolEntry(instrument, name, sector);
					break;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, StockInfoManager.class, "Fetch info for "+instrument.getName());
		}
		return infoSource;
	}
	
	public static String getStockName(String symbol) {
		if (symbol == null) return null;
		String names = null;
        for (StockListSource source: (Iterable<StockListSource>) ((StockInfoManager)holder.getOrCreate()).sources) {
            names = findStockName(symbol, source.getStocks());
            if (names != null) break;
        }
		return names;
	}
	
	/**
	 * Unlike findStockInfo, the symbol is compared as given, with no Yahoo conversion, and the
	 * first matching record's name is returned.
	 */
	private static String findStockName(String symbol, SymbolBatch batch) {
		if (symbol == null || batch == null) return null;
		String name = null;
		try {
			for (int i = 0; i < batch.size(); i++) {
				SymbolRecord symbolRecord = batch.get(i);
				if (symbol.equals(symbolRecord.getField(SymbolField.ID))) {
					name = symbolRecord.getField(SymbolField.NAME);
					break;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, StockInfoManager.class, "YAH - fetch name for stocks: "+symbol);
		}
		return name;
	}

}
