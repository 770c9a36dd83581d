package CVS.chart.orderentry;

/**
 * Allows to send an action events to a receiver
 */

interface ActionTarget {

    /**
     * Asks the receiver to repaint after a sender's visual state changes.
     */
    void refresh();

    /**
     * actionType is the sender's type byte, as OrderButton passes it.
     */
    void perform(byte actionType);
    
}
