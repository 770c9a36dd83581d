/*
 * A list item whose display text is the name and whose tooltip is the separate label passed in.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.LabelProvider;

public class PairItem implements LabelProvider {
  private String name;

  private String label;

  public PairItem(String name, String label) {
    this.name = name;
    this.label = label;
  }

  @Override
  public String getDisplayText() {
    return this.name;
  }

  @Override
  public String getTooltip() {
    return this.label;
  }
}
