/*
 * Copies one recap to the clipboard when run as a task; the dialog is only checked for null, and
 * the copier is released even if copying fails.
 */
package CVS.trades.recap2;

import CVS.util.RunnableTask;

import java.util.Objects;

class CopyTask extends RunnableTask {
    
    final TradesRecap recap;
    
    CopyTask ( TradesRecapDialog dial, TradesRecap recap ) {
        this.recap = recap;
        Objects.requireNonNull(dial);
    }
    
    @Override
    protected void execute () {
        RecapClipboardCopier copier = new RecapClipboardCopier (recap);
        try {
            copier.copyToClipboard ();
        } finally {
            copier.release ();
        }
    }
        
}
