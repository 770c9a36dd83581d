package CVS.volatility;

import CVS.G.greeks.OptionModel;

import java.util.Objects;

/**
 * internal helper class to define an entry in the greeks computer pool 
 **/
class ComputerEntry { 
    public OptionModel computer; 
    public int refCount;
    public long lastUsed;
    
    /**
     * The pool is only checked for null. refCount is raised by acquireComputer.
     */
    ComputerEntry(GreeksComputerPool usePool) { 
        Objects.requireNonNull(usePool);       
        computer = null; 
        refCount = 0; 
        lastUsed = 0l; 
    }
} // end of ComputerEntry
