/*
 * Puts a SnapshotPane at the top and a ChartPane in the center, both for the instrument of one
 * DetailsModel. Each incoming QuoteModel goes to the snapshot pane, and background colors are
 * forwarded to both panes. dispose also releases the model this panel was given.
 */
package CVS.contractdetails.dialog;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contractdetails.ChartPane;
import CVS.contractdetails.SnapshotPane;
import CVS.derivatives.DetailsModel;
import CVS.quotes.QuoteModel;

import java.awt.BorderLayout;
import java.awt.Color;

public class ContractDetailsPanel
        extends ComponentPanel {
    ChartPane   detailsPane;
    SnapshotPane snapshotPane;
    DetailsModel model;

    public ContractDetailsPanel(DetailsModel detailsModel) {
        this.model = detailsModel;
        this.buildComponents();
        this.layoutComponents();
    }

    @Override
    public void dispose() {
        if (this.canClose()) {
            return;
        }
        super.dispose();
        this.detailsPane.dispose();
        this.snapshotPane.dispose();
        this.model.release();
    }

    private void buildComponents() {
        this.detailsPane = new ChartPane(this.model.getInstrument());
        this.snapshotPane = new SnapshotPane(this.model.getInstrument());
    }

    private void layoutComponents() {
        this.setLayout(new BorderLayout());
        this.add(this.snapshotPane, "North");
        this.add(this.detailsPane, "Center");
    }

    public void update(QuoteModel s2) {
        // A null quote is ignored, so the last values shown stay in place.
        if (s2 == null) {
            return;
        }
        this.snapshotPane.setSnapshot(s2);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // The panes are null until buildComponents runs, so an earlier call only colors this
        // panel.
        if (this.snapshotPane == null || this.detailsPane == null) {
            return;
        }
        this.snapshotPane.setBackground(color);
        this.detailsPane.setBackground(color);
    }
}
