/*
 * Keeps, per string key, a ring buffer of SkewSeries2 snapshots and persists one key's buffer to
 * and from an XML file. A key's buffer is created lazily by addPoint with the current capacity,
 * and setCapacity resizes every existing buffer as well as later ones. Saving and loading keep
 * only snapshots whose id, read as a millisecond timestamp, lies within the configured number of
 * days of the current clock. Both file operations lock the cache while they read or rebuild a
 * buffer, and they report every throwable instead of raising it.
 */
package CVS.volskew;

import CVS.LifecycleObject;
import CVS.collections.LongListView;
import CVS.collections.NullSafeHashtable;
import CVS.collections.RingBuffer;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Collection;
import java.util.Vector;

/**
 * Cache of volatility skew snapshots, kept per key.
 */
 
public class SkewCache extends LifecycleObject {

    /**
     * {@link #setCapacity(int) Capacity}
     */
    private int capacity;
    /**
     * {@link #setDays(int) Days}
     */
    private int days;
    /**
     * Series by key
     */
    private NullSafeHashtable seriesByKey;

    
    /**
     * Constructor
     */
    public SkewCache(int capacity, int days) {
        super();
        this.capacity = capacity;
        this.days = days;
        seriesByKey = new NullSafeHashtable();
    }
    
    @Override
    public void release() {
        // A second release is a no-op, so the buffers are released only once.
        if (isReleased2()) {
            return;
        }
        
        // Each buffer is released before the map is emptied, so no buffer is left unreleased once
        // the map is cleared.
        for(RingBuffer series: (Collection<RingBuffer>) seriesByKey.values()) {
           series.release();
        }
        seriesByKey.clear();
        super.release();
    }

    /**
     * @param capacity the capacity to set
     */
    public void setCapacity(int capacity) {
        
        // Existing buffers are resized at once; the stored value applies to buffers that addPoint
        // creates later.
        for(RingBuffer ringBuffer: (Collection<RingBuffer>) seriesByKey.values()) {
            ringBuffer.setCapacity(capacity);   
        }
        this.capacity = capacity;
    }
    

    /**
     * @param days the days to set
     */
    public void setDays(int days) {
        this.days = days;
    }
    
    public void addPoint(String key, SkewSeries2 point) {
        // The first point for a key creates its buffer, so a key has a buffer only after at least
        // one addPoint call.
        RingBuffer series = (RingBuffer)seriesByKey.get(key);
        if (series == null) {
            series = new RingBuffer(capacity);
            seriesByKey.put(key, series);
        }
        series.add(point);
    }
    
    /**
     * Returns null for an unknown key; for a known key the index is passed straight to the ring
     * buffer.
     */
    public SkewSeries2 getPoint(String key, int index) {
        RingBuffer series = (RingBuffer)seriesByKey.get(key);
        return (series != null)
            ? (SkewSeries2)series.get(index)
            : null;
    }
    
    public int getPointCount(String key) {
        RingBuffer series = (RingBuffer)seriesByKey.get(key);
        return (series != null)
            ? series.size()
            : 0;
    }

    /**
     * Saves the snapshots of the given key to a file,
     * only for points that are younger than the configured number of days.
     */
    public void saveSnapshots(String key, String containerPath) {
        // The window in milliseconds: with days = 2 this is 2 * 1000 * 3600 * 24 = 172,800,000.
        // The long literals keep the product from overflowing int arithmetic.
        long threshold = days * 1000L * 3600L * 24L;
        
        try {
            XmlNode root = new XmlNode("snapshots");

            // The lock covers only reading the buffer and building the XML tree; the file write
            // below runs after it is released.
            synchronized(this) {
            
                RingBuffer series = (RingBuffer)seriesByKey.get(key);
                if (series == null) {
                    // An unknown key writes nothing, so any existing file is left untouched.
                    return;
                }
                for(int i=0; i < series.size(); i++) {
                    SkewSeries2 point = (SkewSeries2)series.get(i);
                    // A snapshot is kept while id + window is at or after the current time; with a
                    // 2-day window, one taken 47 hours ago is saved and one taken 49 hours ago is
                    // not.
                    if (point.getId() + threshold >= System.currentTimeMillis()) {
                        XmlNode skew = new XmlNode("skew");
                        skew.setAttribute("ts", String.valueOf(point.getId()));
                        skew.setAttribute("td", String.valueOf(point.getPrecision()));
                        
                        LongListView strikeIndex = point.getStrikeIndex();
                        for(int j=0; j < strikeIndex.size(); j++) {
                            long strike = strikeIndex.get(j);
            
                            double civ = point.getImpliedCallVol(strike);
                            double cdv = point.getDefinedCallVol(strike);
                            double piv = point.getImpliedPutVol(strike);
                            double pdv = point.getDefinedPutVol(strike);
            
                            XmlNode strikeNode = new XmlNode("strike");
                            strikeNode.setAttribute("v",  String.valueOf(strike));
                            // NaN volatilities are left out of the XML; loadSnapshots turns a
                            // missing attribute back into NaN, so the round trip preserves them.
                            if (Double.isNaN(civ) == false) {
                                strikeNode.setAttribute("ci",  DoubleStrings.formatDecimal(civ, 6));
                            }
                            if (Double.isNaN(cdv) == false) {
                                strikeNode.setAttribute("cd",  DoubleStrings.formatDecimal(cdv, 6));
                            }
                            if (Double.isNaN(piv) == false) {
                                strikeNode.setAttribute("pi",  DoubleStrings.formatDecimal(piv, 6));
                            }
                            if (Double.isNaN(pdv) == false) {
                                strikeNode.setAttribute("pd",  DoubleStrings.formatDecimal(pdv, 6));
                            }
                            skew.addChild(strikeNode);
                        }
                        root.addChild(skew);
                    }
                }
            
            }
            
            XmlFile file = new XmlFile(containerPath);
            file.saveWithRetry(root, true);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    
    }

    /**
     * Loads data to this container
     * @param containerPath
     */
    public void loadSnapshots(String key, String containerPath) {
        // The same window as saveSnapshots, so a snapshot that was saved is kept on load unless it
        // has aged past the limit in between.
        long threshold = this.days * 1000L * 3600L * 24L;

        try {
            XmlFile file = new XmlFile(containerPath);
            
            XmlNode root = file.load();
            if (root == null) {
                return;
            }

            synchronized(this) {
                RingBuffer series = (RingBuffer)seriesByKey.get(key);
                // Only a key that already has a buffer is loaded; without an earlier addPoint for
                // this key the file is read and then ignored.
                if (series == null) {
                    return;
                }
                // The buffer is emptied before parsing, so a parse error partway through leaves
                // only the snapshots read up to that point.
                series.clear();
                
                for(XmlNode skew: (Vector<XmlNode>) root.getChildren()) {
                    long ts = Long.parseLong(skew.getAttribute("ts"));
                    // Uses the opposite comparison to saveSnapshots, so the boundary case of
                    // exactly id + window equal to now is kept by both.
                    if (ts + threshold < System.currentTimeMillis()) {
                        continue;
                    }
                    // A missing ts, td or v attribute makes the parse throw, and that is reported
                    // by the catch below instead of reaching the caller.
                    int decimals = Integer.parseInt(skew.getAttribute("td"));
                    SkewSeries2 point = new SkewSeries2(ts, decimals);
                    
                    Vector<XmlNode> strikes = skew.getChildren();
                    for(XmlNode strike: strikes) {
                        long strikeValue = Long.parseLong(strike.getAttribute("v"));
                        double civ = (strike.getAttribute("ci") != null)
                            ? Double.parseDouble(strike.getAttribute("ci"))
                            : Double.NaN;
                        double cdv = (strike.getAttribute("cd") != null)
                            ? Double.parseDouble(strike.getAttribute("cd"))
                            : Double.NaN;
                        double piv = (strike.getAttribute("pi") != null)
                            ? Double.parseDouble(strike.getAttribute("pi"))
                            : Double.NaN;
                        double pdv = (strike.getAttribute("pd") != null)
                            ? Double.parseDouble(strike.getAttribute("pd"))
                            : Double.NaN;
                        
                        
                        point.put(strikeValue, civ, cdv, piv, pdv);
                    }
                    series.add(point);
                }
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

}
