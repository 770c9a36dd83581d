/*
 * Growable list of strings kept in insertion order on a Vector; get casts each stored element back
 * to String.
 */
package CVS.util;

import java.util.Vector;

class StringList
{
    private Vector items = new Vector();

    public StringList()
    {
    }

    public void add(String s)
    {
        items.addElement(s);
    }

    public int size()
    {
        return items.size();
    }

    public String get(int index)
    {
        return (String) items.elementAt(index);
    }
}
