package CVS.uds.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/** Renderer of rows inside a TemplatesList. */
class TemplateCellRenderer implements javax.swing.ListCellRenderer {
  /** @param owner FavouriteTemplatesList owner */
  TemplateCellRenderer(FavouriteTemplatesList owner) {
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
    // One label is reused for every row, so each call must set every property it shows.
    label = new JLabel();
  }

  /**
   * @param list JList list @param value Object value @param index int index @param selected boolean
   * selected @param hasFocus boolean hasFocus @return Component label
   */
  @Override
  public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean selected, boolean hasFocus) {
    // Every list element must be a TemplateEntry, or the cast throws.
    TemplateEntry e = (TemplateEntry) value;

    label.setIcon(e.isSelected() ? owner._favIcon : owner._noFavIcon);
    label.setText(e.toString());
    // The list colours are used even for selected rows; selection shows only as the check icon.
    label.setBackground(list.getBackground());
    label.setForeground(list.getForeground());

    // Favourite templates are drawn in the bold font.
    label.setFont(e.isFavourite() ? owner._sb : owner._st);

    return label;
  }

  /** FavouriteTemplatesList owner */
  final FavouriteTemplatesList owner;

  /** JLabel label */
  private JLabel label;

}
