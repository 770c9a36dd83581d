package CVS.filter.header;

import CVS.ComponentsV2.ColumnSlot;
import CVS.ComponentsV2.SortOrder3;
import CVS.G.condition.ui.CompositeIcon;
import CVS.G.condition.ui.SortKey;
import CVS.IconLoader;

import java.util.Hashtable;

import javax.swing.Icon;

/**
 * Holds sort and filter flags per column name and maps each combination to a header icon. Setters
 * only ever turn a flag on; reset is the only way to turn flags off.
 */
public class FilterIconProvider implements FilterIconState {

  /**
   * getIcon returns these sort keys directly as icons, so SortKey has to be an Icon.
   */
  private static final SortKey firstAscendingSort = new SortKey(ColumnSlot.FIRST, SortOrder3.ASCENDING);
  private static final SortKey secondAscendingSort = new SortKey(ColumnSlot.SECOND, SortOrder3.ASCENDING);
  private static final SortKey thirdAscendingSort = new SortKey(ColumnSlot.THIRD, SortOrder3.ASCENDING);
  private static final SortKey firstDescendingSort = new SortKey(ColumnSlot.FIRST, SortOrder3.DESCENDING);
  private static final SortKey secondDescendingSort = new SortKey(ColumnSlot.SECOND, SortOrder3.DESCENDING);
  private static final SortKey thirdDescendingSort = new SortKey(ColumnSlot.THIRD, SortOrder3.DESCENDING);
  private static final Icon appliedFilterIcon = IconLoader.loadIcon("applied filter");
  private static final Icon dropdownIcon = IconLoader.loadIcon("v");

  /**
   * Each composite pairs the applied-filter icon with one sort key and is used when a column is
   * both filtered and sorted.
   */
  private static final
  CompositeIcon
    firstAscendingIcon = new CompositeIcon(appliedFilterIcon, firstAscendingSort),
    secondAscendingIcon = new CompositeIcon(appliedFilterIcon, secondAscendingSort),
    thirdAscendingIcon = new CompositeIcon(appliedFilterIcon, thirdAscendingSort),
    firstDescendingIcon = new CompositeIcon(appliedFilterIcon, firstDescendingSort),
    secondDescendingIcon = new CompositeIcon(appliedFilterIcon, secondDescendingSort),
    thirdDescendingIcon = new CompositeIcon(appliedFilterIcon, thirdDescendingSort);

  /**
   * Keyed by column name. Hashtable rejects null keys, so a null column throws on every get and
   * put.
   */
  private Hashtable columnStates;

  public FilterIconProvider() {
    this.columnStates = new Hashtable();
  }

  /**
   * Sets the specified column state to ascending.
   *
   * @param column String
   */
  @Override
  public void setAscending(final String column) {
    // Gets or creates the state and stores it back, so the first call for a column creates its
    // entry and any flags already set are kept.
    ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      state = new ColumnState();
    }

    state.ascending = true;
    this.columnStates.put(column, state);
  }

  /**
   * Sets the specified column state to descending.
   *
   * @param column String
   */
  @Override
  public void setDescending(final String column) {
    ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      state = new ColumnState();
    }

    // Setting descending does not clear ascending. If both are set, getIcon prefers ascending.
    state.descending = true;
    this.columnStates.put(column, state);
  }

  /**
   * Sets the specified column state to filtered.
   *
   * @param column String
   */
  @Override
  public void setFiltered(final String column) {
    ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      state = new ColumnState();
    }

    state.filtered = true;
    this.columnStates.put(column, state);
  }

  /**
   * Sets the specified column state to first.
   *
   * @param column String
   */
  @Override
  public void setFirst(final String column) {
    ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      state = new ColumnState();
    }

    // Slot flags also accumulate rather than replace each other. In getIcon, first wins over
    // second, and second wins over third.
    state.first = true;
    this.columnStates.put(column, state);
  }

  /**
   * Sets the specified column state to third.
   *
   * @param column String
   */
  @Override
  public void setThird(final String column) {
    ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      state = new ColumnState();
    }

    state.third = true;
    this.columnStates.put(column, state);
  }

  /**
   * Sets the specified column state to second.
   *
   * @param column String
   */
  @Override
  public void setSecond(final String column) {
    ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      state = new ColumnState();
    }

    state.second = true;
    this.columnStates.put(column, state);
  }

  /**
   * Returns whether the specified column is marked as filtered.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isFiltered(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      return state.filtered;
    }
  }

  /**
   * Returns whether the specified column is sorted.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isSorted(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      // A column counts as sorted when either direction flag is set, whatever its slot flags are.
      return state.ascending || state.descending;
    }
  }

  /**
   * Returns whether the specified column is marked as ascending.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isAscending(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      return state.ascending;
    }
  }

  /**
   * Returns whether the specified column is marked as descending.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isDescending(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      return state.descending;
    }
  }

  /**
   * Returns whether the specified column is marked as first.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isFirst(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      return state.first;
    }
  }

  /**
   * Returns whether the specified column is marked as third.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isThird(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      return state.third;
    }
  }

  /**
   * Returns whether the specified column is marked as second.
   *
   * @param column String
   * @return boolean
   */
  @Override
  public boolean isSecond(final String column) {
    final ColumnState state = (ColumnState) this.columnStates.get(column);
    if(state == null) {
      return false;
    }
    else {
      return state.second;
    }
  }

  /**
   * Resets the specified column to neither sorted nor filtered.
   *
   * @param column String
   */
  @Override
  public void reset(final String column) {
    // Stores an empty state instead of removing the entry. Every is-query answers false either
    // way.
    this.columnStates.put(column, new ColumnState());
  }

  /**
   * Returns the appropriate icon for the specified column.
   *
   * @param column String
   * @return Icon
   */
  @Override
  public Icon getIcon(final String column) {
    // Order matters: filtered plus ascending, then filtered plus descending, then filtered alone.
    // A sorted column with no first or second flag falls through to the third-slot icon, even if
    // setThird was never called.
    if(this.isFiltered(column) && this.isAscending(column)) {
      if(this.isFirst(column)) {
        return firstAscendingIcon;
      }
      else if(this.isSecond(column)) {
        return secondAscendingIcon;
      }
      else {
        return thirdAscendingIcon;
      }
    }
    else if(this.isFiltered(column) && this.isDescending(column)) {
      if(this.isFirst(column)) {
        return firstDescendingIcon;
      }
      else if(this.isSecond(column)) {
        return secondDescendingIcon;
      }
      else {
        return thirdDescendingIcon;
      }
    }
    else if(this.isFiltered(column)) {
      return appliedFilterIcon;
    }
    else if(this.isAscending(column)) {
      if(this.isFirst(column)) {
        return firstAscendingSort;
      }
      else if(this.isSecond(column)) {
        return secondAscendingSort;
      }
      else {
        return thirdAscendingSort;
      }
    }
    else if(this.isDescending(column)) {
      if(this.isFirst(column)) {
        return firstDescendingSort;
      }
      else if(this.isSecond(column)) {
        return secondDescendingSort;
      }
      else {
        return thirdDescendingSort;
      }
    }
    else {
      // Reached when there is no entry, or when only slot flags are set.
      return dropdownIcon;
    }
  }
}
