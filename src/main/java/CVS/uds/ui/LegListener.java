/*
 * Receives leg change notices; LegsPane calls onChanged after each drag reorder.
 */
package CVS.uds.ui;

import CVS.contract.Contract;

public interface LegListener {
    
    public void onChanged();
    
    public void onLegClicked(int idx);
    
    public void onLegChanged(int idx, Contract instr);
}
