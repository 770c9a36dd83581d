package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteModel;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Gathers instrument additions and updates from any thread and hands them to the model in one
 * batch per run. All buffer state is guarded by this object's monitor.
 */
class ModelUpdateBuffer extends ScheduledTask {  
    private ObjectList addBuffer; 
    private ObjectList updateBuffer; 
    private ObjectList removeBuffer; 
    private ObjectList changeBuffer; 
    private boolean pendingFullReload;
    private boolean dirty;
    final FuturesTableModel model;
    
    public ModelUpdateBuffer(FuturesTableModel futuresModel) {
        super();  
        this.addBuffer=new ObjectList(); 
        this.updateBuffer=new ObjectList(); 
        this.removeBuffer=new ObjectList(); 
        this.changeBuffer=new ObjectList();
        Objects.requireNonNull(futuresModel);
        this.model=futuresModel;
    }
    
    /**
     * Runs only once. Later calls return before the buffers could be released again.
     */
    @Override
    public void cancelSafely() {
        if (this.isCancelled()) {
            return;
        }
        addBuffer.release();
        updateBuffer.release();
        removeBuffer.release();
        changeBuffer.release();
        super.cancelSafely();
    }
    
    /**
     * After this, additions and updates are dropped until the next run, because the full reload
     * will cover them.
     */
    public void requestFullReload() {
        synchronized(this) {
            this.dirty = true;
            this.pendingFullReload = true;
        }
    }
    
    public void addInstrument(Contract contract) {
        synchronized(this) {
            if (pendingFullReload) {
                return;
            }
            
            // early detect if the addition does not refer to our contracts subset
            if (!matchesUnderlying(contract)) {
                return;
            }
            
            // Marks work for the next run even when the contract is already buffered.
            this.dirty = true;
            // The list holds each addition once, however many times it is reported.
            if (addBuffer.indexOfEqual(contract) < 0) {
                // we only want one addition
                addBuffer.add(contract);
            }
            // An addition replaces any pending update of the same contract, so the model never
            // gets both.
            updateBuffer.remove(contract);
        }
    }
    
    public void updateInstrument(Contract contract) {
        synchronized(this) {
            // no point in checking for an update if we'll reload full contracts chain
            if (pendingFullReload) {
                return;
            }
            
            // early detect if the update does not refer to our contracts subset
            if (!matchesUnderlying(contract)) {
                return;
            }
            
            this.dirty = true;
            
            // A contract that is waiting to be added skips the update list, and each update is
            // kept only once.
            if (addBuffer.indexOfEqual(contract) < 0) {
                // we do not care about the update if we already added the contract
                if (updateBuffer.indexOfEqual(contract) < 0) {
                    updateBuffer.add(contract);
                }
            }
        }
    }
    
    // matches the contract against the current model's underlying
    private boolean matchesUnderlying(Contract contract) {
        // With no strike data every contract fails to match, so nothing is buffered.
        QuoteModel quote = model.getStrikeData();
        
        if (quote == null) {
            return false;
        }
        ContractFactory factory = ContractFactory.getInstance();
        Contract underlying = quote.getUnderlying();
        // The underlying is normalized when the factory can resolve it, then fully resolved, so it
        // compares equal to the contract forms being reported.
        if (factory.canResolve(underlying)) {
            underlying = factory.normalize(underlying);
        }
        return factory.resolveFully(underlying).equals(contract);
    }

    /**
     * Takes a snapshot of the buffers and resets them under the lock. The model refresh then runs
     * outside the lock, so producers are not blocked while the model rebuilds.
     */
    @Override
    public void execute() {
        boolean fullReload;
        boolean proceed = false;
        synchronized(this) {
            // Nothing changed since the last run, so the model is not refreshed.
            if (!dirty) {
                return;
            }
            proceed = true;
            removeBuffer.clear();
            changeBuffer.clear();
            // we full duplicate updates
            removeBuffer.addAll(this.addBuffer.getView());
            changeBuffer.addAll(this.updateBuffer.getView());
            
            // we detach the buffered additions and updates
            fullReload=pendingFullReload;
            // Reset together with the copy, so a change that arrives during the refresh sets dirty
            // again and is picked up next run.
            dirty = false;
            pendingFullReload = false;
            addBuffer.clear();
            updateBuffer.clear();
        }
        if (proceed) {
            model.refreshModel(removeBuffer.getView(), changeBuffer.getView(), fullReload);
        }
    }
}
