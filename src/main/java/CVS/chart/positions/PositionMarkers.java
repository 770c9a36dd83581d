/*
 * Keeps position markers in two places: one flat list for indexed access, and groups keyed by the
 * price bar where they start. addMarker fills both. removeMatching drops every group whose bar
 * fails a PositionFilter and removes those markers from the flat list by identity. clearAll
 * releases every marker and every group list. All public methods except release are synchronized
 * on this object.
 */
package CVS.chart.positions;

import CVS.LifecycleObject;
import CVS.chart.PriceBar;
import CVS.collections.ObjectList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

class PositionMarkers extends LifecycleObject {
    /**
     * Maps each bar to the list of markers starting there; these lists are released when their bar
     * is removed or cleared.
     */
    private Hashtable positionsByKey;
    private ObjectList markers;

    public PositionMarkers() {
        positionsByKey = new Hashtable(5);
        markers = new ObjectList(5);
    }

    /**
     * clearAll releases the markers and group lists before the flat list itself is released.
     */
    @Override
    public void release() {
        if (isReleased2()) { return; }
        clearAll();
        markers.release();
        super.release();
    }

    public synchronized void addMarker(PriceBar bar, PositionMarker marker) {
        ObjectList p = (ObjectList) positionsByKey.get(bar);
        if (p == null) {
            p = new ObjectList(1);
            positionsByKey.put(bar, p);
        }
        p.add(marker);
        markers.add(marker);
    }

    /**
     * Returns the stored group list itself, or null for a null key or a bar with no markers.
     */
    public synchronized ObjectList getMarkers(PriceBar key) {
        if (key == null) {
            return null;
        }
        return (ObjectList) positionsByKey.get(key);
    }

    /**
     * Markers are released before the collections are emptied, so references handed out earlier
     * point to released markers.
     */
    public synchronized void clearAll() {
        for (int i = 0; i < markers.size(); i++) {
            PositionMarker marker = (PositionMarker) markers.get(i);
            if (marker != null) {
                marker.release();
            }
        }
        markers.clear();
        Iterator entries = positionsByKey.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            ObjectList markers = (ObjectList) entry.getValue();
            markers.release();
        }
        positionsByKey.clear();
    }

    public synchronized int getCount() {
        return markers.size();
    }

    public synchronized PositionMarker getMarker(int index) {
        return (PositionMarker) markers.get(index);
    }

    /**
     * Keys are gathered into a separate list first and only then removed from the table. Markers
     * taken out here leave both collections but are not released.
     */
    public synchronized void removeMatching(PositionFilter filter) {
        if (filter == null) {
            return;
        }
        ObjectList toRemove = null;
        Enumeration keys = positionsByKey.keys();
        while (keys.hasMoreElements()) {
            PriceBar key = (PriceBar) keys.nextElement();
            if (!filter.matches(key)) {
                if (toRemove == null) {
                    toRemove = new ObjectList();
                }
                toRemove.add(key);
            }
        }
        if (toRemove == null) {
            return;
        }
        for (int i = 0; i < toRemove.size(); i++) {
            PriceBar key = (PriceBar) toRemove.get(i);
            ObjectList removed = (ObjectList) positionsByKey.remove(key);
            if (removed != null) {
                markers.removeAllIdentity(removed.getView());
                removed.release();
            }
        }
        toRemove.release();
    }
}
