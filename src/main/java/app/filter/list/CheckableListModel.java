/*
 * List model of FilterItems built from a set of possible values, with an item checked when it
 * matches a selected value. The checked items are also kept in a set, which toggle keeps in step.
 */
package app.filter.list;

import CVS.G.f.c.expression.Variable;
import CVS.pricing.ValueConverter;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class CheckableListModel extends DefaultListModel {

  /**
   * FilterItem does not override equals or hashCode, so this set holds items by identity.
   */
  private final Set<FilterItem> checkedItems = new HashSet<>();
  private final Variable context;
  private final Vector allValues;
  private final Vector selectedValues;

  public CheckableListModel(Variable context, Vector possibleValues, Vector selectedValues) {
    this.context = context;
    this.allValues = possibleValues;
    this.selectedValues = selectedValues;
  }

  /**
   * Each value is formatted by the variable's type for its label and is added in the order of
   * allValues. If selectedValues is null, no item is checked.
   */
  public void populate() {
    for (Object value : allValues) {
      FilterItem item = new FilterItem(ValueConverter.formatValue(value, context.getType()), false);
      boolean checked = false;

      if (selectedValues != null) {

        for (Object sval : selectedValues) {
          boolean match = sval.toString().equalsIgnoreCase(value.toString());
          // Text compares without case. A selected "abc" checks the value "ABC", and a selected
          // "5" checks the Integer 5, because both have the text form "5".
          if ((sval instanceof String || value instanceof String) && match) {
            checked = true;
            break;
          }
          // Two numbers compare by double value, so Integer 5 matches Double 5.0, while Integer 5
          // and Double 5.5 do not match.
          if (sval instanceof Number && value instanceof Number) {
            Number num1 = (Number) sval;
            Number num2 = (Number) value;
            if (num1.doubleValue() == num2.doubleValue()) {
              checked = true;
              break;
            }
          } else if (value.equals(sval)) {
            checked = true;
            break;
          } else if (match) {
            checked = true;
            break;
          }
        }

      }
      item.setChecked(checked);
      if (item.isChecked()) {
        checkedItems.add(item);
      }
      addElement(item);
    }
  }

  public Set<FilterItem> getCheckedItems() {
    return checkedItems;
  }

  /**
   * The item is read from the model at pos, so pos must be a valid index.
   */
  public void toggle(int pos) {
    FilterItem item = (FilterItem) getElementAt(pos);
    boolean oldv = item.isChecked();
    item.setChecked(!oldv);
    Set checked = getCheckedItems();
    if (item.isChecked()) {
      checked.add(item);
    } else {
      checked.remove(item);
    }
  }

}
