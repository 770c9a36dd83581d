package CVS.uds.ui;

import java.util.Iterator;

import javax.swing.AbstractListModel;

class TemplateListModel extends javax.swing.AbstractListModel {

  /** @param owner FavouriteTemplatesList owner @param items ObjectList items */
  public TemplateListModel(FavouriteTemplatesList owner, CVS.collections.ObjectList items) {
    super();
    if (owner == null)
      throw new NullPointerException();
    this.owner = owner;
    // items may be null. replaceItems creates a list in that case.
    this.items = items;
  }

  /** @return int items.size() */
  @Override
  public int getSize() {
    return items.size();
  }

  /** @param index int index @return Object items.get(index) */
  @Override
  public Object getElementAt(int index) {
    return items.get(index);
  }

  /** @param items Iterator items */
  public void replaceItems(Iterator items) {
    if (this.items == null) {
      this.items = new CVS.collections.ObjectList();
    }
    this.items.clear();
    // No list data event is fired here.
    this.items.addAll(items);
  }

  /** @param index int index */
  public void setSelectedIndex(int index) {
    // Only stored; the default is 0.
    selectedIndex = index;
  }

  /** @return int selectedIndex */
  public int getSelectedIndex() {
    return selectedIndex;
  }

  /** FavouriteTemplatesList owner */
  final FavouriteTemplatesList owner;

  /** ObjectList items */
  private CVS.collections.ObjectList items;

  /** int selectedIndex */
  private int selectedIndex = 0;
}
