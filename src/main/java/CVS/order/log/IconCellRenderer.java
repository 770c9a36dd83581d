/*
 * Cell renderer that shows Icon values as an icon with no text and any other value as text. It
 * clears the icon for non-icon values because one component paints every cell.
 */
package CVS.order.log;

import java.util.Objects;

import javax.swing.Icon;
import javax.swing.table.DefaultTableCellRenderer;

class IconCellRenderer extends DefaultTableCellRenderer
{
  final ActivityLogTable table;

  IconCellRenderer(ActivityLogTable owner)
  {
    Objects.requireNonNull(owner);
    table = owner;
  }

  @Override
  protected void setValue(Object value)
  {
    if (value instanceof Icon)
    {
      setIcon((Icon) value);
      super.setValue(null);
    } else
    {
      setIcon(null);
      super.setValue(value);
    }

  }
}
