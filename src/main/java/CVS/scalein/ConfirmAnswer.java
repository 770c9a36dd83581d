/*
 * Carries the prompt's yes/no answer from the event thread to the placing thread.
 */
package CVS.scalein;

class ConfirmAnswer
{
    volatile boolean confirmed;
    
    ConfirmAnswer(final IcebergScaleInPlacer owner) {
        super();
        this.confirmed = false;
    }
}
