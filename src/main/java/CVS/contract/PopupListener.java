package CVS.contract;

/**
 * Notified by SymbolCompletion. Each call is wrapped, so a listener that throws is reported and
 * the others still run.
 */
public interface PopupListener {

    /**
     * Fired when the popup is shown.
     */
    void popupShown();

    /**
     * Fired when a value has been selected from the popup.
     */
    void selectionPerformed();

    /**
     * Fired when an update for the selected value is requested.
     */
    void updateForSelection();

    /**
     * Fired when the popup is hidden.
     */
    void popupHidden();
}
