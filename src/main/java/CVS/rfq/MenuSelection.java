/*
 * Plain holder that RfqMenu.showMenu fills with the row label and RFQ; the constructor ignores its
 * owner argument.
 */
package CVS.rfq;

import CVS.quotes.Rfq;

/**
 * Menu selection.
 */
class MenuSelection {
    public MenuSelection( final RfqMenu owner ) {
    }

    public String label;
    public Rfq rfq;
}
