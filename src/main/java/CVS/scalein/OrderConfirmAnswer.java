/*
 * Carries the prompt's yes/no answer from the event thread to the placing thread.
 */
package CVS.scalein;

class OrderConfirmAnswer
{
    volatile boolean confirmed;
    
    OrderConfirmAnswer(final ScaleInOrderPlacer owner) {
        super();
        this.confirmed = false;
    }
}
