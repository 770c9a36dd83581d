/*
 * Keeps up to ten recently added strings, newest first, in one shared instance created on first
 * use by double-checked locking on a volatile field. addRecent moves an existing entry to the
 * front instead of adding it twice.
 */
package CVS.chart;

import java.util.Enumeration;
import java.util.Vector;

class RecentSymbols {
    private static volatile RecentSymbols instance = null;
    private Vector recentItems = new Vector();

    public static RecentSymbols getInstance() {
        if (instance == null)
            synchronized (RecentSymbols.class) {
                if (instance == null) {
                    instance = new RecentSymbols();
                }
            }
        return instance;
    }

    private RecentSymbols() {
    }

    public void addRecent(String selectedRic) {
        if (selectedRic == null)
            return;
        synchronized (recentItems) {
            for (int i = 0; i < recentItems.size(); i++) {
                String item = (String) recentItems.elementAt(i);
                if (item.equals(selectedRic)) {
                    recentItems.removeElement(item);
                    break;
                }
            }
            recentItems.insertElementAt(selectedRic, 0);
            // Adding an eleventh distinct string makes the size 11, so the oldest entry at the end
            // is removed.
            if (recentItems.size() > 10)
                recentItems.removeElement(recentItems.lastElement());
        }
    }

    public Enumeration getRecent() {
        return recentItems.elements();
    }
}
