/*
 * A list item built from an indicator. The name becomes the display text and the description
 * becomes the tooltip, both read once in the constructor.
 */
package CVS.autocomplete;

import CVS.ComponentsV2.LabelProvider;
import CVS.chart.AbstractIndicator;

public class SourceItem implements LabelProvider {
  private String name;

  private String description;

  public SourceItem(AbstractIndicator indicator) {
    this.name = indicator.getName();
    this.description = indicator.getDescription();
  }

  @Override
  public String getDisplayText() {
    return this.name;
  }

  @Override
  public String getTooltip() {
    return this.description;
  }
}
