/*
 * Single-selection list of checkable filter values. Clicks pass through CellClickHandler to
 * toggle, which updates the CheckableListModel and sends the labels of the checked values to the
 * FilterModel.
 */
package app.filter.list;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.table.filter.header.FilterModel;

import java.awt.Font;
import java.awt.event.MouseListener;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

public class FilterList extends JList {

  private final MouseListener clickListener;
  private final FilterModel owner;
  private boolean disposed;

  public FilterList(FilterModel owner) {
    this.owner = owner;
    super.setCellRenderer(new CheckBoxRenderer());
    this.clickListener = new CellClickHandler();
    addMouseListener(clickListener);
    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  }

  public void dispose() {
    if (this.disposed) {
      return;
    }
    removeMouseListener(clickListener);
    this.disposed = true;
  }

  final void toggle(int pos) {
    // A value of -1 comes from locationToIndex when the list is empty.
    if (pos == -1) {
      return;
    }
    CheckableListModel model = (CheckableListModel) getModel();
    model.toggle(pos);
    repaint();
    
    // Filtering by isChecked drops items that clearChecks unchecked but left in the checked set.
    // Labels are gathered into a set, so two values that format alike count once.
    final Set matches = model.getCheckedItems()
            .stream()
            .filter(FilterItem::isChecked)
            .map(FilterItem::getLabel)
            .collect(Collectors.toSet());
    owner.applyRules(matches);
  }
  
  public void clearChecks(){
    CheckableListModel model = (CheckableListModel) getModel();
    // Items are unchecked in place, with no repaint and no call to applyRules.
    model.getCheckedItems().forEach(item -> item.setChecked(false));
  }

  @Override
  public Font getFont() {
    // The factory's plain default font is used when present, and the list's own font only when the
    // factory returns null.
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    if (font == null) {
      return super.getFont();
    }
    return font;
  }

}
