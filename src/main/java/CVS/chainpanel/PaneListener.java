package CVS.chainpanel;

import CVS.contract.Contract;

/**
 * A top level listener for an option chain pane.
 * 
 * An instance implementing this listener can get the
 * selected contract from the chain pane and react to
 * the pane size change.
 */
public interface PaneListener {

    /**
     * The event fired when the user selects a contract.
     * 
     * @param contract the selected contract in the dropdown.
     */
    void onContractSelected(Contract contract);

    /**
     * The event fired when the pane width changed by the user.
     */
    void onWidthChanged();

    /**
     * The event fired when the pane height changed by the user.
     */
    void onHeightChanged();

    /**
     * The event fired when mouse enterd in the inner pane.
     */
    void onMouseEntered();

    /**
     * The event fired when mouse exited from the containing pane.
     */
    void onMouseExited();
}
