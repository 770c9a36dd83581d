/*
 * Ordered, case-insensitive map of names to values, kept as NameValue pairs in an ObjectList with
 * the keys stored in lowercase. put replaces an existing value in place or appends a new pair. get
 * returns "" for an unknown name, and parse substitutes a stored value when the text names an
 * entry. Entries can be reordered with moveUp and moveDown, or reloaded from XML children holding
 * name and value elements. All methods except load, isFirst, isLast and the two move methods
 * synchronize on the instance.
 */
package CVS.filter;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

public class ValueList {
    private ObjectList entries = new ObjectList();

    public ValueList() { }

    public synchronized void put(String name, String newValue) {
        // A null or empty name or value is ignored, so no stored value is ever empty.
        if (name == null || newValue == null ||
            name.length() < 1 || newValue.length() < 1)
            return;

        // "none" is never stored
        if (name.equalsIgnoreCase("none"))
            return;

        String lowerName = name.toLowerCase();

        boolean matched = false;
        for (int i = 0; i < entries.size(); i++) {
            NameValue nv = (NameValue) entries.get(i);
            // A match updates only the value; the entry keeps its position and its lowercase key.
            if (nv.key.equalsIgnoreCase(lowerName)) {
                nv.value = newValue;
                matched = true;
                break;
            }
        }
        if (!matched) {
            entries.add(new NameValue(this,lowerName,newValue));
        }
    }

    public synchronized void remove(String name) {
        if (name == null)
            return;
        String lowerName = name.toLowerCase();
        for (int i = 0; i < entries.size(); i++) {
            NameValue nv = (NameValue) entries.get(i);
            if (nv.key.equalsIgnoreCase(lowerName))
                entries.removeIdentity(nv);
        }
    }

    /**
     * Returns only the lowercase keys, in their current order, taken from a newly built list.
     */
    public synchronized ObjectListView snapshot() {
        ObjectList keys = new ObjectList();
        for (Iterator i = entries.iterator(); i.hasNext();) {
            NameValue nv = (NameValue) i.next();
            keys.add(nv.key);
        }
        return keys.getView();
    }

    public synchronized String get(String name) {
        if (name == null)
            return null;
        for (Iterator i = entries.iterator(); i.hasNext();) {
            NameValue nv = (NameValue) i.next();
            if (nv.key.equalsIgnoreCase(name)) {
                return nv.value;
            }
        }
        // Since put never stores an empty value, "" reliably signals that the name is absent.
        return "";
    }

    /**
     * The definition a text stands for: the value stored under it when the text names an entry,
     * else the text itself.
     */
    public synchronized String parse(String text) {
        if (text == null)
            return null;
        // With "foo" mapped to "bar", the text " Foo " returns "bar", while unknown text comes
        // back unchanged and untrimmed.
        String value = get(text.trim());
        return value == null || value.length() == 0 ? text : value;
    }

    /**
     * A null name matches nothing, so the result is -1.
     */
    public synchronized int indexOf(String name) {
        for (Iterator i = entries.iterator(); i.hasNext();) {
            NameValue nv = (NameValue) i.next();
            if (nv.key.equalsIgnoreCase(name)) {
                return entries.indexOf(nv);
            }
        }
        return -1;
    }

    /*---------------------------- I/O Operations -----------------------------*/

    /**
     * Loads the object with persisted data.
     *
     * @param node represents the root node of the filter.
     */
    public void load(XmlNode node) {
        // load discards all current entries and feeds each pair through put, so "none", empty
        // pairs and repeated names are handled exactly as put handles them.
        entries = new ObjectList();
        Vector etries = node.getChildren();
        for (Iterator i = etries.iterator(); i.hasNext();) {
            XmlNode entry = (XmlNode) i.next();
            XmlNode n = entry.getChild("name");
            XmlNode v = entry.getChild("value");
            if (n != null && v != null) {
                put(n.getValue(), v.getValue());
            }
        }
    }

    public boolean isFirst(String name) {
        NameValue first = (NameValue) entries.first();
        // A null first entry counts as first for any name, so moveUp then does nothing.
        if (first == null)
            return true;
        return first.key.equalsIgnoreCase(name);
    }

    public boolean isLast(String name) {
        NameValue last = (NameValue) entries.last();
        if (last == null)
            return true;
        return last.key.equalsIgnoreCase(name);
    }

    public void moveUp(String name) {
        if (name == null)
            return;
        if (isFirst(name))
            return;
        // With entries a, b, c, moveUp("c") finds position 2 and swaps it with position 1, giving
        // a, c, b. An unknown name gives -1 and nothing moves.
        int pos = indexOf(name);
        if (pos > 0) {
            NameValue a = (NameValue) entries.get(pos);
            NameValue b = (NameValue) entries.get(pos-1);
            entries.set(b,pos);
            entries.set(a,pos-1);
        }
    }

    public void moveDown(String name) {
        if (name == null)
            return;
        if (isLast(name))
            return;
        int pos = indexOf(name);
        // Since isLast already returned for the final entry, pos+1 is a valid index whenever pos
        // is found.
        if (pos >= 0) {
            NameValue a = (NameValue) entries.get(pos);
            NameValue b = (NameValue) entries.get(pos+1);
            entries.set(b,pos);
            entries.set(a,pos+1);
        }
    }
}
