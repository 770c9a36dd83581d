/*
 * Holds one titled list of symbols for the print page and serves as its own comparator.
 * setSortOrder stores the key and sorts at once: ItemField.id orders by symbol code, and any other
 * key orders by short name.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.ObjectComparator;
import CVS.util.Sorter;

class SymbolGroup implements ObjectComparator {

  private ItemField sortOrder;
  private ObjectList symbols;
  private String title;

  public SymbolGroup(PageBuilder parent, String title) {
    this.title = title;
    symbols = new ObjectList(1);
  }

  public void clear() {
    symbols.release();
  }

  public int size() {
    return symbols.size();
  }

  public void addSymbol(Security symbol) {
    symbols.add(symbol);
  }

  public Security getSymbol(int index) {
    return (Security) symbols.get(index);
  }

  public String getTitle() {
    return title;
  }

  public void setSortOrder(ItemField order) {
    sortOrder = order;
    Sorter.sort(symbols, this);
  }

  @Override
  public int compare(Object left, Object right) {
    Security cd = (Security) left;
    Security cd1 = (Security) right;
    String c, c1;

    if (sortOrder == ItemField.id) {
      c = cd.getSymbol();
      c1 = cd1.getSymbol();
    } else {
      c = cd.getNameShort();
      c1 = cd1.getNameShort();
    }

    // String.compareTo is case-sensitive, so "Zinc" sorts before "apple".
    return c.compareTo(c1);
  }

}
