/*
 * Defines the bot table's columns by key, in the order they are added, and their width weights:
 * the column whose identifier is "startup" gets 0.25, and every other column takes the weight the
 * superclass gives it.
 */
package CVS.bots.table;

import javax.swing.table.TableColumn;

public class BotsColumnModel extends ProportionalColumnTable {
  @Override
  protected void initColumns() {
    addColumn("commands");
    addColumn("name");
    addColumn("account");
    addColumn("instrument");
    addColumn("chart");
    addColumn("startup");
    addColumn("profit/loss");
    addColumn("monetary");
  }

  @Override
  protected float getColumnWeight(int column) {
    TableColumn c = getColumn(column);
    String identifier = c.getIdentifier().toString();
    float result = 0.1f;
    if ("startup".equals(identifier)) {
      result = 0.25f;
    } else {
      result = super.getColumnWeight(column);
    }
    return result;
  }
}
