package CVS.G.filter.manager;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;
import CVS.util.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Ordered map of filter shortcut names to filter expressions, used by the
 * filter manager.
 *
 */
public class FilterShortcuts {

    /**
     * Main data structure to store the map contents
     */
    private ObjectList entries;

    /**
     * Constructs an empty map. This map cannot contain the shortcut called
     * 'none', which is not stored in the map.
     */
    public FilterShortcuts() {
        entries = new ObjectList();
    }

    /**
     * Adds the specified shortcut to the map, if name and value are non-null
     * and have non-zero length.
     *
     * @param shortName Shortcut string, search is case insensitive, 'none'
     *                  is reserved and not stored!
     * @param shortValue Value for the shortcut as a filter expression.
     */
    public synchronized void put(String shortName, String shortValue) {
        // Null, empty and "none" names, and null or empty values, are dropped without notice.
        if (shortName == null || shortValue == null || shortName.length() < 1 || shortValue.length() < 1 || shortName.equalsIgnoreCase("none"))
            return;
        // Names are stored lowercased and kept unique. An existing name keeps its position and
        // only its value changes; a new name is appended at the end.
        shortName = shortName.toLowerCase();
        boolean updated = false;
        for (int i = 0; i < entries.size(); i++) {
            FilterEntry fe = (FilterEntry) entries.get(i);
            if (fe.name.equalsIgnoreCase(shortName)) {
                fe.value = shortValue;
                updated = true;
                break;
            }
        }
        if (!updated)
            entries.add(new FilterEntry(shortName, shortValue));
    }

    /**
     * Removes all shortcuts specified in the argument list of shortcut names.
     * If a name is not found, it is ignored.
     *
     * @param shortcuts Array list of shortcut names. Search is case insensitive.
     */
    public synchronized void removeAll(ArrayList shortcuts) {
        for (int i = 0; i < shortcuts.size(); i++) {
            String shortName = (String) shortcuts.get(i);
            if (shortName == null)
                continue;
            shortName = shortName.toLowerCase();
            // Removing inside an index loop skips the following entry, but put() keeps names
            // unique, so at most one entry matches.
            for (int j = 0; j < entries.size(); j++) {
                FilterEntry fe = (FilterEntry) entries.get(j);
                if (fe.name.equalsIgnoreCase(shortName))
                    entries.removeIdentity(fe);
            }
        }
    }

    /**
     * Removes a specific shortcut. If the name is not found within the
     * list, nothing happens.
     *
     * @param shortName Shortcut name, search is case insensitive.
     */
    public synchronized void remove(String shortName) {
        if (shortName == null)
            return;
        shortName = shortName.toLowerCase();
        // At most one entry matches, because put() keeps names unique.
        for (int i = 0; i < entries.size(); i++) {
            FilterEntry fe = (FilterEntry) entries.get(i);
            if (fe.name.equalsIgnoreCase(shortName))
                entries.removeIdentity(fe);
        }
    }

    /**
     * Returns an object list view of all currently managed shortcut names
     * in their stored order.
     *
     * @return List of shortcut names
     */
    public synchronized ObjectListView getNames() {
        // The view wraps a separate list, so later changes to this map do not show in it.
        ObjectList ret = new ObjectList();
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            FilterEntry fe = (FilterEntry) it.next();
            ret.add(fe.name);
        }
        return ret.getView();
    }

    /**
     * Returns the value for the specified shortcut name. Returns null
     * if the name is null, and an empty String if the name is not known.
     *
     * @param shortName Shortcut (filter key) name
     * @return Value for the shortcut, or null. An empty String can be returned.
     */
    public synchronized String getValue(String shortName) {
        if (shortName == null)
            return null;
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            FilterEntry fe = (FilterEntry) it.next();
            if (fe.name.equalsIgnoreCase(shortName))
                return fe.value;
        }
        // An unknown name yields an empty string, never null; callers test for both.
        return "";
    }

    /**
     * Tests whether this map contains a particular shortcut name. Comparisons
     * are case insensitive.
     *
     * @param shortName Shortcut name
     * @return true, if the name is contained in this map.
     */
    public synchronized boolean containsName(String shortName) {
        // A null name never matches, since equalsIgnoreCase(null) is false.
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            FilterEntry fe = (FilterEntry) it.next();
            if (fe.name.equalsIgnoreCase(shortName))
                return true;
        }
        return false;
    }

    /**
     * Returns the position of the specified shortcut name within the list.
     * Returns -1, if not found.
     *
     * @param shortName Shortcut name
     * @return Position, or -1 if not found.
     */
    public synchronized int indexOf(String shortName) {
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            FilterEntry fe = (FilterEntry) it.next();
            if (fe.name.equalsIgnoreCase(shortName))
                return entries.indexOf(fe);
        }
        return -1;
    }

    public synchronized XmlNode toXml() {
        XmlNode shortcuts = new XmlNode("filter_shortcuts");
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            FilterEntry fe = (FilterEntry) it.next();
            XmlNode filterNode = new XmlNode("filter");
            XmlNode nameNode = new XmlNode("name");
            XmlNode valueNode = new XmlNode("value");
            nameNode.setCdata(fe.name);
            // Values are written raw, and this marker tells fromXml() not to unescape them.
            nameNode.setAttribute("new_filter", "true");
            valueNode.setCdata(fe.value);
            filterNode.addChild(nameNode);
            filterNode.addChild(valueNode);
            shortcuts.addChild(filterNode);
        }
        return shortcuts;
    }

    public synchronized void fromXml(XmlNode shortcuts) {
        // Replaces all existing entries. Entries go through put(), so names are lowercased and a
        // repeated name overwrites the earlier value.
        entries = new ObjectList();
        for (Iterator it = shortcuts.getChildren().iterator(); it.hasNext(); ) {
            XmlNode shortcutNode = (XmlNode) it.next();
            XmlNode nameNode = shortcutNode.getChild("name");
            XmlNode valueNode = shortcutNode.getChild("value");
            if (nameNode == null || valueNode == null) // must have both
                continue;

            if (nameNode.getAttribute("new_filter") != null && nameNode.getAttribute("new_filter").equals("true")) {
                put(nameNode.getValue(), valueNode.getValue());
            } else {
                // Values without the new_filter marker are stored escaped and are unescaped here.
                String fValue = TextUtils.unescapeHtml(valueNode.getValue());
                put(nameNode.getValue(), fValue);
            }
        }
    }

    public boolean isFirst(String shortName) {
        FilterEntry fe = (FilterEntry) entries.first();
        // An empty map counts as both first and last, so moves on it do nothing.
        if (fe == null)
            return true;
        else
            return fe.name.equalsIgnoreCase(shortName);
    }

    public boolean isLast(String shortName) {
        FilterEntry fe = (FilterEntry) entries.last();
        if (fe == null)
            return true;
        else
            return fe.name.equalsIgnoreCase(shortName);
    }

    public synchronized void moveUp(String shortName) {
        if (shortName == null)
            return;
        if (isFirst(shortName))
            return;
        // indexOf() gives -1 for an unknown name, which the guard skips.
        int pos = indexOf(shortName);
        if (pos > 0) {
            FilterEntry fe = (FilterEntry) entries.get(pos);
            FilterEntry up2 = (FilterEntry) entries.get(pos - 1);
            // set() takes the element first, then the index; the two calls swap the entries.
            entries.set(up2, pos);
            entries.set(fe, pos - 1);
        }
    }

    public synchronized void moveDown(String shortName) {
        if (shortName == null)
            return;
        if (isLast(shortName))
            return;
        int pos = indexOf(shortName);
        // A name that is found and is not last always has a successor, so pos + 1 is in range.
        if (pos >= 0) {
            FilterEntry fe = (FilterEntry) entries.get(pos);
            FilterEntry down2 = (FilterEntry) entries.get(pos + 1);
            entries.set(down2, pos);
            entries.set(fe, pos + 1);
        }
    }

}
