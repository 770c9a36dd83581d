/*
 * Background task submitted by TradesRecapActions.copyToClipboard: it builds a copier around the
 * recap data, copies the data to the clipboard and then releases the copier.
 */
package CVS.q.H.trades;

import CVS.trades.recap2.RecapClipboardCopier;
import CVS.trades.recap2.TradesRecap;
import CVS.util.RunnableTask;

/**
 * Task copying the trades recap to the clipboard.
 * 
 * @see TradesRecapActions#copyToClipboard
 */
class CopyRecapTask extends RunnableTask {

    final TradesRecap data;

    CopyRecapTask(TradesRecap data) {
        this.data = data;
    }

    @Override
    public void execute() {

        RecapClipboardCopier copier = new RecapClipboardCopier(data);
        copier.copyToClipboard();
        copier.release();
    }

}
