package CVS.contractview;

import java.awt.Component;

import javax.swing.JTable;

import CVS.text.CellGrid;

/**
 * <p>Title: CVS</p>
 * <p>Description: Renders bid prices, and bid size entries.</p>
 */

class BidRenderer extends StripedCellRenderer {
  /**
   * Convenience constructor that takes a default grid object.
   *
   * @param theme LookSettings
   */
  public BidRenderer(LookSettings theme) {
    // The null grid is handed to the two-argument constructor as is.
    this(theme, null);
  }

  public BidRenderer(LookSettings theme, CellGrid grid) {
    super(theme, grid);
  }

  /**
   * getTableCellRendererComponent
   *
   * @param table JTable
   * @param value Object
   * @param isSelected boolean
   * @param hasFocus boolean
   * @param row int
   * @param column int
   */
  @Override
  public Component getTableCellRendererComponent(JTable table,
      Object value, boolean isSelected,
      boolean hasFocus, int row, int column) {

    Component comp = super.getTableCellRendererComponent(table,
        value, isSelected,
        hasFocus, row, column);
    // This is set after super and overrides its foreground, selected cells included. Because the
    // colour is read on each call, theme changes show on the next paint.
    comp.setForeground(getTheme().getColor(ThemeColor.DATA_BID));
    return comp;
  }

}
