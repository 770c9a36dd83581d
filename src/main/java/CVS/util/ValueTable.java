/*
 * Groups int values under string keys. add appends each value to the key's IntList, creating the
 * list on first use. keys records each distinct key once, in first-added order, which the
 * Hashtable does not keep. getEntry returns null for an unknown key.
 */
package CVS.util;

import java.util.Hashtable;

import CVS.collections.IntList;

class ValueTable
{
    private boolean dirty = false;

    private Hashtable entries = new Hashtable();
    private StringList keys = new StringList();

    public ValueTable()
    {
    }

    public void add(String key, int value)
    {
        IntList list = (IntList) entries.get(key);

        if (list == null)
        {
            list = new IntList();

            entries.put(key, list);
            keys.add(key);
        }

        list.add(value);
    }

    public StringList getKeys()
    {
        return keys;
    }

    public IntList getEntry(String key)
    {
        return (IntList) entries.get(key);
    }
}
