/*
 * Moves group row colors so that they follow their group columns when those columns are reordered.
 * groupKeys holds the default order Product, Contract, Ord #, which matches the key pairs GP*, GC*
 * and GO*. For each column position whose label differs from the default at that position, the
 * colors of the pair for that label are written into the pair at that position.
 */
package CVS.colors;

import CVS.properties.PropertyContainer;
import CVS.order.columns.OrderColumn;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.util.ArrayList;

public class GroupColorPatcher {
  private OrderColumn[] groups;
  private GroupColorPair[] pairs;
  private ArrayList groupKeys;

  public GroupColorPatcher(OrderColumn[] columns) {
    groups = columns;
    initGroupKeys();
  }

  private void initGroupKeys() {
    groupKeys = new ArrayList(3);
    groupKeys.add("Product");
    groupKeys.add("Contract");
    groupKeys.add("Ord #");
  }

  public void patchGroupColors(PropertyContainer subSettings) {
    // Returns for a null array or a one-element array holding null; an empty array passes but the
    // loop does not run.
    if (groups == null)
      return; // nothing to patch

    if (groups.length == 1 && groups[0] == null)
      return; // nothing to patch
    try {
      // All three pairs are read before any write, so a swap uses the original colors. For columns
      // [Contract, Product, Ord #], slot 0 (GPB/GPF) gets the old GC colors and slot 1 gets the
      // old GP colors.
      pairs = new GroupColorPair[3];
      pairs[0] = new GroupColorPair(this, subSettings, "GPB", "GPF");
      pairs[1] = new GroupColorPair(this, subSettings, "GCB", "GCF");
      pairs[2] = new GroupColorPair(this, subSettings, "GOB", "GOF");

      for (int i = 0; i < groups.length; i++) {
        String nm = groups[i].getLabel();
        if (!nm.equals(groupKeys.get(i))) {
          Color cb, cf;

          int idx = groupKeys.indexOf(nm);
          if (idx != -1) {
            cb = pairs[idx].backgroundColor;
            cf = pairs[idx].foregroundColor;
          } else {
            cb = pairs[1].backgroundColor;
            cf = pairs[1].foregroundColor;
          }
          subSettings.getProperty(pairs[i].backgroundKey).setValue(cb);
          subSettings.getProperty(pairs[i].foregroundKey).setValue(cf);
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "OPM - patch group colors");
    }
  }
}
