/*
 * Maps FX contracts to provider symbol strings and passes quote-subscription requests for those
 * contracts to the shared YahooDataProvider. load reads the symbol XML, taking the service copy
 * first and the settings-folder file second, registers its exchange and fills the
 * contract-to-symbol table. Each data-map call then copies the caller's list, delegates to the
 * provider and writes each returned subscription's symbol name back into the same table. isReady
 * needs both a finished load and the market-mode gate, and unload only clears the flag, leaving
 * the table as it is.
 */
package CVS.A.stock;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeRegistry;
import CVS.contract.FxContract;
import CVS.quotes.TimedFlag;
import CVS.quotes.DataSetAccessor;
import CVS.quotes.ServiceLocator;
import CVS.quotes.Completable;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ForexSymbolManager extends LifecycleObject implements DataSetAccessor {

    /**
     * Shared provider instance, set to null by release, so data-map calls only work before
     * release.
     */
    private YahooDataProvider store;

    /**
     * Contract-to-symbol table filled by load and updated by cacheResults and cacheRates;
     * containsSymbol reads it.
     */
    private NullSafeHashtable symbolMap;

    public ForexSymbolManager() {
        super();
        store = YahooDataProvider.getInstance();
        symbolMap = new NullSafeHashtable();
    }

    @Override
    public void release() {
        // Repeated release calls return here, so the table is cleared and the provider dropped
        // only once.
        if (isReleased2()) return;
        symbolMap.clear();
        store = null;
        super.release();
    }

    private boolean loaded = false;
    public void load() {
        String file="yahoo_fx_symbols.xml";
        XmlNode symbolsInfo = ServiceLocator.getInstance().readXml(file, true);
        if (symbolsInfo == null) {
            // Falls back to a file of the same name in the settings folder; if both are missing,
            // load returns without setting loaded, so isReady stays false.
            symbolsInfo = new XmlFile(CVSApplication.getSettingsFolder()+file).load();
        }

        if (symbolsInfo == null) return;

        ExchangeRegistry.getInstance().addExchange(symbolsInfo);
        XmlNode rateInfo;
        ContractFactory cf = ContractFactory.getInstance();

        for (Iterator i = symbolsInfo.getChildren().iterator(); i.hasNext();) {
            rateInfo = (XmlNode)i.next();
            String symbol = rateInfo.getAttribute("id");
            // Each child's id attribute is prefixed with FX. to look up the contract, so id EURUSD
            // looks up FX.EURUSD, and the table keeps the bare id as the value.
            FxContract rate = cf.findRate("FX."+symbol);
            symbolMap.put(rate, symbol);
        }
        loaded = true;
    }
    public void unload() {
        loaded = false;
    }

    public void handleEvent(TimedFlag e) {}

    public void handleSync(Completable request) {}

    public boolean containsSymbol(FxContract rate) {
        return symbolMap.containsKey(rate);
    }

    @Override
    public HashMap getBidMap(ObjectListView list) {
        // Every request goes through copyOf, so the provider receives a new list rather than the
        // caller's view.
        return cacheResults(store.registerTrades(copyOf(list)));
    }

    @Override
    public HashMap getTradeMap(ObjectListView list) {
        return cacheResults(store.snapshotTrades(copyOf(list)));
    }

    @Override
    public void loadFields(ObjectListView stocks) {
        store.unregisterTrades(copyOf(stocks));
    }

    @Override
    public HashMap getAskMap(ObjectListView list) {
        return cacheRates(store.registerBidsAsks(copyOf(list)));
    }

    @Override
    public HashMap getVolumeMap(ObjectListView list) {
        return cacheRates(store.snapshotBidsAsks(copyOf(list)));
    }

    @Override
    public void removeFields(ObjectListView stocks) {
        store.unregisterBidsAsks(copyOf(stocks));
    }

    /**
     * Every element is cast to FxContract, so a list holding another contract type throws
     * ClassCastException before anything reaches the provider.
     */
    private ObjectListView copyOf(ObjectListView list) {
        ObjectList copy = new ObjectList(list.size());
        Iterator i;
        for (i = list.iterator(); i.hasNext();)
            copy.add((FxContract)i.next());
        return copy.getView();
    }

    /**
     * Copies the provider's contract-to-subscription map into a new HashMap and records each
     * subscription's symbol name in symbolMap, replacing any earlier symbol for that contract.
     */
    private HashMap cacheResults(HashMap data) {
        Map.Entry entry;
        NullSafeHashtable map = symbolMap;
        HashMap temp = new HashMap(data.size());
        for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
            entry = (Map.Entry)i.next();
            FxContract obj = (FxContract)entry.getKey();
            StockSubscription saver = (StockSubscription)entry.getValue();
            temp.put(obj, saver);
            if (map != null) map.put(obj, saver.getSymbolName());
        }
        return temp;
    }

    /**
     * Same copying and symbol recording as cacheResults, used for the bid/ask register and
     * snapshot calls.
     */
    private HashMap cacheRates(HashMap data) {
        Map.Entry entry;
        NullSafeHashtable map = symbolMap;
        HashMap temp = new HashMap(data.size());
        for (Iterator i = data.entrySet().iterator(); i.hasNext();) {
            entry = (Map.Entry)i.next();
            FxContract obj = (FxContract)entry.getKey();
            StockSubscription saver = (StockSubscription)entry.getValue();
            temp.put(obj, saver);
            if (map != null) map.put(obj, saver.getSymbolName());
        }
        return temp;
    }

    public boolean isOnline() {
        return FeatureGate.isMarketModeN();
    }

    public boolean isReady() {
        // True only after load has completed and while the market-mode gate is on.
        return (isOnline() && loaded);
    }

}
