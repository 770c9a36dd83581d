/*
 * Compares rows by a string column value with compareTo, reversed for descending order; rows with
 * no value sort last in both directions.
 */
package CVS.bots.table.model;

import CVS.ComponentsV2.SortOrder3;
import CVS.util.ErrorReporter;

import java.util.StringJoiner;

public class StringSortStrategy extends SortStrategy {
  public StringSortStrategy(String column, SortOrder3 order, BotsTableModel model) {
    super(column, order, model);
  }

  public int compareRows(RowKey o1, RowKey o2) {
    try {
      int result;
      String s1 = (o1 == null) ? null : this.model.getStringValue(o1, this.column);
      String s2 = (o2 == null) ? null : this.model.getStringValue(o2, this.column);
      // The reference check catches two nulls; equal but distinct strings reach compareTo and
      // still give 0.
      if (s1 == s2) {
        result = 0;
      } else if (s1 == null) {
        result = 1;
      } else if (s2 == null) {
        result = -1;
      } else {
        // compareTo is case-sensitive, e.g. "Zeta" sorts before "alpha".
        result = s1.toString().compareTo(s2.toString());
        if (this.order == SortOrder3.DESCENDING)
          result = -result; 
      } 
      return result;
    } catch (Throwable e) {
      // Errors are reported and the pair treated as equal.
      ErrorReporter.report(e, getClass(), "SortStrategy - compare() - for " + o1 + " and " + o2);
      return 0;
    } 
  }

  public String toString() {
    return (new StringJoiner(", ", StringSortStrategy.class.getSimpleName() + "[", "]"))
      .add("column='" + this.column + "'")
      .add("order=" + this.order)
      .add("model=" + this.model)
      .toString();
  }
}
