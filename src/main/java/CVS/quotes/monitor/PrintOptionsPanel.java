/*
 * Offers three check boxes, preset from the constructor's arguments, for inverting dark colors,
 * printing page numbers and enabling the print settings dialog. The caller reads the user's
 * choices back through the three getters; the panel writes them nowhere else.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;

import javax.swing.Box;
import javax.swing.BoxLayout;

class PrintOptionsPanel extends ComponentPanel {
    //----Data fields
    private static String filterLabel = "Filter";
    private static String dialogLabel = "Dialog";
    private static String pageLabel = "Page nr.";
    private CVSCheckBox invertCheckBox;
    private CVSCheckBox dialogCheckBox;
    private CVSCheckBox pageNumberCheckBox;

    //----Constructor
    public PrintOptionsPanel(boolean invertColors, boolean pageNumber, boolean dialog) {
        super();
        invertCheckBox = new CVSCheckBox(filterLabel, "Invert colors if they are dark");
        invertCheckBox.setSelected(invertColors);
        dialogCheckBox = new CVSCheckBox(dialogLabel, "Print settings dialog is enabled");
        dialogCheckBox.setSelected(dialog);
        pageNumberCheckBox = new CVSCheckBox(pageLabel, "Print page number");
        pageNumberCheckBox.setSelected(pageNumber);
        // buildLayout reads the check box fields, so it must run after they are created.
        buildLayout();
    }

    /**
     * Each check box sits in its own horizontal row with a 20-pixel left indent and trailing glue,
     * which keeps it left-aligned. The rows are stacked vertically with 10-pixel gaps, and glue at
     * the bottom takes up any extra height.
     */
    private void buildLayout() {
        ComponentPanel pnlInvert = new ComponentPanel();
        pnlInvert.setLayout(new BoxLayout(pnlInvert, BoxLayout.X_AXIS));
        pnlInvert.add(Box.createHorizontalStrut(20));
        pnlInvert.add(invertCheckBox);
        pnlInvert.add(Box.createHorizontalGlue());

        ComponentPanel pnlPageNr = new ComponentPanel();
        pnlPageNr.setLayout(new BoxLayout(pnlPageNr, BoxLayout.X_AXIS));
        pnlPageNr.add(Box.createHorizontalStrut(20));
        pnlPageNr.add(pageNumberCheckBox);
        pnlPageNr.add(Box.createHorizontalGlue());

        ComponentPanel pnlDialog = new ComponentPanel();
        pnlDialog.setLayout(new BoxLayout(pnlDialog, BoxLayout.X_AXIS));
        pnlDialog.add(Box.createHorizontalStrut(20));
        pnlDialog.add(dialogCheckBox);
        pnlDialog.add(Box.createHorizontalGlue());

        //Build layout
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(10));
        add(pnlInvert);
        add(Box.createVerticalStrut(10));
        add(pnlPageNr);
        add(Box.createVerticalStrut(10));
        add(pnlDialog);
        add(Box.createVerticalStrut(10));
        add(Box.createVerticalGlue());
    }

    /**
     * These getters return the current selection, which may differ from the constructor values
     * once the user has clicked.
     */
    public boolean isInvertColors() {
        return invertCheckBox.isSelected();
    }

    public boolean isPageNumber() {
        return pageNumberCheckBox.isSelected();
    }

    public boolean isDialogEnabled() {
        return dialogCheckBox.isSelected();
    }
}
