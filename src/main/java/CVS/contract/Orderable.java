/*
 * Integer sort key; ItemComparator2 puts lower values first.
 */
package CVS.contract;

interface Orderable {
  public int sortOrder();
}
