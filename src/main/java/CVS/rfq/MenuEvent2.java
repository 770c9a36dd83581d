package CVS.rfq;

import CVS.quotes.Rfq;

/**
 * Fixed once built. label carries the menu command and source carries the selection label.
 */
class MenuEvent2 {

    private String label;
    private String source;
    // rfq to which the command applies
    private Rfq rfq;

    /**
     * Initializes menu event.
     * @param label Menu command.
     * @param source Label of the selection.
     * @param rfq Selected RFQ.
     */
    public MenuEvent2( final String label, final String source, final Rfq rfq ) {
        this.label = label;
        this.source = source;
        this.rfq = rfq;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @return Returns the rfq.
     */
    public Rfq getRfq() {
        return rfq;
    }
}
