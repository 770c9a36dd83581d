/*
 * Keeps at most one selected item. Setting a different item deselects the previous one but leaves
 * the new item's own flag alone, and a null item just deselects the current one.
 */
package CVS.chainpanel;

import CVS.LifecycleObject;

class SelectionHolder extends LifecycleObject {

  private SelectionItem selection;


  public SelectionHolder() {
    super();
  }


  @Override
  public void release() {
    if (isReleased2()) return;
    this.selection = null;
    super.release();
  }


  public void setSelection(SelectionItem item) {
    SelectionItem localSelection = this.selection;
    if (localSelection == item) return;
    if (localSelection != null) {
      localSelection.setSelected(false);
    }
    this.selection = item;
  }


  /**
   * Drops the reference without deselecting the item.
   */
  public void clearSelection() {
    this.selection = null;
  }
}
