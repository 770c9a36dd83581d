/*
 * Reserves left space in OrderTableCellRenderer cells for the tree expand/collapse icon and its
 * indent, then paints that icon. It reads the renderer's indented, treeMode, indent level,
 * showIcon and expanded state. getTableCellRendererComponent sets that state for each cell before
 * painting.
 */
package CVS.deviations.table;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.border.Border;

class TreeIndentBorder implements Border {
  /**
   * One Insets object is reused and returned by every call, so its values change on the next call.
   */
  private Insets insets = new Insets (0, 0, 0, 0);

  @Override
  public Insets getBorderInsets (Component c) {
    OrderTableCellRenderer eb = (OrderTableCellRenderer) c;

    if (eb.isIndented ()) {
      if (eb.treeMode) {
        // Indent width equals the icon width. With a 16-pixel icon at level 2, the left inset is
        // 16 + 2*16 + 5 = 53.
        insets.left = OrderTableCellRenderer.getExpandIconWidth () +
                      (eb.getIndentLevel () * OrderTableCellRenderer.getIndentWidth()) + 5;
      } else {
        insets.left = OrderTableCellRenderer.getExpandIconWidth () + 5;
      }

      insets.top = 0;
      insets.right = 0;
      insets.bottom = 0;
    } else {
      insets.left = 0;
      insets.top = 0;
      insets.right = 0;
      insets.bottom = 0;
    }

    return insets;
  }

  @Override
  public boolean isBorderOpaque ()
  {return false;}

  @Override
  public void paintBorder (Component c, Graphics g, int x, int y, int w, int h) {
    OrderTableCellRenderer eb = (OrderTableCellRenderer) c;

    // The renderer sets showIcon from isLeaf, so only non-leaf grouped rows get the icon.
    if (eb.isIndented () && !eb.isShowIcon ()) {
      Icon i = eb.isExpanded () ? OrderTableCellRenderer.getExpandIcon () : OrderTableCellRenderer.getCollapseIcon ();
      int xx = 0;
      int xo = 0;

      if (eb.treeMode) {
        xo = eb.getIndentLevel () * OrderTableCellRenderer.getIndentWidth ();
      }

      int yo;

      if (i.getIconHeight () < h) {
        // Centers the icon vertically: a 20-pixel cell with a 16-pixel icon gives 10 - 8 = 2.
        yo = (h / 2) - ((i).getIconHeight () / 2);
      } else {
        yo = 0;
      }

      i.paintIcon (c, g, xo, yo);
    }
  }
}
