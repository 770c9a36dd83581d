/*
 * One callback, onTable, handed a CardPanel.
 */
package CVS.news2;

public interface TableListener {
  void onTable(CardPanel table);
}
