/*
 * Depth-of-market book fed from XML nodes. load starts from a cleared book and applies the MD
 * depth attribute, then update copies header attributes and per-level child entries into the book
 * and notifies listeners. The static key tables pair an internal field name with its XML attribute
 * name; only the timestamp pair is populated, so TS is the only header attribute read, converted
 * to GMT milliseconds through ServerTime. The copy constructor clones another instance's state
 * with its logs reset. simulateUpdate lets the updates simulator replay the current levels with
 * shifted prices and timestamps.
 */
package CVS.dom;

import CVS.collections.DoubleList;
import CVS.collections.IntList;
import CVS.collections.LongList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.quotes.DataSource2;
import CVS.quotes.ServerTime;
import CVS.app.pool.DoubleListPool;
import CVS.app.pool.IntListPool;
import CVS.app.pool.LongListPool;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

class DomDataSource2 extends DomBook2
{
    /**
     * Each entry is {internal name, XML attribute}; an empty table makes its loop in update do
     * nothing.
     */
    private static final String[][] doubleKeys = {};
    private static final String[][] longKeys = {{ "ts", "TS" }};
    private static final String[][] intKeys = {};

    public DomDataSource2(DomQuoteMode mode, Contract source, DataSource2 type) {
        super(mode, source, type);
    }

    public DomDataSource2(DomDataSource2 value) {
        super(value.mode(), value.getContract(), value.getSource());
        // State is copied first, then the logs are reset and the depth and count are re-applied
        // from the source.
        copyFrom(value);
        resetLogs();
        setMode(value.depth());
        setSize(value.getCount());
    }

    @Override
    public void release() {
        if (isReleased2()) { return; }
        super.release();
    }

    public void load(XmlNode node) {
        if (node == null) { return; }
        // Both sides are cleared before parsing, so load replaces rather than merges; a bad MD
        // value is reported and parsing still goes on to update.
        clearSides();
        String value = node.getAttribute("MD");
        if (value != null) {
            try { setMode(Integer.parseInt(value)); }
            catch (Throwable ex) {
                ErrorReporter.report(ex, getClass(), "init DoM-CVS-DS");
            }
        }
        update(node);
    }

    public void update(XmlNode node) {
        if (node == null) { return; }
        // One try covers the whole node, so the first parse failure skips every remaining
        // attribute and child; the error is reported and listeners are still notified.
        try {
            for (int i = 0; i < doubleKeys.length; i++) {
                String value = node.getAttribute(doubleKeys[i][1]);
                if (value != null) {
                    double field = PriceCodec.parsePrice(value);
                    setDouble(doubleKeys[i][0], field);
                }
            }
            for (int i = 0; i < longKeys.length; i++) {
                String value = node.getAttribute(longKeys[i][1]);
                if (value != null) {
                    long field = Long.parseLong(value);
                    // The raw TS value is treated as server time and shifted to GMT milliseconds
                    // before being stored under ts.
                    field = ServerTime.getInstance().toGmtMillis(field);
                    setTimestamp(longKeys[i][0], field);
                }
            }
            for (int i = 0; i < intKeys.length; i++) {
                String value = node.getAttribute(intKeys[i][1]);
                if (value != null) {
                    int field = Integer.parseInt(value);
                    setInt(intKeys[i][0], field);
                }
            }
            // Children coded a or b in any case carry a 1-based level p, price v and size s, so
            // p="1" maps to level 0; code a goes to logBid, b to logAsk, and other codes are
            // ignored.
            Vector values = node.getChildren();
            if (values != null) {
                for (int i = 0; i < values.size(); i++) {
                    XmlNode child = (XmlNode) values.elementAt(i);
                    if (child != null) {
                        String owner = child.getCode();
                        if (owner.equalsIgnoreCase("a")) {
                            int level = Integer.parseInt(child.getAttribute("p")) - 1;
                            double price =
                                PriceCodec.parsePrice(child.getAttribute("v"));
                            int quantity = Integer.parseInt(child.getAttribute("s"));
                            logBid(level, price, quantity);
                        }
                        else if (owner.equalsIgnoreCase("b")) {
                            int level = Integer.parseInt(child.getAttribute("p")) - 1;
                            double price =
                                PriceCodec.parsePrice(child.getAttribute("v"));
                            int quantity = Integer.parseInt(child.getAttribute("s"));
                            logAsk(level, price, quantity);
                        }
                    }
                }
            }
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "update DoM-CVS-DS");
        }
        notifyListeners();
    }

    //
    // Diagnostics
    //

    // Shifts every level's price by the given number of ticks and its
    // timestamp by the given delta, keeping the same number of levels.
    void simulateUpdate(int quantityDelta, int tsDelta) {
        try {
            IntListPool intPool = IntListPool.getInstance();
            LongListPool longPool = LongListPool.getInstance();
            DoubleListPool doublePool = DoubleListPool.getInstance();
            IntList qs = intPool.acquire();
            DoubleList ps = doublePool.acquire();
            LongList tss = longPool.acquire();
            // With 2 ticks and a tick size of 0.25, every price moves by 0.5.
            double priceDelta = quantityDelta * getContract().getTickSize();
            DomSide ask = offers();
            qs.ensureCapacity(ask.size());
            ps.ensureCapacity(ask.size());
            tss.ensureCapacity(ask.size());
            // Each side's quantities, prices and timestamps are copied into pooled lists before
            // any log call, and the log calls then read only from those copies.
            for(int i = 0; i < ask.size(); i ++) {
                DomLevel level = ask.levelAt(i);
                qs.add(level.quantity());
                ps.add(level.price());
                tss.add(level.timestamp());
            }
            for (int i = 0; i < ask.size(); i ++) {
                double p = ps.get(i) + priceDelta;
                // Timestamps are clamped to at least 1: a level at 100 with a delta of -150 is
                // logged at 1.
                long ts = Math.max(tss.get(i) + tsDelta, 1);
                logBid(qs.get(i), p, ts);
            }
            // The lists are cleared between sides and before going back to their pools, so a
            // reused list starts empty.
            qs.clear();
            ps.clear();
            tss.clear();
            DomSide bid = bids();
            qs.ensureCapacity(bid.size());
            ps.ensureCapacity(bid.size());
            tss.ensureCapacity(bid.size());
            for(int i = 0; i < bid.size(); i ++) {
                DomLevel level = bid.levelAt(i);
                qs.add(level.quantity());
                ps.add(level.price());
                tss.add(level.timestamp());
            }
            for (int i = 0; i < bid.size(); i ++) {
                double p = ps.get(i) + priceDelta;
                long ts = Math.max(tss.get(i) + tsDelta, 1);
                logAsk(qs.get(i), p, ts);
            }
            qs.clear();
            ps.clear();
            tss.clear();
            intPool.release(qs);
            doublePool.release(ps);
            longPool.release(tss);
        }
        catch (Throwable ex) {
            ErrorReporter.report(ex, getClass(), "simultate update");
        }
        // Listeners are notified even when the step failed.
        notifyListeners();
    }
}
