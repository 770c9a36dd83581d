package CVS.ui.options;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * The combo box cell renderer
 */
class ItemCellRenderer extends DefaultListCellRenderer
{

  @Override
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus)
  {
    // Values that are not rendering options (e.g. null) are rendered by the default renderer
    // as they are.
    if (!(value instanceof RenderingOption))
      return super.getListCellRendererComponent(list, value,
          index, isSelected, cellHasFocus);

    RenderingOption item = (RenderingOption) value;
    // The option's label is shown instead of its toString.
    return super.getListCellRendererComponent(list, item.getLabel(),
        index, isSelected, cellHasFocus);
  }
}
