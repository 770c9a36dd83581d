/*
 * Holds one QuoteEntry per added quote, both in per-contract lists keyed by the quote's underlying
 * and in one flat list used for iteration. Adding, removing and the per-quote lookups take the
 * map's monitor and find a quote's entry by identity within its contract's list. Iteration goes
 * over the flat list without that lock.
 */
package CVS.tooltip;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * The entry store holds quote entries grouped by their underlying contract.
 * Several entries may belong to the same contract.
 * Note that iteration over all entries is not synchronized here.
 */
class EntryStore extends LifecycleObject {
    
    /**
     * Keyed by the underlying contract, not by the quote; its monitor also guards changes to
     * allEntries.
     */
    private Hashtable entriesByQuote;
    /**
     * Flat copy of every entry in insertion order, kept in step with the map lists by addQuote and
     * removeQuote.
     */
    private ObjectList allEntries;

    public EntryStore() {
        entriesByQuote=new Hashtable();
        allEntries=new ObjectList();
    }

    @Override
    public void release() {
        if (isReleased()) return;
        synchronized(entriesByQuote) {
            Iterator values=entriesByQuote.values().iterator();
            while (values.hasNext()) {
                ObjectList list=(ObjectList)values.next();
                list.release();
            }
            entriesByQuote.clear();
        }
        allEntries.release();
        super.release();
    }

    public void addQuote(EstimationSource q) {
        synchronized(entriesByQuote) {
            ObjectList list=(ObjectList)entriesByQuote.get(q.getUnderlying());
            if (list==null) {
                list=new ObjectList(1);
                entriesByQuote.put(q.getUnderlying(), list);
            }
            // A new entry is created on every call, so adding the same quote twice yields two
            // entries, and one removeQuote removes only the first of them.
            QuoteEntry entry=new QuoteEntry(q);
            list.add(entry);
            allEntries.add(entry);
        }
    }

    public void removeQuote(EstimationSource q) {
        synchronized(entriesByQuote) {
            ObjectList list=(ObjectList)entriesByQuote.get(q.getUnderlying());
            if (list==null) return;
            for (int i=0;i<list.size();i++) {
                QuoteEntry entry=(QuoteEntry)list.get(i);
                if (entry.getQuote()==q) {
                    list.removeRange(i,1);
                    allEntries.removeIdentity(entry);
                    break;
                }
            }
            // A contract's list is dropped and released once its last entry is gone, so the map
            // only holds non-empty lists.
            if (list.size()==0) {
                entriesByQuote.remove(q.getUnderlying());
                list.release();
            }
        }
    }

    public Iterator iterateEntries() {
        return allEntries.iterator();
    }

    /**
     * Returns NaN both when the quote has no entry and when its entry has no estimate yet.
     */
    public double getValue(EstimationSource q, Side side) {
        double r=Double.NaN;
        synchronized(entriesByQuote) {
            ObjectList list=(ObjectList)entriesByQuote.get(q.getUnderlying());
            if (list!=null) {
                for (int i=0;i<list.size();i++) {
                    QuoteEntry entry=(QuoteEntry)list.get(i);
                    if (entry.getQuote()==q) {
                        r=entry.getValue(side);
                        break;
                    }
                }
            }
        }
        return r;
    }

    public QuoteContext getContext(EstimationSource q, Side side) {
        QuoteContext r=null;
        synchronized(entriesByQuote) {
            ObjectList list=(ObjectList)entriesByQuote.get(q.getUnderlying());
            if (list!=null) {
                for (int i=0;i<list.size();i++) {
                    QuoteEntry entry=(QuoteEntry)list.get(i);
                    if (entry.getQuote()==q) {
                        r=entry.getContext(side);
                        break;
                    }
                }
            }
        }
        return r;
    }
    
}
