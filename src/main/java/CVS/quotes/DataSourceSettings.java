/*
 * Holds the chosen data source for each key of contract type, data set, exchange and session, and
 * loads and saves these choices as XML. The entries list is the persisted state, searched linearly
 * under its own lock by getDataSource, findRecord and setDataSource. XML children that parse to no
 * record are kept as raw nodes and written back unchanged by toXml. A separate cache stores
 * OrderRouter routes from getOrCreateDataSource until clearCache. copyFrom, setDataSource and
 * loadFromXml stamp lastModified.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.AssetClass;
import CVS.contract.Exchange;
import CVS.contract.ExchangesData;
import CVS.contract.TradingMode;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

public class DataSourceSettings extends LifecycleObject {

    /**
     * Persisted records; setDataSource and loadFromXml update a matching record instead of adding
     * a second one with the same key.
     */
    private ObjectList entries = new ObjectList(0);
    /**
     * Route lookups made by getOrCreateDataSource, including null results; never written to XML.
     */
    private ObjectList cache = new ObjectList(0);
    /**
     * Raw XML nodes whose exchange could not be resolved, kept so toXml can write them back; null
     * until the first such node appears.
     */
    private ObjectList unkeyedEntries;
    /**
     * A System.nanoTime stamp, meaningful only when compared with other getLastModified values.
     */
    private long lastModified = System.nanoTime();

    @Override
    public void release() {
        // Returns early if already released, so the lists are not released twice.
        if (isReleased2()) return;
        if (unkeyedEntries != null) {
            unkeyedEntries.release();
            unkeyedEntries = null;
        }
        entries.release();
        cache.release();
        super.release();
    }

    /**
     * Builds new record objects with the same field values for both entries and cache; the
     * DataSource2 and Exchange objects themselves are shared, not duplicated.
     */
    public void copyFrom(DataSourceSettings source) {
        if (source == null || source == this) return;
        synchronized (entries) {
            entries.clear();
            synchronized (source.entries) {
                entries.ensureCapacity(source.entries.size());
                for (int i = 0; i < source.entries.size(); i++) {
                    DataSourceEntry s = (DataSourceEntry) source.entries.get(i);
                    DataSourceEntry r = new DataSourceEntry(this);
                    r.contractType = s.contractType;
                    r.dataSet = s.dataSet;
                    r.exchange = s.exchange;
                    r.session = s.session;
                    r.dataSource = s.dataSource;
                    entries.add(r);
                }
                // Unkeyed nodes are copied only when this object has none yet; existing nodes are
                // kept, and the source's nodes are not merged in.
                if (unkeyedEntries == null && source.unkeyedEntries != null) {
                    unkeyedEntries = new ObjectList(source.unkeyedEntries.size());
                    unkeyedEntries.addAll(source.unkeyedEntries.getView());
                }
            }
        }
        synchronized (cache) {
            cache.clear();
            synchronized (source.cache) {
                cache.ensureCapacity(source.cache.size());
                for (int i = 0; i < source.cache.size(); i++) {
                    DataSourceEntry s = (DataSourceEntry) source.cache.get(i);
                    DataSourceEntry r = new DataSourceEntry(this);
                    r.contractType = s.contractType;
                    r.dataSet = s.dataSet;
                    r.exchange = s.exchange;
                    r.session = s.session;
                    r.dataSource = s.dataSource;
                    cache.add(r);
                }
            }
        }
        lastModified = System.nanoTime();
    }

    @Override
    public Object clone() {
        DataSourceSettings d = new DataSourceSettings();
        d.copyFrom(this);
        return d;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (obj == null) return false;
            if (obj == this) return true;
            DataSourceSettings other = (DataSourceSettings) obj;
            synchronized (other.entries) {
                if (other.entries.size() != entries.size()) return false;
                for (int i = 0; i < other.entries.size(); i++) {
                    DataSourceEntry e = (DataSourceEntry) other.entries.get(i);
                    DataSource2 found = getDataSource(e.contractType, e.dataSet, e.exchange, e.session);
                    if (e.dataSource != found) return false;
                }
            }
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // The hash is based only on the entries list.
        result = PRIME * result + Objects.hashCode(entries);
        return result;
    }

    /**
     * Matches all four key parts by identity, including the exchange; returns null when no record
     * matches.
     */
    public DataSource2 getDataSource(ContractType contractType, DataSetType dataSet, Exchange exchange, TradingMode session) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                DataSourceEntry e = (DataSourceEntry) entries.get(i);
                if (e.contractType == contractType && e.dataSet == dataSet && e.exchange == exchange && e.session == session) {
                    return e.dataSource;
                }
            }
            return null;
        }
    }

    private DataSourceEntry findRecord(ContractType contractType, DataSetType dataSet, Exchange exchange, TradingMode session) {
        synchronized (entries) {
            for (int i = 0; i < entries.size(); i++) {
                DataSourceEntry e = (DataSourceEntry) entries.get(i);
                // Null key parts match only null. Unlike getDataSource, the exchange may also
                // match through equals, so an equal but distinct Exchange object still finds the
                // record.
                if (e.contractType == contractType && e.dataSet == dataSet && e.session == session) {
                    if (e.exchange == exchange ||
                        (e.exchange != null && exchange != null && e.exchange.equals(exchange))) { return e; }
                }
            }
            return null;
        }
    }

    public void setDataSource(ContractType contractType, DataSetType dataSet, Exchange exchange, TradingMode session,
            DataSource2 ds) {
        // A null ds removes the matching record; a non-null ds updates it or appends a new record.
        // Setting null for a key with no record returns early without touching lastModified.
        synchronized (entries) {
        DataSourceEntry e = findRecord(contractType, dataSet, exchange, session);
        if (e != null) {
            if (ds == null) {
                entries.removeIdentity(e);
            } else {
                e.dataSource = ds;
            }
        } else {
            if (ds == null) return;
            DataSourceEntry r = new DataSourceEntry(this);
            r.contractType = contractType;
            r.dataSet = dataSet;
            r.exchange = exchange;
            r.session = session;
            r.dataSource = ds;
            entries.add(r);
        }
        }
        lastModified = System.nanoTime();
    }

    public void loadFromXml(XmlNode xml) {
        synchronized (entries) {
            // Entries are cleared first, but unkeyedEntries is not, so nodes from earlier loads
            // stay. When two children share a key, the later one's data source overwrites the
            // earlier record.
            entries.clear();
            try {
                // This return leaves the method with entries cleared and lastModified unchanged.
                if (xml == null) return;
                Vector xmlEntries = xml.getChildren();
                for (int i = 0; i < xmlEntries.size(); i++) {
                    XmlNode n = (XmlNode) xmlEntries.elementAt(i);
                    DataSourceEntry e = parseRecord(n);
                    if (e != null) {
                        DataSourceEntry f = findRecord(e.contractType, e.dataSet, e.exchange, e.session);
                        if (f != null) {
                            f.dataSource = e.dataSource;
                        } else {
                            entries.add(e);
                        }
                    } else {
                        if (unkeyedEntries == null) unkeyedEntries = new ObjectList(1);
                        unkeyedEntries.add(n);
                    }
                }
            } catch (Throwable th) {
                ErrorReporter.report(th, getClass(), "load from xml");
            }
        }
        lastModified = System.nanoTime();
    }

    /**
     * Writes one entry node per record, then appends the kept unkeyed nodes as they were; on error
     * the partly filled root is still returned.
     */
    public XmlNode toXml() {
        XmlNode root = new XmlNode("dataSources");
        try {
            synchronized (entries) {
                for (int i = 0; i < entries.size(); i++) {
                    DataSourceEntry e = (DataSourceEntry) entries.get(i);
                    XmlNode n = toXmlRecord(e);
                    if (n != null) root.addChild(n);
                }
                if (unkeyedEntries != null) {
                    for (int i = 0; i < unkeyedEntries.size(); i++) {
                        root.addChild((XmlNode) unkeyedEntries.get(i));
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "save to xml");
        }
        return root;
    }

    private DataSourceEntry parseRecord(XmlNode n) {
        // Returns null only when an exchange attribute is present but finds no exchange for the
        // asset class. A null contract type, data set, session or source simply leaves that field
        // null.
        DataSourceEntry e = new DataSourceEntry(this);
        e.contractType = ContractType.fromName(n.getAttribute("contractType"));
        e.dataSet = DataSetType.fromName(n.getAttribute("dataSet"));
        String exchangeType = n.getAttribute("exchange");
        AssetClass assetClass = toAssetClass(e.contractType);
        // The exchange is looked up under the asset class from toAssetClass; for example,
        // contractType STOCKS searches AssetClass.STOCKS, and FUTURES searches COM.
        e.exchange = exchangeType == null ? null : ExchangesData.getInstance().findExchangeByType(exchangeType, assetClass);
        if (e.exchange == null && exchangeType != null) return null;
        String sessionType = n.getAttribute("session");
        e.session = parseSessionType(sessionType);
        e.dataSource = DataSource2.fromCode(n.getAttribute("datasource"));
        return e;
    }

    private XmlNode toXmlRecord(DataSourceEntry e) {
        // Null fields are left out of the node, and parseRecord reads an absent part back as null.
        XmlNode n = new XmlNode("entry");
        if (e.contractType != null) n.setAttribute("contractType", e.contractType.toString());
        if (e.dataSet != null) n.setAttribute("dataSet", e.dataSet.toString());
        if (e.exchange != null) n.setAttribute("exchange", e.exchange.getName());
        if (e.session != null) n.setAttribute("session", sessionTypeName(e.session));
        if (e.dataSource != null) n.setAttribute("datasource", e.dataSource.getCode());
        return n;
    }

    /**
     * The inverse of sessionTypeName; a null or unrecognised string gives null.
     */
    private TradingMode parseSessionType(String session) {
        if (session == null) return null;
        if (session.equals("electronic")) return TradingMode.ELECTRONIC;
        if (session.equals("pit-traded")) return TradingMode.PIT_TRADED;
        if (session.equals("continuous")) return TradingMode.CONTINUOUS;
        return null;
    }

    private String sessionTypeName(TradingMode session) {
        // Callers pass only non-null sessions, because switching on null throws
        // NullPointerException.
        switch (session) {
        case ELECTRONIC:
            return "electronic";
        case PIT_TRADED:
            return "pit-traded";
        case CONTINUOUS:
            return "continuous";
        default:
            return null;
        }
    }

    private AssetClass toAssetClass(ContractType f) {
        AssetClass assetClass = null;
        // STOCKS maps to AssetClass.STOCKS, every other non-null type maps to COM (including
        // OPTIONS_ON_STOCKS), and null maps to null.
        if (f != null) assetClass = f == ContractType.STOCKS ? AssetClass.STOCKS : AssetClass.COM;
        return assetClass;
    }

    @Override
    public String toString() {
        // Formats each record as contract_dataSet_exchange_session:source, writing [] for null
        // parts and joining records with "; ".
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < entries.size(); i++) {
            DataSourceEntry e = (DataSourceEntry) entries.get(i);
            if (i > 0) b.append("; ");
            b.append(e.contractType == null ? "[]" : (Object) e.contractType);
            b.append('_');
            b.append(e.dataSet == null ? "[]" : (Object) e.dataSet);
            b.append('_');
            b.append(e.exchange == null ? "[]" : e.exchange.getName());
            b.append('_');
            b.append(e.session == null ? "[]" : sessionTypeName(e.session));
            b.append(':');
            b.append(e.dataSource == null ? "[]" : (Object) e.dataSource);
        }
        return b.toString();
    }

    public DataSource2 getOrCreateDataSource(ContractType contractType, DataSetType dataSet, Exchange exchange,
            TradingMode session) {
        // Looks in the cache only, never in entries, and compares all four key parts by identity.
        // On a miss it asks OrderRouter for a route and caches the result, even a null one, so an
        // identical later call returns it without routing again.
        synchronized (cache) {
            for (int i = 0; i < cache.size(); i++) {
                DataSourceEntry e = (DataSourceEntry) cache.get(i);
                if (e.exchange == exchange && e.session == session && e.contractType == contractType && e.dataSet == dataSet) {
                    return e.dataSource;
                }
            }
            DataSource2 ds = OrderRouter.findRoute(contractType, dataSet, exchange, session);
            DataSourceEntry e = new DataSourceEntry(this);
            e.exchange = exchange;
            e.session = session;
            e.contractType = contractType;
            e.dataSet = dataSet;
            e.dataSource = ds;
            cache.add(e);
            return ds;
        }
    }

    public void clearCache() {
        // Makes later getOrCreateDataSource calls route again; lastModified is left unchanged.
        cache.clear();
    }

    public long getLastModified() {
        return lastModified;
    }
}
