package CVS.filter.header;

/**
 * Sort and filter flags of one header column, all off until FilterIconProvider sets them.
 */
class ColumnState {
  boolean ascending;
  boolean descending;
  boolean filtered;
  boolean first;
  boolean second;
  boolean third;
}
