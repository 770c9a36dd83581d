/*
 * Renders cell values as text in a JTextField, with background and border taken from a
 * DefaultTableCellRenderer set up for the same cell.
 */
package CVS.order.log;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class TextCellRenderer extends JTextField implements TableCellRenderer
{
  private final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

  final ActivityLogTable table;

  public TextCellRenderer(ActivityLogTable owner)
  {
    super();
    this.table = owner;

    setAlignmentX(JTextField.LEFT_ALIGNMENT);
  }


  @Override
  public Component getTableCellRendererComponent(final JTable table, Object document, boolean isSelected, boolean hasFocus, int row, int column)
  {

    defaultRenderer.getTableCellRendererComponent(table, document, isSelected, hasFocus, row, column);
    // Text is always blue whatever the selection state; only the background and border follow the
    // default renderer.
    setForeground(Color.BLUE);

    setBackground(defaultRenderer.getBackground());
    setBorder(defaultRenderer.getBorder());

    // Null renders as empty text and other values use toString, so a StyledLogDocument shows its
    // plain text.
    setText(document == null ? "" : document.toString());
    return this;
  }


}
