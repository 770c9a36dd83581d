/*
 * Performs the actions of the overlay menu for the overlay found at the point set by setTarget, in
 * the ChartPanel set by setOverlayModel. Both setters must be called before an action that needs
 * them. Swap and remove bracket their overlay lookups with block and unblock on the shared
 * UndoManager. Removal then registers its own undo pair, and renaming updates the title box, the
 * series descriptor and any XLS source.
 */
package CVS.chart;

import chart.undo.RemoveOverlayUndo;
import chart.undo.RestoreOverlayUndo;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.UndoManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * The action command string picks the branch; commands that match none of the four are ignored.
 */
class OverlayMenuListener implements ActionListener {
    private int pointX;
    private int pointY;
    private ChartPanel overlayModel;
    final ChartArea chart;

    OverlayMenuListener(ChartArea chart) {
        Objects.requireNonNull(chart);
        this.chart = chart;
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("Action set as main overlay")) {
            overlayModel.getOverlayAt(pointX, pointY);
        }
        else if (event.getActionCommand().equals("Action swap with primary")) {
            // The lookup runs between block and unblock on the UndoManager, and only then does the
            // chart swap the primary overlay at the same point.
            UndoManager.ensureInstance().block();
            overlayModel.getOverlayAt(pointX, pointY);
            UndoManager.ensureInstance().unblock();
            chart.setPrimaryOverlayAt(pointX, pointY);
        }
        else if (event.getActionCommand().equals("Action remove overlay")) {
            // remove indicator (series)
            UndoManager.ensureInstance().block();
            // The main overlay's name is read before the removal so that it can be restored
            // afterwards and recorded in the undo pair.
            String s = overlayModel.getOverlayName();
            ChartOverlay m = overlayModel.getOverlayAt(pointX, pointY);
            UndoManager.ensureInstance().unblock();
            if (m != null) {
                // The undo pair is built before the removal, so it captures the overlay count as
                // it was while the overlay was still present.
                RestoreOverlayUndo e1 = new RestoreOverlayUndo(chart.frame.getName(), m, overlayModel.getOverlayCount(), s);
                RemoveOverlayUndo o1 = new RemoveOverlayUndo(chart.frame.getName(), m.getOverlayName(), s);
                UndoManager.ensureInstance().block();
                // The removal runs between block and unblock, and the prepared pair is then added
                // to the UndoManager as a single entry.
                chart.removeOverlayAt(pointX, pointY);
                // If the removal changed the main overlay, the name read earlier is set back as
                // the main overlay.
                if (!s.equals(overlayModel.getOverlayName())) overlayModel.setMainOverlay(s);
                UndoManager.ensureInstance().unblock();
                UndoManager.ensureInstance().addUndoable(e1, o1);
            }
        }
        else if (event.getActionCommand().equals("Action edit chart name")) {
            ChartNameDialog dialog = new ChartNameDialog(chart);
            dialog.showDialog(chart, Messages.getMessage("General", "id_edit_chart_name"), true);
            // The title box label changes first, then the label of the first non-null descriptor,
            // checked in the order chart, spread, point-and-figure.
            if (dialog.isConfirmed()) {
                ((OverlayBox) chart.titleBox).setLabel(dialog.getChartName());
                try {
                	if (chart.chart.getSymbolInfo().getChartDescriptor() != null) {
                    	chart.chart.getSymbolInfo().getChartDescriptor().setLabel(dialog.getChartName());
                	} else if (chart.chart.getSymbolInfo().getSpreadDescriptor() != null) {
                        chart.chart.getSymbolInfo().getSpreadDescriptor().setCachedLabel(dialog.getChartName());
                	} else if (chart.chart.getSymbolInfo().getPfDescriptor() != null) {
                    	chart.chart.getSymbolInfo().getPfDescriptor().setLabel(dialog.getChartName());
                	}
                    // A series loaded from an XLS file also gets the new name as its source
                    // description.
                    if (chart.chart.getSymbolInfo().getDataSource().getType() == DataSourceType.XLS_FILE) {
                        chart.chart.getSymbolInfo().getDataSource().getXlsSource().setDescription(dialog.getChartName());
                    }
                }
                catch (Throwable e) {
                    // A failure is reported, but the title box keeps the label it was already
                    // given.
                    ErrorReporter.report(e, ChartArea.class, "Charts - failed to set description");
                }
            }
            // The dialog is disposed whether or not the user confirmed it.
            dialog.disposeDialog();
        }
    }

    /**
     * These coordinates are used by every later action until setTarget is called again.
     */
    public void setTarget(int x, int y) {
        pointX = x;
        pointY = y;
    }

    public void setOverlayModel(ChartPanel overlayModel) {
        this.overlayModel = overlayModel;
    }
}
