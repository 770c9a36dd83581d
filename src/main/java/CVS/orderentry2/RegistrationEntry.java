/*
 * Serves as the DomBook handed to subscribers for one contract, forwarding field, side and mode
 * queries to whichever session book currently backs it and returning null while none does.
 * Per-level reference counts tell the manager, through maxLevel, how deep a book to seek.
 * setSource swaps the backing book and pushes its current state to the entry's own listeners, so
 * those listeners survive a change of session.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.quotes.DataSource2;
import CVS.quotes.DataSetFields;
import CVS.dom.DomBook;
import CVS.dom.DomBookListener;
import CVS.dom.DomQuoteMode;
import CVS.dom.DomSide;

import java.util.Map;

class RegistrationEntry extends LifecycleObject implements DomBook {
	private Contract key;
    private DomBook source;
    private ObjectList listeners;
    /**
     * The one listener this entry attaches to its backing book; setSource moves it from the old
     * book to the new one.
     */
    private StatusListenerAdapter entryListener;
    /**
     * assignedLevel is the level the backing book was requested at, set by the manager and
     * compared with maxLevel; currentLevel starts at -1 and is what depth reports.
     */
    private int assignedLevel, 
                currentLevel;
    private NullSafeHashtable refCounts;
    private DataSource2 scope;
    
    public RegistrationEntry(Contract key, DataSource2 scope) {
        this.key = key;
        this.scope = scope;
        
        this.listeners = new ObjectList();
        this.entryListener = new StatusListenerAdapter(this);
        this.refCounts = new NullSafeHashtable();
        
        assignedLevel = 0;
        currentLevel = -1;
   }
    
    
    @Override
    public void release() {
        if (isReleased2())
            return;
        
        setSource(null);
        
        listeners.release();
        refCounts.clear();
        
        super.release();
    }
    
    
    public synchronized void increment(int level) {
        Integer n = (Integer)refCounts.get(level);
        if (n == null)
            n = 0;
        refCounts.put(level, n + 1);
    }

    
    /**
     * A level with no count is left alone; otherwise the count drops by one and may reach zero or
     * below, which maxLevel ignores.
     */
    public synchronized void decrement(int level) {
        Integer n = (Integer)refCounts.get(level);
        if (n == null)
            return;
        refCounts.put(level, n - 1);
    }
    
    
    /**
     * Returns the deepest level with a positive count, and -1 outranks every other level; counts
     * {5: 1, 10: 0, 3: 2} give 5, any positive count at -1 gives -1, and no positive count gives
     * 0.
     */
    public synchronized int maxLevel() {
        int max = 0;

        for (Object o : refCounts.entrySet()) {
            Map.Entry<Integer, Integer> mapping = 
                    (Map.Entry<Integer, Integer>)o;
            int level = mapping.getKey();
            int count = mapping.getValue();

            if (count <= 0)
                continue;
            if (level == -1) { // everything?
                max = -1;
                break;
            } 
            max = Math.max(max, level);
        }
        
        return max;
    }
    
    
    /**
     * The listener leaves the old book before the swap and joins the new one only after the
     * entry's listeners have received the new book's snapshot; setting null sends nothing.
     */
    public void setSource(DomBook source) {
        if (this.source != null) {
            this.source.removeListener(entryListener);
        } 
        
        this.source = source;
        
        if (source != null)
            notifyListeners(source.getFields(),
                            source.bids(),
                            source.offers());

        if (this.source != null)
            this.source.addListener(entryListener);
    }
    
    
	@Override
	public void addListener(DomBookListener r) {
	    listeners.add(r);
	}

	
	@Override
	public void removeListener(DomBookListener r) {
	    listeners.removeIdentity(r);
	}

	
	final void notifyListeners(DataSetFields fields, 
	                           DomSide bids, 
	                           DomSide offers) {
	    for (DomBookListener r : (Iterable<DomBookListener>)listeners) {
	        r.onBookChanged(this, fields, bids, offers);	
	    }
	}
	

    @Override
    public DataSource2 getSource() {
        return scope;
    }


    @Override
    public DataSetFields getFields() {
        return (source != null ? source.getFields() : null);
    }


    @Override
    public DataSetFields getChange() {
        return (source != null ? source.getChange() : null);
    }
    
    
    public int getAssignedLevel() {
        return assignedLevel;
    }
    

    @Override
    public int depth() {
        return currentLevel;   
    }


    @Override
    public DomQuoteMode mode() {
        return (source != null ? source.mode() : null);  
    }


    @Override
    public DomSide bids() {
        return (source != null ? source.bids() : null);
    }


    @Override
    public DomSide offers() {        
        return (source != null ? source.offers() : null);        
    }
    
    
    public void setAssignedLevel(int level) {
        assignedLevel = level;
    }
    
    
    public boolean hasSource() {
        return (source != null);
    }
}
