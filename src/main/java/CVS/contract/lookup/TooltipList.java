/*
 * A selectable contract list whose model is a FilterableContractList with a text filter and type
 * flags. It shows a SymbolInfoPanel for the security under the pointer. A ListMouseAdapter
 * receives mouse, motion and wheel events. hoveredItem and hoverTime are volatile so that
 * updateTooltip sees writes made on other threads, and tooltipItem remembers which security the
 * panel shows.
 */
package CVS.contract.lookup;

import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.SymbolInfoPanel;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.awt.MouseInfo;
import java.util.List;

class TooltipList extends SelectableList
{
  private SymbolInfoPanel tooltip;
  /**
   * Security under the pointer, or null. Read together with hoverTime to time the tooltip.
   */
  volatile Security hoveredItem;
  volatile long hoverTime;
  private RunnableTask textSource;
  /**
   * Set by setFilterFlags so that the next setFilter refilters even when the text has not changed.
   */
  boolean filtering;
  private FilterableContractList listModel;
  private ListMouseAdapter mouseHandler2;
  Security tooltipItem;
  public RepeatScrollTask cleanup;

  public TooltipList(String id)
  {
    super(id);
    this.filtering = false;
    this.listModel = new FilterableContractList(this);
    setModel(this.listModel);
    this.mouseHandler2 = new ListMouseAdapter(this);
    addMouseListener(this.mouseHandler2);
    addMouseMotionListener(this.mouseHandler2);
    addMouseWheelListener(this.mouseHandler2);
    this.tooltip = new SymbolInfoPanel();
    this.textSource = new CloseAction(this);
  }

  /**
   * Closes the tooltip and cancels any pending cleanup task before the base release, so nothing
   * stays on screen after the list is released.
   */
  @Override
  public void release()
  {
    if (isReleased())
      return;
    removeMouseListener(this.mouseHandler2);
    removeMouseMotionListener(this.mouseHandler2);
    removeMouseWheelListener(this.mouseHandler2);
    this.listModel.release();
    hideTooltip();
    if (this.cleanup != null)
    {
      this.cleanup.cancel();
      this.cleanup = null;
    }
    this.textSource = null;
    super.release();
  }

  public void setItems(ObjectListView items)
  {
    this.listModel.removeAllElements();
    this.listModel.addElements(items);
  }

  /**
   * Saves the selected rows before filtering and reselects them after, so filtering does not
   * silently drop the selection.
   */
  public void setFilter(String filter)
  {
    if ((this.listModel.getFilter().equals(filter)) && (!this.filtering))
      return;
    List selectedContracts = getSelectedValuesList();
    this.listModel.setFilter(filter);
    selectList(selectedContracts);
    this.filtering = false;
  }

  public void setFilterFlags(boolean futures, boolean options,
      boolean strategies)
  {
    this.filtering = true;
    this.listModel.setFilterFlags(futures, options, strategies);
  }

  public void clearFilter()
  {
    this.listModel.setFilter("");
  }

  final RunnableTask getTextSource()
  {
    return this.textSource;
  }

  // Shows the tooltip once the pointer has rested on an item for 400 ms.
  final void updateTooltip()
  {
    try
    {
      boolean overTooltipSymbol = (this.hoveredItem != null)
          && (this.hoverTime + 400L <= System.currentTimeMillis());
      if (overTooltipSymbol)
      {
        // Same item as shown: the panel is left where it is instead of following the pointer.
        if (this.hoveredItem != this.tooltipItem)
        {
          this.tooltip.setSymbol(this.hoveredItem);
          this.tooltipItem = this.hoveredItem;
          // MouseInfo gives screen coordinates; the panel opens 6 pixels right of and below the
          // pointer.
          int x = (int) MouseInfo.getPointerInfo().getLocation().getX() + 6;
          int y = (int) MouseInfo.getPointerInfo().getLocation().getY() + 6;
          this.tooltip.showAtXY(this, x, y);
        }
      }
      else
        hideTooltip();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "Update tooltip");
    }
  }

  final void hideTooltip()
  {
    if (this.tooltip != null)
    {
      this.tooltip.closeWindow();
      // Forgetting the item lets the next hover reopen the panel, even for the same security.
      this.tooltipItem = null;
    }
  }
}
