package CVS.filter.header;

import javax.swing.Icon;

/**
 * Per-column sort direction, sort slot and filter flags keyed by column id, together with the icon
 * that reflects them. The setters take no boolean, so clearing a flag can only go through reset.
 */
public interface FilterIconState {

  // checks if a column is filtered.
  boolean isFiltered(final String columnId);

  // checks if a column is sorted ascending.
  boolean isAscending(final String columnId);

  // checks if a column is sorted descending.
  boolean isDescending(final String columnId);

  // checks if a column is first in sort order.
  boolean isFirst(final String columnId);

  // checks if a column is second in sort order.
  boolean isSecond(final String columnId);

  // checks if a column is third in sort order.
  boolean isThird(final String columnId);

  // checks if a column is sorted.
  boolean isSorted(final String columnId);

  // sets a column as filtered.
  void setFiltered(final String columnId);

  // sets a column as ascending sorted.
  void setAscending(final String columnId);

  // sets a column as descending sorted.
  void setDescending(final String columnId);

  // sets a column as first in sort order.
  void setFirst(final String columnId);

  // sets a column as second in sort order.
  void setSecond(final String columnId);

  // sets a column as third in sort order.
  void setThird(final String columnId);

  // resets a column's sort and filter states.
  void reset(final String columnId);

  // retrieves the icon for a column based on its state.
  Icon getIcon(final String columnId);
}
