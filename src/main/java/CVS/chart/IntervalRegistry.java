/*
 * Single shared registry that caches parsed header pages and answers whether one bar interval fits
 * inside a coarser one. Pages are stored under the type and key joined by an underscore, and
 * cachePage parses raw labels into HeaderType values before storing them. Interval rules are fixed
 * when the instance is built.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashMap;

public class IntervalRegistry extends LifecycleObject {
    private static IntervalRegistry instance = new IntervalRegistry();
    private HashMap cache;
    private HashMap rules;

    private IntervalRegistry() {
        this.cache = new HashMap(1);
        this.initRules();
    }

    public static IntervalRegistry getInstance() {
        return instance;
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        this.rules.clear();
        this.cache.clear();
    }

    public RecordParser getCachedPage(String key, byte type) {
        // Key example: type 3 and key ES become 3_ES; each hit wraps the stored view in a new
        // RecordParser.
        ObjectListView page = (ObjectListView)this.cache.get(type + "_" + key);
        if (page == null) {
            return null;
        }
        return new RecordParser(page);
    }

    public void putCachedPage(String key, byte type, ObjectListView page) {
        String cacheKey = type + "_" + key;
        this.cache.put(cacheKey, page);
    }

    public void cachePage(ObjectListView labels, String key, byte type) {
        if (labels == null) {
            return;
        }
        ObjectList intervals = new ObjectList();
        for (int i = 0; i < labels.size(); ++i) {
            String label = (String)labels.get(i);
            // Null labels are dropped, so the cached page can be shorter than the input.
            if (label == null) continue;
            intervals.add(this.parseInterval(label));
        }
        this.putCachedPage(key, type, intervals.getView());
    }

    public HeaderType parseInterval(String label) {
        try {
            return HeaderType.fromLabel(label);
        }
        catch (IllegalArgumentException e) {
            e.printStackTrace();
            // An unrecognised label becomes NOT_MATCHED, keeping one entry for every non-null
            // label.
            return HeaderType.NOT_MATCHED;
        }
    }

    // Maps each interval to the coarser intervals it is compatible with.
    private void initRules() {
        this.rules = new HashMap(3);
        this.rules.put("day", "week|month|quarterly");
        this.rules.put("week", "month|quarterly");
        this.rules.put("month", "quarterly");
    }

    public boolean isCompatibleInterval(String interval, String baseInterval) {
        String compatible = (String)this.rules.get(baseInterval);
        if (compatible == null) {
            return false;
        }
        // This is a substring test on the stored list: interval month with base day is true,
        // quarterly with base month is true, day with base week is false, and an unknown base is
        // always false.
        if (compatible.contains(interval)) {
            return true;
        }
        return false;
    }
}
