/*
 * Contract for a collection of items that can be enumerated, loaded from a Hashtable and checked
 * for a dirty state.
 */
package CVS.quotes.ui;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

interface ItemStore {
    public Enumeration elements ();
    public void        load (Hashtable h);
    public Collection  items ();
    public boolean     isDirty ();
}
