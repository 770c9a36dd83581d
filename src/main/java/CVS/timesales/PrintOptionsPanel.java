/*
 * Builds a small print options form with three checkboxes: invert dark colours, print page number
 * and show the print settings dialog. Each checkbox starts from a constructor argument. The
 * getters read the live check state, so callers get whatever the user has toggled since the form
 * was built.
 */
package CVS.timesales;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;

import javax.swing.Box;
import javax.swing.BoxLayout;

class PrintOptionsPanel extends ComponentPanel {
  /**
   * Shared names given to the checkboxes. They are separate from the visible descriptions passed
   * next to them.
   */
  private static String filterName = "Filter";
  private static String dialogName = "Dialog";
  private static String pageNrName = "Page nr.";
  private CVSCheckBox invertCheckbox;
  private CVSCheckBox printDialogCheckbox;
  private CVSCheckBox pageNumberCheckbox;

  public PrintOptionsPanel(boolean invert, boolean pageNumber, boolean printDialog) {
    this.invertCheckbox = new CVSCheckBox(filterName, "Invert colors if they are dark");
    this.invertCheckbox.setSelected(invert);
    this.printDialogCheckbox = new CVSCheckBox(dialogName, "Print settings dialog is enabled");
    this.printDialogCheckbox.setSelected(printDialog);
    this.pageNumberCheckbox = new CVSCheckBox(pageNrName, "Print page number");
    this.pageNumberCheckbox.setSelected(pageNumber);
    // Layout runs after all three checkboxes exist, because it adds each of them to a row.
    this.layoutCheckboxes();
  }

  /**
   * Puts each checkbox in its own horizontal row, indented 20 pixels, with glue after it so it
   * stays left-aligned. The rows are then stacked top to bottom in the order invert, page number,
   * dialog.
   */
  private void layoutCheckboxes() {
    ComponentPanel row1 = new ComponentPanel();
    row1.setLayout(new BoxLayout(row1, BoxLayout.X_AXIS));
    row1.add(Box.createHorizontalStrut(20));
    row1.add(this.invertCheckbox);
    row1.add(Box.createHorizontalGlue());
    ComponentPanel row2 = new ComponentPanel();
    row2.setLayout(new BoxLayout(row2, BoxLayout.X_AXIS));
    row2.add(Box.createHorizontalStrut(20));
    row2.add(this.pageNumberCheckbox);
    row2.add(Box.createHorizontalGlue());
    ComponentPanel row3 = new ComponentPanel();
    row3.setLayout(new BoxLayout(row3, BoxLayout.X_AXIS));
    row3.add(Box.createHorizontalStrut(20));
    row3.add(this.printDialogCheckbox);
    row3.add(Box.createHorizontalGlue());
    this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    this.add(row1);
    this.add(row2);
    this.add(row3);
  }

  public boolean isInvertColors() {
    return this.invertCheckbox.isSelected();
  }

  public boolean isPageNumber() {
    return this.pageNumberCheckbox.isSelected();
  }

  public boolean isPrintDialog() {
    return this.printDialogCheckbox.isSelected();
  }
}
