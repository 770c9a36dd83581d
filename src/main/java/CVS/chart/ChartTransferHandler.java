/*
 * Lets a ChartArea act as a copy-only drag and clipboard source by building a Transferable from
 * the chart, its indicators and its character mapper. Failures are reported and produce null,
 * which Swing's TransferHandler takes as nothing to export.
 */
package CVS.chart;

import CVS.chart.table.ChartClipboard;
import CVS.util.ErrorReporter;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

class ChartTransferHandler
        extends TransferHandler {

    final ChartArea owner;

    ChartTransferHandler(ChartArea area) {
        super();
        this.owner = area;
    } // ()

    @Override
    protected Transferable createTransferable(JComponent c) {
        try {
            // The trailing true flag is passed unchanged to ChartClipboard.createTransferable.
            return ChartClipboard.createTransferable(owner.chart, owner.indicators, owner.charMapper, true);
        } catch (Exception exc) {
            ErrorReporter.report(exc, getClass());
            return null;
        }
    } // createTransferable()

    @Override
    public int getSourceActions(JComponent c) {
        // COPY is the only action offered, so a drop never moves or removes data from the chart.
        return COPY;
    } // getSourceActions()

} // class
