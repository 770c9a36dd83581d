/*
 * A list item built from one string, used as both its display text and its tooltip.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.LabelProvider;

public class TextItem implements LabelProvider {
  private String name;

  private String label;

  public TextItem(String name) {
    this.name = name;
    this.label = name;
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
