/*
 * Renders list cells the default way, then paints in red any value found in a shared set.
 */
package CVS.infoline;

import java.awt.Color;
import java.awt.Component;
import java.util.HashSet;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class HighlightCellRenderer extends DefaultListCellRenderer {

  /**
   * Kept by reference, so entries added to or removed from the caller's set take effect on the
   * next repaint; a null set turns highlighting off.
   */
  private HashSet highlighted;

  public HighlightCellRenderer(HashSet filtered) {
    super();

    this.highlighted = filtered;
  }

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected,
        cellHasFocus);

    if (highlighted != null && highlighted.contains(value)) {
      setForeground(Color.RED);
    }

    // The renderer itself is returned and reused for every cell.
    return this;
  }
}
