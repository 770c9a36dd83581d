package CVS.A.unregister;

import CVS.contract.Contract;

/**
 * Supplies the current key; TaskFlusher treats a null key as "update every pair".
 */
public interface KeySource {
    Contract getKey();
}
