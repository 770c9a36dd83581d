package CVS.contract;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.derivatives2.ProductType;
import CVS.xml.XmlNode;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An equities exchange of the ExchangeDirectory: its code, the product types it lists, its
 * segments and whether its quotes are realtime.
 */
public class Exchange3 extends Exchange {

    private final ExchangeDirectory directory;
    private final ObjectList supportedTypes = new ObjectList();
    private final ObjectList segments = new ObjectList();
    private final Hashtable segmentsByName = new Hashtable();
    private boolean enabled = true;
    private boolean realtime;

    /**
     * Reads the exchange attributes of Exchange, the comma separated product type codes of
     * "types" and the "enabled" flag (default true).
     */
    public Exchange3(ExchangeDirectory directory, XmlNode xml) {
        super(xml, false);
        this.directory = directory;
        String types = xml.getAttribute("types");
        if (types != null) {
            StringTokenizer st = new StringTokenizer(types, ",");
            while (st.hasMoreTokens()) {
                ProductType type = ProductType.findByCode(st.nextToken().trim());
                if (type != null && supportedTypes.indexOf(type) < 0) {
                    supportedTypes.add(type);
                }
            }
        }
        String flag = xml.getAttribute("enabled");
        if (flag != null) {
            enabled = Boolean.valueOf(flag).booleanValue();
        }
    }

    public String getCode() {
        return getName();
    }

    public ObjectListView getSupportedTypes() {
        return supportedTypes.getView();
    }

    public ObjectListView getProductTypes() {
        return getSupportedTypes();
    }

    /** The segment of that name, created on first use; no name (a symbol of the whole exchange) has none. */
    public synchronized ExchangeSegment getSegment(String name) {
        if (name == null) {
            return null;
        }
        ExchangeSegment segment = (ExchangeSegment) segmentsByName.get(name);
        if (segment == null) {
            segment = new ExchangeSegment(directory, this, name);
            segmentsByName.put(name, segment);
            segments.add(segment);
        }
        return segment;
    }

    public ObjectListView getSegments() {
        return segments.getView();
    }

    public SecurityRecord findSymbol(String id) {
        return directory.findSymbol(this, id);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRealtime() {
        return realtime;
    }

    public void setRealtime(boolean realtime) {
        this.realtime = realtime;
    }

    /** The exchange's UTC offset in milliseconds. */
    public long getTimeOffset() {
        return getUtcOffset();
    }
}
