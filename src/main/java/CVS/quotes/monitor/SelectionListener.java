package CVS.quotes.monitor;

import java.util.Vector;

/**
 * Selection interface
 */
public interface SelectionListener
{
  /**
   * called when the selection adds a new grid state
   */
  void onSelect(GridState added, boolean preSelected);

  /**
   * called when the selection removes a new grid state
   */
  void onDeselect(GridState removed, boolean anchor);

  /**
   * called when updating the rows
   */
  void onRowsChanged(Vector changed, boolean dataChanged, boolean structureChanged);

  /**
   * called when setting the rows
   */
  void onRowsSet(Vector rows, boolean pushSettings);

  /**
   * cancel safely
   */
  void cancelSafely();
}
