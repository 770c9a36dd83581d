/*
 * Lays out the settings editor as a three-column grid above a PreviewPanel. A font editor and
 * summary section fill the left column, the table and greeks sections the middle, and the header
 * and footer sections the right. One ValuationFormBinder is built first with this panel as its
 * listener and is passed to every section, and its onChanged callback rebuilds the preview.
 * refresh pushes each section's edits back into the settings. destroy tears down the sections,
 * preview and editor before releasing the font model and the binder.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.look.settings2.LookSettings;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class PrmPanel extends ComponentPanel implements ValuationFormListener {

    private FontStyleModel grid;
    private CVS.ComponentsV2.font.FontEditor filterBar;
    private PreviewPanel previewPane;
    private SetupSummarySection summaryRow;
    private TableSection greekInputs;
    private GreeksSection productPanel;
    private HeaderSection settingsPanel;
    private FooterSection rowsPanel;
    private ValuationFormBinder presenter;

    public PrmPanel(LookSettings source) {
        moveBy(900, 500);
        // The binder must exist before the font model and the sections, because each of them
        // receives it.
        presenter = new ValuationFormBinder(source, this);
        grid = new FontStyleModel(source, presenter);
        filterBar = CVS.ComponentsV2.font.FontUtils.createEditor(grid, true, false);

        summaryRow = new SetupSummarySection(source, presenter);
        greekInputs = new TableSection(source, presenter);
        settingsPanel = new HeaderSection(source, presenter);
        rowsPanel = new FooterSection(source, presenter);
        productPanel = new GreeksSection(source, presenter);

        ComponentPanel leftSide = new TransparentPanel();
        leftSide.setLayout(new BoxLayout(leftSide, BoxLayout.Y_AXIS));
        leftSide.add(filterBar);
        leftSide.add(Box.createVerticalStrut(5));
        leftSide.add(summaryRow);

        ComponentPanel centerPart = new TransparentPanel();
        centerPart.setLayout(new BoxLayout(centerPart, BoxLayout.Y_AXIS));
        centerPart.add(greekInputs);
        centerPart.add(Box.createVerticalStrut(5));
        centerPart.add(productPanel);

        ComponentPanel rightSide = new TransparentPanel();
        rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
        rightSide.add(settingsPanel);
        rightSide.add(Box.createVerticalStrut(5));
        rightSide.add(rowsPanel);

        ComponentPanel xyPanel = new TransparentPanel();
        // One row of three equal columns with gaps of 5; the add order below sets the left, middle
        // and right columns.
        xyPanel.setLayout(new GridLayout(1, 3, 5, 5));
        xyPanel.add(leftSide);
        xyPanel.add(centerPart);
        xyPanel.add(rightSide);
        xyPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        previewPane = new PreviewPanel(source);

        setLayout(new BorderLayout());
        add(xyPanel, BorderLayout.CENTER);
        add(previewPane, BorderLayout.SOUTH);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        rowsPanel.destroy();
        settingsPanel.destroy();
        productPanel.destroy();
        greekInputs.destroy();
        summaryRow.destroy();
        previewPane.destroy();
        filterBar.destroy();
        grid.release();
        presenter.release();
        super.destroy();
    }

    /**
     * Calls only each section's commit or saveToSettings; the font editor and the preview are not
     * touched here.
     */
    public void refresh() {
        rowsPanel.commit();
        settingsPanel.commit();
        greekInputs.saveToSettings();
        productPanel.commit();
        summaryRow.saveToSettings();
    }

    @Override
    public void onChanged(LookSettings changed) {
        previewPane.refresh();
    }
}
