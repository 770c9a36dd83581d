/*
 * Assembles a small preview of the pricing view from five sample rows (underlying selector,
 * delta/theta fields, header, sample table and footer) using one LookSettings. The rows are
 * created first and then placed. The underlying and greeks rows form a left column, while the
 * header, table and footer are stacked on the right, and a ProportionalSplitPanel joins the two
 * sides under a "Preview" title. refresh discards every row and repeats both steps with the same
 * settings object, so edits made to that object since the last build appear. After destroy the
 * settings reference is null, and refresh does nothing.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.util.ErrorReporter;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.LookSettings;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class PreviewPanel extends ComponentPanel {

    /**
     * Kept so refresh can rebuild from it; destroy sets it to null.
     */
    private LookSettings settings;
    private ComponentPanel underlyingRow;
    private ComponentPanel greeksRow;
    private ComponentPanel headerRow;
    private ComponentPanel summaryRow;
    private ComponentPanel footerRow;

    public PreviewPanel(LookSettings source) {
        settings = source;
        createRows(source);
        buildPreview(source);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        disposeRows();
        settings = null;
        super.destroy();
    }

    /**
     * Must run before buildPreview, which adds these fields to its containers; each row reads the
     * settings only at construction.
     */
    private void createRows(LookSettings source) {
        underlyingRow = new UnderlyingRow(source);
        greeksRow = new DeltaThetaRow(source);
        headerRow = new HeaderRow(source);
        summaryRow = new SampleTablePanel(source);
        footerRow = new FooterRow(source);
    }

    /**
     * Each row is checked for null before destroy; the fields keep their references afterwards,
     * and refresh replaces them through createRows.
     */
    private void disposeRows() {
        if (underlyingRow != null) {
            underlyingRow.destroy();
        }
        if (greeksRow != null) {
            greeksRow.destroy();
        }
        if (headerRow != null) {
            headerRow.destroy();
        }
        if (summaryRow != null) {
            summaryRow.destroy();
        }
        if (footerRow != null) {
            footerRow.destroy();
        }
    }

    private void buildPreview(LookSettings source) {
        try {
            ComponentPanel leftPart = new ComponentPanel();
            leftPart.setLayout(new BoxLayout(leftPart, BoxLayout.Y_AXIS));
            leftPart.add(underlyingRow);
            leftPart.add(Box.createVerticalGlue());
            leftPart.add(Box.createVerticalStrut(10));
            leftPart.add(new ToolsBarSeparator());
            leftPart.add(Box.createVerticalStrut(10));
            leftPart.add(Box.createVerticalGlue());
            leftPart.add(greeksRow);
            leftPart.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            leftPart.setBackground(source.getColor(ColorKey.BACKGROUND));

            ComponentPanel rightPart = new ComponentPanel();
            rightPart.setLayout(new BorderLayout());
            rightPart.add(headerRow, BorderLayout.NORTH);
            rightPart.add(summaryRow, BorderLayout.CENTER);
            rightPart.add(footerRow, BorderLayout.SOUTH);

            ComponentPanel titlePanel = new ComponentPanel();
            titlePanel.setLayout(new BoxLayout(titlePanel, BoxLayout.X_AXIS));
            titlePanel.add(Box.createHorizontalGlue());
            titlePanel.add(new AutoSizeLabel("Preview"));
            titlePanel.add(Box.createHorizontalGlue());

            ComponentPanel mainPanel = new ProportionalSplitPanel(Orientation.HORIZONTAL, leftPart, rightPart, 10, 2.0);
            mainPanel.setHeight2(150);
            mainPanel.setBackground(source.getColor(ColorKey.BACKGROUND));
            mainPanel.setBorder(BorderFactory.createEtchedBorder());

            setLayout(new BorderLayout(10,10));
            add(titlePanel, BorderLayout.NORTH);
            add(mainPanel, BorderLayout.CENTER);

            // Sets the main panel's size directly to its preferred size instead of waiting for a
            // layout pass.
            mainPanel.setSize(mainPanel.getPreferredSize());
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "PRM - build the preview pane");
        }
    }

    public void refresh() {
        LookSettings source = settings;
        if (source == null) {
            return;
        }
        try {
            // Components are removed from this panel before the old rows are destroyed; then new
            // rows are built, placed, revalidated and repainted.
            removeAll();
            disposeRows();
            createRows(source);
            buildPreview(source);
            revalidate();
            repaint();
        } catch (Throwable err) {
            ErrorReporter.report(err, this.getClass(), "PRM - update the preview pane");
        }
    }
}
