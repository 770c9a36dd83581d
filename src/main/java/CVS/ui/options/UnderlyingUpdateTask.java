/*
 * Task that resolves the primary underlying of one contract through UnderlyingResolver and appends
 * it to the owner's allOptions list; when no underlying is found, nothing is added.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.UnderlyingResolver;
import CVS.util.Executable;

import java.util.Objects;

class UnderlyingUpdateTask implements Executable {
    
    private Contract contract;
    private ObjectList sink;
    
    final TablesManager owner;
    
    public UnderlyingUpdateTask(TablesManager owner, Contract contract, ObjectList sink) {
        Objects.requireNonNull(owner);
        
        this.owner = owner;
        this.contract = contract;
        this.sink = sink;
    }

    @Override
    public void execute() {
        Contract underlying = UnderlyingResolver.getPrimaryAsUnderlying(contract);
    	if (underlying != null) {
    		owner.allOptions.add(underlying);
    	}
    }
}
