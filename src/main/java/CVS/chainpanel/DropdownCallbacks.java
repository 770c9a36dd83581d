package CVS.chainpanel;

import CVS.contract.Contract;

/**
 * Callback interface for a QCCB display owner.
 * 
 * The owner of a QCCB display panel receive events relative
 * to dialog opening and closing from the underlying display.
 */
public interface DropdownCallbacks {

    /**
     * The event fired when the user selected a contract from
     * the QCCB panel dropdown.
     * 
     * @param contract the selected contract from the dropdown panel.
     */
    void onContractSelected(Contract contract);

    /**
     * Handles the QCCB panel close request from the display controller.
     * Requested only in the panel display mode.
     */
    void close();

    /**
     * Handles the QCCB panel open request from the display controller.
     * Requested only in the panel display mode.
     */
    void open();
}
