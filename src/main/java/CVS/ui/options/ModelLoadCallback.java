/*
 * Executable that resolves the underlying of a contract and records it both in a shared set of
 * underlyings and in a map keyed by the original contract. It locks each collection separately
 * while writing to it.
 */
package CVS.ui.options;

import CVS.contract.Contract;
import CVS.contract.UnderlyingResolver;
import CVS.util.Executable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

class ModelLoadCallback implements Executable {
    private Contract contract;
    private HashSet underlyings;
    HashMap underlyingMap;
    
    public ModelLoadCallback(FuturesTableModel futuresModel, Contract contract, HashSet underlyings, HashMap underlyingMap) {
        super();
        Objects.requireNonNull(futuresModel);
        this.contract=contract;
        this.underlyings=underlyings;
        this.underlyingMap=underlyingMap;
    }
    
    @Override
    public void execute() {
        // make sure we do not have doubles
        Contract underlying = UnderlyingResolver.resolveUnderlying(contract);
        // The set keeps a single entry per underlying; anyone else using these collections has to
        // lock the same objects.
        synchronized(underlyings) {
            underlyings.add(underlying);
        }
        synchronized(underlyingMap) {
            underlyingMap.put(contract, underlying);
        }
    }

    
}
