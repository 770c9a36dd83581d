/*
 * Callback that receives the new boolean state after a toggle.
 */
package CVS.ComponentsV2.shortcuts;

public interface ToggleListener {
    
    void toggled(boolean newState);
    
}
