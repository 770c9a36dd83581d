/*
 * Trade side whose toString returns its label localized through the OrderEntry message bundle.
 */
package CVS.quotes;

import CVS.i18n.Messages;

public enum Side {
    BUY("Buy"), SELL("Sell");

    private String label;

    private Side(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return Messages.getMessage("OrderEntry", this.label);
    }
}
